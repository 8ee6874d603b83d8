/*
 * Reset-button handler that restores the defaults: sensitivity 10, no saved file and an empty
 * content URI. It then moves the seek bar to the stored value, which also fires
 * SensitivityListener, and shows a confirmation toast.
 */
package by.dalsano.drops;

import android.view.View;
import android.widget.Toast;

import by.dalsano.drops.util.WallpaperPrefs;

final class ResetClickListener implements View.OnClickListener
{
    final SettingsActivity activity;
    
    ResetClickListener(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View pView)    // reset button way
    {
        WallpaperPrefs.setSensitivity(activity, 10);
        WallpaperPrefs.setWallpaperName(activity, null);
        WallpaperPrefs.setWallpaperContent(activity, "");
        activity.sensitivityBar.setProgress(WallpaperPrefs.getSensitivity(activity));
        Toast.makeText(activity, activity.getText(R.string.reset_toast), Toast.LENGTH_SHORT).show();
    }// onClick()
}// class ResetClickListener
