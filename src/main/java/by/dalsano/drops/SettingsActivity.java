/*
 * Full-screen settings screen with a sensitivity seek bar, a reset button and a done button. Each
 * control gets a listener that holds this activity, so the listeners can reach the bar and finish
 * the screen. The wallpaper picks up the stored changes on its next load.
 */
package by.dalsano.drops;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import by.dalsano.drops.util.WallpaperPrefs;

/**
 * Settings activity for drops wallpaper.
 */
public class SettingsActivity extends Activity
{
    TextView resetButton;
    TextView doneButton;
    SeekBar sensitivityBar;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Full screen mode.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings);

        // 1. set up the controls
        sensitivityBar = findViewById(R.id.sensitivity);
        // Progress is set before the listener is attached, so this starting value is not written
        // back to preferences.
        sensitivityBar.setProgress(WallpaperPrefs.getSensitivity(this));
        sensitivityBar.setOnSeekBarChangeListener(new SensitivityListener(this));

        resetButton = findViewById(R.id.reset);
        resetButton.setOnClickListener(new ResetClickListener(this));
        doneButton = findViewById(R.id.done);
        doneButton.setOnClickListener(new DoneClickListener(this));
    }

}// class SettingsActivity
