/*
 * Drives the activities under Robolectric and checks what they show, what they start and what they
 * leave in RushHourDB, read back through the same helper class. Helpers build activities, click
 * views and report the short name of the started screen. Other helpers drag between square
 * centres, and hint a game to its win while collecting the extras sent to Congrats in a fixed
 * order. Most expectations assume a fresh database with level 1, sound 1 and tutorial 0.
 */
package pelsadex.android.rushhour;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.*;
import android.widget.*;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/**
 * Level 1: E (column 5) one down, then the red car two right. F blocks C's left.
 */
@RunWith(RobolectricTestRunner.class)
public class RushHourTest
{
    static SQLiteDatabase db()
    {
        // Uses the same file name as the activities, so tests read what the screens wrote.
        return new RushHourDatabase(RuntimeEnvironment.getApplication(), "RushHourDB", null, 1).getWritableDatabase();
    }

    static int property(String name)
    {
        return RushHour.getProperty(db(), name);
    }

    static <T extends Activity> T open(Class<T> screen)
    {
        // setup runs creation, start and resume, so onResume has already loaded the level.
        return Robolectric.buildActivity(screen).setup().get();
    }

    static String click(Activity activity, int id)
    {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Short class names start with a dot, as in .RushHour; the result is null when the click
        // started nothing.
        return (next == null) ? null : next.getComponent().getShortClassName();
    }

    static String text(Activity activity, int id)
    {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    static String name(Drawable drawable)
    {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    static void drag(RushHour game, int from, int to)
    {
        View board = game.findViewById(R.id.board);
        float cell = board.getWidth() / 6f;
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
        {
            int square = (action == MotionEvent.ACTION_DOWN) ? from : to;
            // Touches the centre of a square: square 20 is column 2, row 3, so x is 2.5 cells and
            // y is 3.5 cells. The move and up events go to the target square.
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (square % 6 + 0.5f) * cell, (square / 6 + 0.5f) * cell, 0));
        }
    }

    /**
     * Hints until solved; the extras sent to Congrats.
     */
    static String won(RushHour game)
    {
        Intent won;
        while ((won = shadowOf(game).getNextStartedActivity()) == null)
            game.findViewById(R.id.hint).performClick();
        String extras = "";
        for (String name : new String[] { "Level", "SquaresMoved", "MinimumPossible", "Record", "HintsUsed", "Sound" })
            extras += won.getExtras().get("pelsadex.android.rushhour." + name) + " ";
        return extras;
    }

    @Test
    public void homeButtonsStartTheirScreens()
    {
        Home home = Robolectric.buildActivity(Home.class).setup().windowFocusChanged(true).get();
        String started = "";
        for (int id : new int[] { R.id.quickplay, R.id.challenge, R.id.tutorial, R.id.about, R.id.home_settings })
            started += click(home, id) + property("tutorial");
        assertEquals(".RushHour0.Challenge0.RushHour1.About1.Settings1", started);
    }

