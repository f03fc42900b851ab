/*
 * Shows a page of 25 level buttons at a time, grouped under four difficulty tabs, and starts the
 * level the player picks. The field topLeft holds the level number on the first button of the
 * page. onCreate, the tab listener and the previous/next listener each set it and then call
 * updateButtons, which reads level_saves and level_stats for that range of 25 from
 * RushHourDatabase and redraws the grid. Picking a level writes it to the properties table, starts
 * RushHour and closes this screen.
 */
package pelsadex.android.rushhour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class Challenge extends Activity
{
    /**
     * Layout ids of the 25 grid buttons: index b holds the id named "button" + b. onCreate fills
     * this before its first call to updateButtons, which depends on it.
     */
    private int[] buttonIds;
    /**
     * One-based level on the first grid button. onCreate rounds it to 25k+1, and the listeners
     * move it by page or by difficulty.
     */
    private int topLeft = 1;
    /**
     * Four tab images, indexed by difficulty minus one or by a tab's zero-based tag.
     */
    private static int[] tabResources = { R.drawable.tabeasy, R.drawable.tabmedium, R.drawable.tabhard, R.drawable.tabexpert };
    private Vibrator vibrator;

    /**
     * Each grid button's tag is its offset within the page, so the level stored is topLeft plus
     * that offset: with topLeft 26 and tag "3", level 29 is written. loadwithoutasking is set to 0
     * in the same step, before RushHour starts.
     */
    private View.OnClickListener levelButtonListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            SQLiteDatabase db = new RushHourDatabase(Challenge.this, "RushHourDB", null, 1).getWritableDatabase();
            db.execSQL("UPDATE properties SET value=" + (topLeft + Integer.parseInt((String)v.getTag())) + " WHERE name='level'");
            db.execSQL("UPDATE properties SET value=0 WHERE name='loadwithoutasking'");
            db.close();

            Intent intent = new Intent(Challenge.this, RushHour.class);
            Challenge.this.startActivity(intent);
            Challenge.this.finish();
        }
    };

    /**
     * The tag holds a signed step added to topLeft. If that step crosses into another difficulty,
     * the page snaps to that difficulty's first level. When moving back into a lower difficulty,
     * the loop below then walks forward 25 levels at a time while the next page still belongs to
     * that difficulty, so the view lands on its last page.
     */
    private View.OnClickListener prevNextButtonListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            int difficulty = RushHour.getDifficultyFromLevel(topLeft);
            topLeft += Integer.parseInt((String)v.getTag());

            int newDifficulty = RushHour.getDifficultyFromLevel(topLeft);
            if (difficulty != newDifficulty)
                topLeft = RushHour.getFirstLevelInDifficulty(newDifficulty);
            if (newDifficulty < difficulty)
            {
                // Stops as soon as topLeft + 25 falls in a different difficulty.
                while (RushHour.getDifficultyFromLevel(topLeft + 25) == newDifficulty)
                    topLeft += 25;
            }

            ((ImageView)findViewById(R.id.challenge_tab)).setImageResource(tabResources[(topLeft - 1) / 625]);

            // updateButtons sets the tab image again from the difficulty of topLeft, after the
            // 625-level division above.
            updateButtons();
        }
    };

    private View.OnClickListener tabButtonListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The tag is a zero-based tab index, so tab + 1 is passed as the difficulty.
            int tab = Integer.parseInt((String)v.getTag());
            ((ImageView)findViewById(R.id.challenge_tab)).setImageResource(tabResources[tab]);
            topLeft = RushHour.getFirstLevelInDifficulty(tab + 1);
            updateButtons();
        }
    };

    /**
     * Both queries are ordered by level, so each cursor is stepped through in parallel with the
     * button loop, like a merge. A cursor advances only when its current row matches the button's
     * level, and a level with no row gets the plain drawables.
     */
    private void updateButtons()
    {
        SQLiteDatabase db = new RushHourDatabase(this, "RushHourDB", null, 1).getWritableDatabase();
        Cursor saves = db.rawQuery("select level from level_saves where level between " + topLeft + " and " + (topLeft + 24) + " order by level", null);
        Cursor stats = db.rawQuery("select level, perfect from level_stats where level between " + topLeft + " and " + (topLeft + 24) + " order by level", null);
        saves.moveToFirst();
        stats.moveToFirst();

        // Previous is hidden on the first page. Next is hidden once a further page would go past
        // RushHour.LEVELS.
        findViewById(R.id.challenge_previous).setVisibility((topLeft == 1) ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.challenge_next).setVisibility((topLeft + 25 > RushHour.LEVELS) ? View.INVISIBLE : View.VISIBLE);

        // Buttons past the last level of the current difficulty are hidden, so a page never mixes
        // difficulties.
        int lastLevel = RushHour.getLastLevelInDifficulty(RushHour.getDifficultyFromLevel(topLeft));
        for (int b = 0; b < 25; ++b)
        {
            Button button = (Button)findViewById(buttonIds[b]);
            button.setVisibility((topLeft + b > lastLevel) ? View.INVISIBLE : View.VISIBLE);

            if (!saves.isAfterLast() && saves.getInt(0) == (topLeft + b))
            {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.levelsaved));
                saves.moveToNext();
            }
            else
            {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.levelnotsaved));
            }
            if (!stats.isAfterLast() && stats.getInt(0) == (topLeft + b))
            {
                // A perfect value of 1 shows the starred tick, and any other value shows the plain
                // tick. The blank top drawable is set in both branches, so every button gets the
                // same top drawable.
                button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.blank), null, getResources().getDrawable((stats.getInt(1) == 1) ? R.drawable.leveltickstar : R.drawable.leveltick));
                stats.moveToNext();
            }
            else
            {
                button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.blank), null, getResources().getDrawable(R.drawable.levelblank));
            }
            // The label is the level's position within its difficulty. If
            // getFirstLevelInDifficulty returns 26 and topLeft + b is 30, the button reads "5".
            button.setText("" + (topLeft + b + 1 - RushHour.getFirstLevelInDifficulty(RushHour.getDifficultyFromLevel(topLeft + b))));
        }

        ((ImageView)findViewById(R.id.challenge_tab)).setImageResource(tabResources[RushHour.getDifficultyFromLevel(topLeft) - 1]);

        // Both cursors are closed before the database they read from.
        saves.close();
        stats.close();
        db.close();
    }

    public void onCreate(Bundle icicle)
    {
        // The window feature is requested before setContentView, as Android requires. The view is
        // set before any findViewById call.
        super.onCreate(icicle);

        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.challenge);

        findViewById(R.id.challenge_easy).setOnClickListener(tabButtonListener);
        findViewById(R.id.challenge_medium).setOnClickListener(tabButtonListener);
        findViewById(R.id.challenge_hard).setOnClickListener(tabButtonListener);
        findViewById(R.id.challenge_expert).setOnClickListener(tabButtonListener);
        findViewById(R.id.challenge_previous).setOnClickListener(prevNextButtonListener);
        findViewById(R.id.challenge_next).setOnClickListener(prevNextButtonListener);

        buttonIds = new int[25];
        for (int b = 0; b < 25; ++b)
        {
            // The full "package:id/buttonN" name carries the type and package, so the last two
            // arguments are left empty.
            buttonIds[b] = getResources().getIdentifier(getPackageName() + ":id/button" + b, "", "");
            findViewById(buttonIds[b]).setOnClickListener(levelButtonListener);
        }

        Button back = (Button)findViewById(R.id.challenge_back);
        back.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The back and home buttons both start Home and close this screen.
                vibrator.vibrate(100);
                Intent intent = new Intent(Challenge.this, Home.class);
                Challenge.this.startActivity(intent);
                Challenge.this.finish();
            }
        });
        Button home = (Button)findViewById(R.id.challenge_home);
        home.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                vibrator.vibrate(100);
                Intent intent = new Intent(Challenge.this, Home.class);
                Challenge.this.startActivity(intent);
                Challenge.this.finish();
            }
        });
        Button tutorial = (Button)findViewById(R.id.challenge_tutorial);
        tutorial.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                vibrator.vibrate(100);
                SQLiteDatabase db = new RushHourDatabase(Challenge.this, "RushHourDB", null, 1).getWritableDatabase();
                // Sets the tutorial flag in properties before starting RushHour.
                db.execSQL("UPDATE properties SET value=1 WHERE name='tutorial'");
                db.close();
                Intent intent = new Intent(Challenge.this, RushHour.class);
                Challenge.this.startActivity(intent);
                Challenge.this.finish();
            }
        });

        SQLiteDatabase db = new RushHourDatabase(this, "RushHourDB", null, 1).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT value FROM properties WHERE name='level'", null);
        // Rounds the stored level down to the start of its page of 25: level 37 gives
        // ((37-1)/25)*25+1 = 26. With no level row, the first page is shown.
        if (c.moveToFirst())
            topLeft = ((c.getInt(0) - 1) / 25) * 25 + 1;
        else
            topLeft = 1;
        c.close();
        db.close();

        updateButtons();

        System.gc();
    }

    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        // The hardware back key is consumed, so this screen is left only through its own buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, msg);
    }
}
