/*
 * Checks the settings screen. The sensitivity slider opens at the stored sensitivity and saves
 * each new position as soon as it moves. The reset button puts sensitivity back to 10, moves the
 * slider to match, clears both picture preferences and shows a toast. The done button closes the
 * screen. Every test builds its own activity with open(), after writing the preferences it needs.
 */
package by.dalsano.drops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import by.dalsano.drops.util.WallpaperPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    final Context context = RuntimeEnvironment.getApplication();

    SettingsActivity open()
    {
        // setup() takes the activity through create, start and resume, so the slider already holds
        // its starting value.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void sliderShowsStoredSensitivityAndStoresTheNewOne()
    {
        WallpaperPrefs.setSensitivity(context, 4);
        SettingsActivity activity = open();
        SeekBar slider = activity.findViewById(R.id.sensitivity);
        // The stored value and the slider progress match one to one: 4 stored shows as progress 4.
        assertEquals(4, slider.getProgress());

        slider.setProgress(17);

        // Moving the slider is enough to store the value; no other action is needed.
        assertEquals(17, WallpaperPrefs.getSensitivity(context));
    }

    @Test
    public void resetRestoresSensitivityAndClearsPicture()
    {
        WallpaperPrefs.setSensitivity(context, 4);
        // Both picture preferences are filled first, so the asserts can show that reset clears
        // them.
        WallpaperPrefs.setWallpaperName(context, "/data/data/by.dalsano.drops/cache/wallpaper.jpg");
        WallpaperPrefs.setWallpaperContent(context, "content://media/external/images/7");
        SettingsActivity activity = open();

        activity.findViewById(R.id.reset).performClick();

        // Reset stores 10, which the service turns into a divisor of 21 - 10 = 11 for tilt.
        assertEquals(10, WallpaperPrefs.getSensitivity(context));
        assertEquals(10, activity.sensitivityBar.getProgress());
        // Reset removes the wallpaper name key entirely, so reading it with a null default gives
        // null.
        assertNull(context.getSharedPreferences("DropsWallpaper", Context.MODE_PRIVATE).getString("WALLPAPER_NAME", null));
        assertEquals("", WallpaperPrefs.getWallpaperContent(context));
        assertEquals(context.getString(R.string.reset_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneClosesTheScreen()
    {
        SettingsActivity activity = open();

        activity.findViewById(R.id.done).performClick();

        assertTrue(activity.isFinishing());
    }
}
