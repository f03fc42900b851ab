/*
 * Runs one level of the game and keeps its progress in the RushHourDB database. onResume reads the
 * level property, skips to the next difficulty when the number falls in a gap, and shows the
 * puzzle or a saved position through show. show sets the board field, which the nested Board view
 * reads back from its activity when drawing. Drags in Board and the hint button both advance the
 * position one square at a time through step and move; once the red car is on square 17, move
 * stores the best count, starts Congrats and deletes the save. onPause saves an unfinished
 * position that has been moved.
 */
package pelsadex.android.rushhour;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The game. A board is 36 characters, row by row: '.' empty, 'A' the red car, which leaves the
 * third row on the right, each other letter a car.
 */
public class RushHour extends Activity
{
    /**
     * Matches the last expert level, 101 plus 10 puzzles minus 1.
     */
    public static final int LEVELS = 110;
    /**
     * Level number where each difficulty starts. The numbers leave gaps: easy has 30 puzzles, so
     * levels 31 to 50 have no puzzle, and the same holds after medium and hard.
     */
    private static final int[] FIRST_LEVELS = { 1, 51, 76, 101 };
    private static final String[] DIFFICULTIES = { "EASY", "MEDIUM", "HARD", "EXPERT" };
    /**
     * One array per difficulty, indexed by level minus that difficulty's first level; every string
     * follows the 36-character board format.
     */
    private static final String[][] PUZZLES = { {
        "LLIIDDJJ.KK...AA.E.FCC.EHFGGGEHF.BB.", "DCCBB.D.......AAF.EE..F.GG..........", "...JFFDE.J..DEAA.G...CCG..BHH.IIB...", "........BBGGAA.....HHH.DCFE..DCFE..D",
        "BB.CC..E...J.EAAFJ.II.FDHH...DGGG..D", ".II.FFCCC.BBAA....KKJGG..HJ.E..HDDE.", ".MFCGJIMFCGJIKAAG.IKHH.B.EED.B.LLD.B", "....H.EEE.HDAA...D...FGG...F.C.BB..C",
        "EEE.B.DDD.B.AA.G....CGF...C.F...C...", ".C.HEE.C.H..AA.I..GGFIBB..FJJ...FDD.", "....F..DDCF.AA.C.G.B...G.BEEE....HH.", "F.....F.D..EAAD..EB..CCGB....G......",
        "..FFF.....E.DAA.EGDH.BBG.H.CII...C..", ".GGCCC..EE..AAD.....DBB...D....FFF..", ".EEE......DGAA.HDGCCCH..BFF...B.....", ".CCC.D...GGD..AAFD..E.F...E.B.....B.",
        ".....E.....EAA...EDDGC..BBGC.....FFF", "....BBGGEC..AAEC....EDDD.FF.........", "..FKK...F.J.CAA.JGCB..JGIB.DDEI..HHE", "FFF.GGDD.EICAA.EIC.H..I..H.....BBB..",
        ".NNCC.KFFMMMKEAAGHJEDDGHJEIIG.JBB.LL", "C..II.CFFK.LAAJK.L..JHGGEEJHBB..DDD.", ".GG.BE...FBEAA.F.EHH..II.KKCC.JJ..DD", "....B..FFFB.AAC.DG..C.DGII..D..EE.HH",
        "......BBBH..AA.HE..DDHE.F.CC..F.GGG.", "..IIIE..JJ.EAAH..BD.H..BDFHCCCDFGGG.", "E..F.DE..FGDCAAFG.C...G.....BB......", "I.GBHHI.GB...AABKFECC.KFEDD..LE..JJL",
        ".L.DDDHL..JJHAA.FE..CIFE..CIKK.BB.GG", "K.CCEEK.JJDLAAF.DLI.FGGBI.FMMBNN.HH."
    }, {
        ".BBB.......E.AA..E.F.CCE.F.G...F.GDD", "MGGBHHM.DB.EAAD..EJCC.FLJK..FL.KIII.", "...D.....DGEAA.DGE...CC.BBHH....FFF.", "..H.DDGGH.MJ..AAMJFFFEEILCCBBILKKK.I",
        ".BBFC...EFC.AAEFC......HDDD..H....GG", "HKK.JJHF..BCHFAABC.IGDBC.IGD.....DEE", ".E.C.D.E.CHD.EAAH.I...HBI.GFFBI.G...", "I.HH.KIBBB.K.AAFCNLE.FCNLEDG.NJJDGMM",
        "...GGG....C...AAC.BB.FC...EFDD..E...", "......EEDFFBAAD..B..D..B.CCC..GGG..."
    }, {
        "...LE.HBBLEKH.AAEKCCF..J..FGGJ.DDIIJ", ".EE.I.GG..I.B.AAI.B.C.DDBHC.FF.H.JJ.", "LJ.KKGLJ.EEGAA.D.BI.CD.BI.CFF...CHH.", ".HHHD...CCDIAA.GDIJJJG.BKEEG.BKFFF..",
        "HCCMM.H.FBBBAAFD..GKFDILGKJJIL.EEE..", "..II..HKKKE.H.AAED.GG.EDC.JBBFC.J..F", "JHHCKKJ.ICFFAAI.D..EGGD..E..DB.LLL.B", ".C..EGDC..EGDKAALGBKJ.L.BKJ.IIFFHH..",
        ".GHH...GDKJ.AADKJ....IEE.CCI..LLFFBB", ".....C....BC.AAGBF..DG.F.IDGHH.IEEE."
    }, {
        "FFFDJ....DJGAA..JGE.CCC.E.IBBBKKI.HH", ".JJJII..CC.EAA..GE.HHHGED.F...D.FBBB", "..LKKE..LCBE.AACB.JII.B.JFD.HH.FD.GG", "C.GJJDC.GFFDAAEH....EH...BBBIK....IK",
        ".CFFF..C..DDAAJ..HLLJB.HI.JBKKIEEGGG", "BB.KK...JJGDE.AAGDEHHHGD..LFMMIILFCC", "DGG..ID.MLLIAAMJF.KKCJF..ECJBB.EHHH.", "..BK....BKJDAAB.JD.CCF.IEHHF.IE.GGG.",
        "..B.G...B.GJAA.H.JDDEH.JCKEHIICK.FF.", "..KBBBCCKEH..AAEH.IGFJJDIGFMMDLL...."
    } };

