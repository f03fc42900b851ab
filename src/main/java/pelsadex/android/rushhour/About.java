/*
 * Shows the about layout full screen with no title bar; nothing else happens on this screen.
 */
package pelsadex.android.rushhour;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * The game's name and how to play; Back returns to Home.
 */
public class About extends Activity
{
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        // Window features must be requested before setContentView, so both window calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.about);
    }
}
