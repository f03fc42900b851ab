/*
 * Shows the result of a solved level from the Intent's extras: squares moved, minimum possible,
 * previous record, level, hints used and a sound flag. onCreate compares the moves with the record
 * and the minimum to choose the message and set the perfect flag. onWindowFocusChanged then uses
 * that flag to pick the car animation and the sound. The buttons either advance the stored level
 * and close, close for a replay, or open Challenge.
 */
package pelsadex.android.rushhour;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Congrats extends Activity
{
    /**
     * The player is created on the first focus gain and released on focus loss or destroy.
     */
    MediaPlayer mp = null;
    /**
     * Ensures the sound starts at most once per instance, although focus can be gained many times.
     */
    private boolean soundPlayed = false;
    private boolean perfect = false;

    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.congrats);

        int squaresMoved = getIntent().getExtras().getInt("pelsadex.android.rushhour.SquaresMoved");
        int minPossible = getIntent().getExtras().getInt("pelsadex.android.rushhour.MinimumPossible");
        int record = getIntent().getExtras().getInt("pelsadex.android.rushhour.Record");

        ((TextView)findViewById(R.id.level)).setText(RushHour.getLevelText(getIntent().getExtras().getInt("pelsadex.android.rushhour.Level")));
        ((TextView)findViewById(R.id.squaresmovedvalue)).setText(squaresMoved + (getIntent().getExtras().getBoolean("pelsadex.android.rushhour.HintsUsed") ? "H" : "") );
        ((TextView)findViewById(R.id.minpossiblevalue)).setText("" + minPossible);
        ((TextView)findViewById(R.id.recordvalue)).setText((record == 0) ? "" + squaresMoved : "" + record);

        String message = "";
        // A new record swaps the label to the previous one and shows the old value: 20 moves
        // against a record of 24 shows 24.
        if (squaresMoved < record)
        {
            message = "NEW RECORD!  ";
            ((TextView)findViewById(R.id.recordlabel)).setText("PREVIOUS RECORD:");
            ((TextView)findViewById(R.id.recordvalue)).setText("" + record);
        }
        // Perfect replaces the message rather than appending to it. With a minimum of 15 and 15
        // moves, only "PERFECT!" is shown.
        if (squaresMoved <= minPossible)
        {
            perfect = true;
            message = "PERFECT!";
            ((Button)findViewById(R.id.tryagain)).setText("Replay");
            ((TextView)findViewById(R.id.message)).setTextSize(30);
        }
        else if (squaresMoved < record)
        {
            // Reached only for a new record that is not perfect, giving "NEW RECORD!  " followed
            // by a new line and "20 SQUARES!".
            message += "\n" + squaresMoved + " SQUARES!";
            ((TextView)findViewById(R.id.message)).setTextSize(18);
        }
        // With no message, the layout's own text stays.
        if (!message.equals(""))
            ((TextView)findViewById(R.id.message)).setText(message);

        Button nextPuzzle = (Button)findViewById(R.id.nextpuzzle);
        // On the last level there is no next puzzle, so the button is hidden.
        if (getIntent().getExtras().getInt("pelsadex.android.rushhour.Level") == RushHour.LEVELS)
            nextPuzzle.setVisibility(View.INVISIBLE);
        nextPuzzle.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SQLiteDatabase db = new RushHourDatabase(Congrats.this, "RushHourDB", null, 1).getWritableDatabase();
                // Advances the stored level by one and resets loadwithoutasking, then closes this
                // screen.
                db.execSQL("UPDATE properties SET value=value+1 WHERE name='level'");
                db.execSQL("UPDATE properties SET value=0 WHERE name='loadwithoutasking'");
                db.close();

                Congrats.this.finish();
            }
        });
        Button tryAgain = (Button)findViewById(R.id.tryagain);
        tryAgain.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closes without touching the database, so the stored level stays the same.
                Congrats.this.finish();
            }
        });
        Button challenges = (Button)findViewById(R.id.challenges);
        challenges.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	Intent intent = new Intent(Congrats.this, Challenge.class);
                Congrats.this.startActivity(intent);
                Congrats.this.finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The animation restarts on every focus gain, while the sound is guarded by soundPlayed.
        if (hasFocus)
        {
            ImageView car = (ImageView)findViewById(R.id.carwinanimation);
            car.setBackgroundResource(perfect ? R.anim.perfectcaranim : R.anim.congratscaranim);
            AnimationDrawable carAnimation = (AnimationDrawable)car.getBackground();
            carAnimation.start();
            if (!soundPlayed)
            {
                if (getIntent().getExtras().getBoolean("pelsadex.android.rushhour.Sound"))
                {
                    mp = MediaPlayer.create(this, perfect ? R.raw.gameperfect : R.raw.gamewon);
                    if (perfect)
                        mp.setLooping(true);
                    mp.start();
                }
            }
            soundPlayed = true;
        }
        else
        {
            // Releasing on focus loss stops a looping sound. Because soundPlayed stays true, the
            // sound does not come back when focus returns.
            if (mp != null)
            {
                mp.release();
                mp = null;
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, msg);
    }

    protected void onDestroy()
    {
        // Releases a player still held if the screen is destroyed while focused.
        if (mp != null)
        {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }
}