    /**
     * Current position; package-private because Board reads it through the activity.
     */
    String board;
    /**
     * Starting board of the level, kept to restart from and to compute the fewest squares.
     */
    private String puzzle;
    private int level;
    /**
     * Single-square steps made so far; each call to move adds one, hints included.
     */
    private int squaresMoved;
    /**
     * Once set, it stays set for the rest of the attempt and is saved with it.
     */
    private boolean hintsUsed;

    /**
     * Counts how many later starting levels the number has reached: 50 gives 1, 51 gives 2, 110
     * gives 4. Gap levels such as 40 return the difficulty below them, and numbers under 1 return
     * 1.
     */
    public static int getDifficultyFromLevel(int level)
    {
        int difficulty = 1;
        while (difficulty < 4 && level >= FIRST_LEVELS[difficulty])
            ++difficulty;
        return difficulty;
    }

    public static int getFirstLevelInDifficulty(int difficulty)
    {
        return FIRST_LEVELS[difficulty - 1];
    }

    public static int getLastLevelInDifficulty(int difficulty)
    {
        // Easy gives 1 + 30 - 1 = 30; medium gives 51 + 10 - 1 = 60.
        return FIRST_LEVELS[difficulty - 1] + PUZZLES[difficulty - 1].length - 1;
    }

    public static String getLevelText(int level)
    {
        int difficulty = getDifficultyFromLevel(level);
        // Numbers levels from 1 within their difficulty: level 55 gives MEDIUM 5.
        return DIFFICULTIES[difficulty - 1] + " " + (level + 1 - getFirstLevelInDifficulty(difficulty));
    }

