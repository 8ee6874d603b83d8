package by.dalsano.drops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DropsWallpaperTest
{
    @Test
    public void startDecodesWaterScaledToTwoScreenWidths()
    {
        DropsWallpaper service = Robolectric.buildService(DropsWallpaper.class).create().get();

        assertNotNull(service.onCreateEngine());
        assertEquals(2 * DropsWallpaper.screenWidth, DropsWallpaper.bitmap.getWidth());
        assertEquals(DropsWallpaper.screenHeight, DropsWallpaper.bitmap.getHeight());
    }
}
