/*
 * Seek-bar listener that stores every new sensitivity value, whether it comes from the user or
 * from setProgress; the tilt sensor receives it on the next wallpaper load.
 */
package by.dalsano.drops;

import android.widget.SeekBar;

import by.dalsano.drops.util.WallpaperPrefs;

final class SensitivityListener implements SeekBar.OnSeekBarChangeListener
{
    final SettingsActivity activity;
    
    SensitivityListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser) 
    {
        WallpaperPrefs.setSensitivity(activity, pProgress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar pSeekBar) 
    {
        
    }

    @Override
    public final void onStopTrackingTouch(SeekBar pSeekBar)
    {
        
    }
}