    /**
     * The step between a car's squares: 1 along a row, 6 down a column.
     */
    static int axis(String board, char car)
    {
        int first = board.indexOf(car);
        // A car is at least two squares long, so it runs along a row exactly when the square after
        // its first holds the same letter; first < 35 keeps that lookup on the board.
        return (first < 35 && board.charAt(first + 1) == car) ? 1 : 6;
    }

    /**
     * The board after the car slides one square forward (dir 1) or back (dir -1), or null.
     */
    static String step(String board, char car, int dir)
    {
        int first = board.indexOf(car);
        int last = board.lastIndexOf(car);
        int axis = axis(board, car);
        // Forward moves look past the last square and back moves before the first: a row car on 14
        // and 15 with dir 1 targets 16.
        int to = ((dir > 0) ? last : first) + dir * axis;
        // Rejects leaving the board, wrapping into another row and occupied squares. For example,
        // a row car on 16 and 17 moving forward targets 18, which is in row 3 rather than row 2.
        if (to < 0 || to > 35 || (axis == 1 && to / 6 != first / 6) || board.charAt(to) != '.')
            return null;
        char[] squares = board.toCharArray();
        squares[to] = car;
        // Frees the trailing end, so the car keeps its length.
        squares[(dir > 0) ? first : last] = '.';
        return new String(squares);
    }

    /**
     * Breadth-first search over single-square moves: a shortest solution's boards, or null.
     */
    static List<String> solve(String start)
    {
        // Maps each board reached to the board it was first reached from; the start maps to an
        // empty string, which stops the walk back.
        HashMap<String, String> previous = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        previous.put(start, "");
        queue.add(start);
        while (!queue.isEmpty())
        {
            String board = queue.poll();
            // Square 17 is the last square of the third row, the exit. Boards leave the queue in
            // order of move count, so the first one found here needs the fewest squares.
            if (board.charAt(17) == 'A')
            {
                LinkedList<String> path = new LinkedList<>();
                // Walks the predecessors back to the start. The path includes the start, so its
                // size minus one is the number of squares moved.
                for (; !board.isEmpty(); board = previous.get(board))
                    path.addFirst(board);
                return path;
            }
            for (int i = 0; i < 36; ++i)
            {
                char car = board.charAt(i);
                // Runs only at a car's first square and never on an empty one, so each car is
                // tried once per board, in both directions.
                for (int dir = -1; car != '.' && board.indexOf(car) == i && dir <= 1; dir += 2)
                {
                    String next = step(board, car, dir);
                    // Skipping known boards keeps the search finite and keeps each board's first,
                    // shortest predecessor.
                    if (next != null && !previous.containsKey(next))
                    {
                        previous.put(next, board);
                        queue.add(next);
                    }
                }
            }
        }
        // Every reachable board was tried and none had the red car at the exit.
        return null;
    }

    static int getProperty(SQLiteDatabase db, String name)
    {
        // Reads one property as an int; the name must be one of the rows seeded when the database
        // is created.
        return (int)DatabaseUtils.longForQuery(db, "SELECT value FROM properties WHERE name=?", new String[] { name });
    }