    @Test
    public void aboutTellsHowToPlay()
    {
        ArrayList<View> found = new ArrayList<>();
        open(About.class).getWindow().getDecorView().findViewsWithText(found, "red car", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void settingsSoundReachesCongrats()
    {
        CheckBox sound = (CheckBox)open(Settings.class).findViewById(R.id.sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        // After unchecking: level 1 won in 3 squares, minimum 3, no previous record, hinted, sound
        // off.
        assertEquals("1 3 3 0 true false ", won(open(RushHour.class)));
        sound.performClick();
        // Checking the box again writes 1 back.
        assertEquals(1, property("sound"));
    }

    /**
     * The tab, the first and last labels, and "<" and ">" for previous and next.
     */
    static String page(Challenge challenge)
    {
        String last = "";
        ViewGroup grid = (ViewGroup)challenge.findViewById(R.id.button0).getParent();
        for (int b = 0; b < 25; ++b)
            last = grid.getChildAt(b).isShown() ? "-" + ((TextView)grid.getChildAt(b)).getText() : last;
        return name(((ImageView)challenge.findViewById(R.id.challenge_tab)).getDrawable()) + (challenge.findViewById(R.id.challenge_previous).isShown() ? " <" : " ")
                + text(challenge, R.id.button0) + last + (challenge.findViewById(R.id.challenge_next).isShown() ? ">" : "");
    }

    @Test
    public void challengeTabsPreviousAndNext()
    {
        Challenge challenge = open(Challenge.class);
        String pages = page(challenge);
        for (int id : new int[] { R.id.challenge_next, R.id.challenge_next, R.id.challenge_previous, R.id.challenge_expert, R.id.challenge_previous })
        {
            click(challenge, id);
            pages += ", " + page(challenge);
        }
        // Easy's 30 levels take two pages, 1 to 25 and 26 to 30; next from the second page goes to
        // medium.
        assertEquals("tabeasy 1-25>, tabeasy <26-30>, tabmedium <1-10>, tabeasy <26-30>, tabexpert <1-10, tabhard <1-10>", pages);
    }

    @Test
    public void challengeButtonsLeaveForALevelOrHome()
    {
        RushHour.setProperty(db(), "loadwithoutasking", 1);
        Challenge challenge = open(Challenge.class);
        click(challenge, R.id.challenge_medium);
        assertEquals(".RushHour.Home.Home.RushHour", click(challenge, R.id.button4) + click(challenge, R.id.challenge_back)
                + click(challenge, R.id.challenge_home) + click(challenge, R.id.challenge_tutorial));
        // Medium's fifth button picks level 51 + 4 = 55.
        assertEquals("55 0 1", property("level") + " " + property("loadwithoutasking") + " " + property("tutorial"));
    }

    @Test
    public void challengeMarksSolvedAndPerfectLevels()
    {
        // Level 1 is solved but not perfect, level 2 is perfect, and level 3 has no row.
        db().execSQL("INSERT INTO level_stats (level, perfect) VALUES (1, 0), (2, 1)");
        Challenge challenge = open(Challenge.class);
        String marks = "";
        for (int id : new int[] { R.id.button0, R.id.button1, R.id.button2 })
            marks += name(((TextView)challenge.findViewById(id)).getCompoundDrawables()[3]) + " ";
        assertEquals("leveltick leveltickstar levelblank ", marks);
    }

    static Congrats congrats(int level, int squaresMoved, int record)
    {
        String extra = "pelsadex.android.rushhour.";
        // The minimum is always 10, hints are marked only when the record is 11, and no Sound
        // extra is sent.
        return Robolectric.buildActivity(Congrats.class, new Intent().putExtra(extra + "Level", level).putExtra(extra + "SquaresMoved", squaresMoved)
                .putExtra(extra + "MinimumPossible", 10).putExtra(extra + "Record", record).putExtra(extra + "HintsUsed", record == 11)).setup().get();
    }

    @Test
    public void congratsShowsPlainRecordAndPerfectRuns()
    {
        String shown = "";
        for (Congrats congrats : new Congrats[] { congrats(5, 12, 11), congrats(5, 11, 12), congrats(5, 10, 0) })
            for (int id : new int[] { R.id.message, R.id.squaresmovedvalue, R.id.recordlabel, R.id.recordvalue, R.id.tryagain })
                shown += text(congrats, id) + "|";
        // 12 against a record of 11 is a plain solve; 11 against 12 is a new record; 10 with no
        // record equals the minimum and is perfect.
        assertEquals("SOLVED!|12H|RECORD:|11|Try again|NEW RECORD!  \n11 SQUARES!|11|PREVIOUS RECORD:|12|Try again|"
                + "PERFECT!|10|RECORD:|10|Replay|", shown);
    }

    @Test
    public void congratsButtons()
    {
        Congrats congrats = congrats(1, 12, 0);
        // Try again starts nothing, finishes the screen and leaves the level at 1.
        assertEquals("null1", click(congrats, R.id.tryagain) + property("level"));
        assertTrue(congrats.isFinishing());
        click(congrats(1, 12, 0), R.id.nextpuzzle);
        assertEquals(2, property("level"));
        assertEquals(".Challenge", click(congrats, R.id.challenges));
        // The last level offers no next puzzle.
        assertFalse(congrats(RushHour.LEVELS, 12, 0).findViewById(R.id.nextpuzzle).isShown());
    }

    @Test
    public void draggingSolvesTheLevelButNotThroughCars()
    {
        RushHour game = open(RushHour.class);
        // C cannot go left past F, a vertical drag does not move the row car C, and an empty
        // square grabs nothing; only E's one step down counts.
        drag(game, 20, 18);
        drag(game, 20, 8);
        drag(game, 16, 17);
        drag(game, 23, 29);
        assertEquals("EASY 1   SQUARES: 1", text(game, R.id.level));
        drag(game, 15, 17);
        // Dragging the red car two squares right wins in 3 squares, the minimum, without hints and
        // with sound on.
        assertEquals("1 3 3 0 false true ", won(game));
    }

    @Test
    public void hintsSolveTheLevelAndAreMarked()
    {
        RushHour game = open(RushHour.class);
        won(game);
        // After the win, drags and hints change nothing and start nothing.
        drag(game, 20, 21);
        assertNull(click(game, R.id.hint));
        // A fresh game starts from the puzzle again, and the record from the first win, 3, comes
        // through.
        assertEquals("1 3 3 3 true true ", won(open(RushHour.class)));
    }

    @Test
    public void leavingMidLevelSavesIt()
    {
        ActivityController<RushHour> left = Robolectric.buildActivity(RushHour.class).setup();
        drag(left.get(), 23, 29);
        // Pausing after one square saves the position.
        left.pause();
        Challenge challenge = open(Challenge.class);
        assertEquals("levelsaved", name(challenge.findViewById(R.id.button0).getBackground()));
        // Reopening loads the save silently, because pausing set loadwithoutasking.
        assertEquals("EASY 1   SQUARES: 1", text(open(RushHour.class), R.id.level));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Choosing the level from Challenge makes the next opening ask.
        click(challenge, R.id.button0);
        RushHour asked = open(RushHour.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the queued handling of the No button before checking.
        ShadowLooper.idleMainLooper();
        // No restarts the puzzle with 0 squares.
        assertEquals("EASY 1   SQUARES: 0", text(asked, R.id.level));
    }

    @Test
    public void tutorialShowsOnce()
    {
        click(open(Home.class), R.id.tutorial);
        open(RushHour.class);
        open(RushHour.class);
        // Only the first game after choosing the tutorial shows the dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void levelsNumberAcrossTheGaps()
    {
        String difficulties = "";
        for (int level : new int[] { 30, 50, 51, 76, 101, 110 })
            difficulties += RushHour.getDifficultyFromLevel(level);
        // Gap levels 30 and 50 count as easy.
        assertEquals("112344", difficulties);
        RushHour.setProperty(db(), "level", 31);
        // A stored level of 31 opens medium's first puzzle and is rewritten as 51.
        assertEquals("MEDIUM 1   SQUARES: 0", text(open(RushHour.class), R.id.level));
        assertEquals(51, property("level"));
    }

    @Test
    public void searchFindsTheFewestSquares()
    {
        // C one left, B two down, the red car four right: 7 squares, 8 boards.
        assertEquals(8, RushHour.solve("......" + "...B.." + "AA.B.." + "...B.." + "......" + "..CC..").size());
        // B lies on the exit squares of the red car's row and can only slide along that row, so no
        // board puts A on square 17.
        assertNull(RushHour.solve("......" + "......" + "AA..BB" + "......" + "......" + "......"));
    }
}
