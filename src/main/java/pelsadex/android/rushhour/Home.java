/*
 * Main menu: each button starts another screen without closing this one, and a car animation runs
 * in the background. Tutorial, about and settings vibrate for 100 ms, while quickplay and
 * challenge do not. The tutorial button first sets the tutorial flag in the properties table, then
 * starts RushHour, the same screen quickplay opens.
 */
package pelsadex.android.rushhour;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class Home extends Activity
{
    /**
     * Obtained in onCreate and used only by the vibrating buttons.
     */
    private Vibrator vibrator;

    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.home);

        Button quickplay = (Button)findViewById(R.id.quickplay);
        quickplay.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Quickplay starts RushHour with no database change, so it uses whatever level and
                // flags are already stored.
                Intent intent = new Intent(Home.this, RushHour.class);
                Home.this.startActivity(intent);
            }
        });
        Button challenge = (Button)findViewById(R.id.challenge);
        challenge.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Home.this, Challenge.class);
                Home.this.startActivity(intent);
            }
        });
        Button tutorial = (Button)findViewById(R.id.tutorial);
        tutorial.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                vibrator.vibrate(100);
                // The flag is written and the database closed before RushHour is started.
                SQLiteDatabase db = new RushHourDatabase(Home.this, "RushHourDB", null, 1).getWritableDatabase();
                db.execSQL("UPDATE properties SET value=1 WHERE name='tutorial'");
                db.close();
                Intent intent = new Intent(Home.this, RushHour.class);
                Home.this.startActivity(intent);
            }
        });
        Button about = (Button)findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                vibrator.vibrate(100);
                Intent intent = new Intent(Home.this, About.class);
                Home.this.startActivity(intent);
            }
        });
        Button settings = (Button)findViewById(R.id.home_settings);
        settings.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                vibrator.vibrate(100);
                Intent intent = new Intent(Home.this, Settings.class);
                Home.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The background is reset and restarted on every focus change, gain or loss. The animation
        // is started here rather than in onCreate because the window is attached by the time focus
        // changes.
        ImageView car = (ImageView)findViewById(R.id.caranimation);
        car.setBackgroundResource(R.anim.homecaranim);
        AnimationDrawable carAnimation = (AnimationDrawable)car.getBackground();
        carAnimation.start();
        super.onWindowFocusChanged(hasFocus);
    }
}