    static void setProperty(SQLiteDatabase db, String name, int value)
    {
        // Only updates an existing row, so it sets nothing for a name that was not seeded.
        db.execSQL("UPDATE properties SET value=? WHERE name=?", new Object[] { value, name });
    }

    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.rushhour);

        findViewById(R.id.hint).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // There is nothing to hint once the level is solved.
                if (board.charAt(17) == 'A')
                    return;
                hintsUsed = true;
                // Index 0 of the shortest path is the current board, so index 1 is one square
                // along it; move counts it like a dragged square.
                move(solve(board).get(1));
            }
        });
    }

    protected void onResume()
    {
        super.onResume();
        SQLiteDatabase db = new RushHourDatabase(this, "RushHourDB", null, 1).getWritableDatabase();
        // The stored level may fall into a gap: 31 gives difficulty 1, whose last level is 30, so
        // it becomes 51 and is written back.
        level = getProperty(db, "level");
        int difficulty = getDifficultyFromLevel(level);
        if (level > getLastLevelInDifficulty(difficulty))
            setProperty(db, "level", level = getFirstLevelInDifficulty(++difficulty));
        puzzle = PUZZLES[difficulty - 1][level - getFirstLevelInDifficulty(difficulty)];
        show(puzzle, 0, false);

        // A 1 shows the about layout as a dialog and clears the flag, so only this resume shows
        // it.
        if (getProperty(db, "tutorial") == 1)
        {
            setProperty(db, "tutorial", 0);
            new AlertDialog.Builder(this).setView(View.inflate(this, R.layout.about, null)).setPositiveButton("OK", null).show();
        }

        Cursor c = db.rawQuery("SELECT board, squares, hinted FROM level_saves WHERE level=?", new String[] { "" + level });
        if (c.moveToFirst())
        {
            show(c.getString(0), c.getInt(1), c.getInt(2) == 1);
            // onPause sets this flag to 1 after saving, so the saved board loads silently; at 0
            // the player is asked. Yes keeps the saved board already shown.
            if (getProperty(db, "loadwithoutasking") == 0)
                new AlertDialog.Builder(this).setMessage("Continue the saved game?").setPositiveButton("Yes", null)
                        .setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                show(puzzle, 0, false);
                                // Opens its own database because the one used above is closed by
                                // the time the button is pressed.
                                deleteSave(new RushHourDatabase(RushHour.this, "RushHourDB", null, 1).getWritableDatabase());
                            }
                        }).show();
        }
        c.close();
        db.close();
    }

    /**
     * Closes the database it is given, so callers must be done with it first.
     */
    private void deleteSave(SQLiteDatabase db)
    {
        db.execSQL("DELETE FROM level_saves WHERE level=?", new Object[] { level });
        db.close();
    }

    protected void onPause()
    {
        super.onPause();
        // There is nothing to save before the first move, or after a win, when move has already
        // deleted the save.
        if (squaresMoved > 0 && board.charAt(17) != 'A')
        {
            SQLiteDatabase db = new RushHourDatabase(this, "RushHourDB", null, 1).getWritableDatabase();
            // INSERT OR REPLACE overwrites this level's earlier save.
            db.execSQL("INSERT OR REPLACE INTO level_saves (level, board, squares, hinted) VALUES (?, ?, ?, ?)",
                    new Object[] { level, board, squaresMoved, hintsUsed ? 1 : 0 });
            setProperty(db, "loadwithoutasking", 1);
            db.close();
        }
    }

    /**
     * Sets the three fields together, then updates the label (for example EASY 1   SQUARES: 1) and
     * redraws the board.
     */
    private void show(String board, int squaresMoved, boolean hintsUsed)
    {
        this.board = board;
        this.squaresMoved = squaresMoved;
        this.hintsUsed = hintsUsed;
        ((TextView)findViewById(R.id.level)).setText(getLevelText(level) + "   SQUARES: " + squaresMoved);
        findViewById(R.id.board).invalidate();
    }

    void move(String next)
    {
        // Ignores steps after a win, such as the rest of a drag that reached the exit.
        if (board.charAt(17) == 'A')
            return;
        show(next, squaresMoved + 1, hintsUsed);
        if (next.charAt(17) != 'A')
            return;
        // Number of steps in the shortest solution from the puzzle's start: 3 for level 1.
        int minPossible = solve(puzzle).size() - 1;
        SQLiteDatabase db = new RushHourDatabase(this, "RushHourDB", null, 1).getWritableDatabase();
        // Previous best, or 0 when the level has no row or its record is null.
        int record = (int)DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(record), 0) FROM level_stats WHERE level=?", new String[] { "" + level });
        // With no record, a run of 3 becomes the record; against a record of 3, a run of 5 leaves
        // it at 3.
        int best = (record == 0 || squaresMoved < record) ? squaresMoved : record;
        db.execSQL("INSERT OR REPLACE INTO level_stats (level, record, perfect) VALUES (?, ?, ?)",
                new Object[] { level, best, (best <= minPossible) ? 1 : 0 });

        String extra = "pelsadex.android.rushhour.";
        // Record carries the record from before this run, so Congrats can compare the two. The
        // sound property is read here, before deleteSave closes the database.
        startActivity(new Intent(this, Congrats.class).putExtra(extra + "Level", level)
                .putExtra(extra + "SquaresMoved", squaresMoved).putExtra(extra + "MinimumPossible", minPossible)
                .putExtra(extra + "Record", record).putExtra(extra + "HintsUsed", hintsUsed).putExtra(extra + "Sound", getProperty(db, "sound") == 1));
        deleteSave(db);
    }

    /**
     * Draws the board and slides the dragged car after the finger, square by square.
     */
    public static class Board extends View
    {
        /**
         * Letter under the finger at touch down. It is '.' when the touch landed on an empty
         * square, and then moves do nothing.
         */
        private char car = '.';
        /**
         * The square the finger is treated as holding. It advances with each step, so distances
         * count from the car's current place.
         */
        private int grabbed;

        public Board(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        protected void onDraw(Canvas canvas)
        {
            String board = ((RushHour)getContext()).board;
            float cell = getWidth() / 6f;
            Paint paint = new Paint();
            canvas.drawColor(Color.DKGRAY);
            for (int i = 0; i < 36; ++i)
            {
                char c = board.charAt(i);
                // Each car is filled as one rectangle from its first to its last square, inset 3
                // pixels; each empty square gets its own rectangle.
                int last = (c == '.') ? i : board.lastIndexOf(c);
                // Hue is 40 plus the letter times 47 modulo 280, so it lies between 40 and 319: B
                // (66) gives 3102 mod 280 = 22, so the hue is 62.
                paint.setColor((c == '.') ? Color.LTGRAY : (c == 'A') ? Color.RED : Color.HSVToColor(new float[] { 40 + c * 47 % 280, 0.7f, 0.9f }));
                if (board.indexOf(c) == i || c == '.')
                    canvas.drawRect(i % 6 * cell + 3, i / 6 * cell + 3, (last % 6 + 1) * cell - 3, (last / 6 + 1) * cell - 3, paint);
            }
            paint.setColor(Color.GREEN);
            // The green strip on the right edge beside the third row marks the exit.
            canvas.drawRect(getWidth() - 3, 2 * cell, getWidth(), 3 * cell, paint);
        }

        public boolean onTouchEvent(MotionEvent e)
        {
            RushHour game = (RushHour)getContext();
            float cell = getWidth() / 6f;
            // Row and column are each clamped to 0 to 5, so a finger beyond the edge still maps to
            // the nearest square; the index is row times 6 plus column.
            int square = Math.max(0, Math.min(5, (int)(e.getY() / cell))) * 6 + Math.max(0, Math.min(5, (int)(e.getX() / cell)));
            if (e.getAction() == MotionEvent.ACTION_DOWN)
            {
                car = game.board.charAt(square);
                grabbed = square;
            }
            else if (e.getAction() == MotionEvent.ACTION_MOVE && car != '.')
            {
                int axis = axis(game.board, car);
                // Only the finger's offset along the car's axis counts, so movement across the
                // axis gives 0 and moves nothing. A row car grabbed at 15 and dragged to 17 gives
                // 2.
                int squares = (axis == 1) ? square % 6 - grabbed % 6 : square / 6 - grabbed / 6;
                int dir = Integer.signum(squares);
                String next;
                // Steps one square at a time and stops at the first blocked square, so a car never
                // passes through another; each step goes through move and is counted.
                for (; squares != 0 && (next = step(game.board, car, dir)) != null; squares -= dir)
                {
                    grabbed += dir * axis;
                    game.move(next);
                }
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
