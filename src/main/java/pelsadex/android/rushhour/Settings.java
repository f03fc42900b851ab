/*
 * Shows the sound property as a checkbox and writes it back on every change, opening and closing
 * the database each time.
 */
package pelsadex.android.rushhour;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Shows and saves the sound property.
 */
public class Settings extends Activity
{
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.settings);

        CheckBox sound = (CheckBox)findViewById(R.id.sound);
        SQLiteDatabase db = new RushHourDatabase(this, "RushHourDB", null, 1).getWritableDatabase();
        // The box is checked before its listener is attached, so loading the value writes nothing
        // back.
        sound.setChecked(RushHour.getProperty(db, "sound") == 1);
        db.close();
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
                // Opens a new database for each change because the one used for loading is closed;
                // 1 means sound on, which RushHour passes to Congrats as true.
                SQLiteDatabase db = new RushHourDatabase(Settings.this, "RushHourDB", null, 1).getWritableDatabase();
                RushHour.setProperty(db, "sound", checked ? 1 : 0);
                db.close();
            }
        });
    }
}
