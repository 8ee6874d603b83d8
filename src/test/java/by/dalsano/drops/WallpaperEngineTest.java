/*
 * Checks the engine created by the wallpaper service. While it is visible it draws a frame every
 * 40 ms on the main looper. It takes the pixel offset from scrolling and redraws, and a surface
 * change makes it pass the display rotation to the sensor and reload the picture. Hiding it stops
 * frames and unregisters the sensor listener, and showing it again re-registers the listener. When
 * shown again, it reloads the picture only if the stored content has changed. Each test starts
 * from a fresh service with an accelerometer and runs the main looper's pending tasks first.
 */
package by.dalsano.drops;

import static by.dalsano.drops.DropsWallpaperTest.sensorManager;
import static by.dalsano.drops.DropsWallpaperTest.startWithAccelerometer;
import static by.dalsano.drops.DropsWallpaperTest.tilt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import by.dalsano.drops.util.WallpaperPrefs;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest
{
    DropsWallpaper service;
    WallpaperEngine engine;
    ShadowLooper looper;

    @Before
    public void start()
    {
        service = startWithAccelerometer();
        engine = (WallpaperEngine) service.onCreateEngine();
        looper = shadowOf(Looper.getMainLooper());
        // Runs whatever is already posted to the main looper, so nextFrameIn only sees work the
        // test itself causes.
        looper.idle();
    }

    /** How long until the next frame, or null when none is queued. */
    Duration nextFrameIn()
    {
        // Robolectric gives a zero duration when nothing is queued, and otherwise an absolute
        // uptime. Subtracting the current uptime turns that into a delay.
        Duration next = looper.getNextScheduledTaskTime();
        return next.isZero() ? null : next.minusMillis(SystemClock.uptimeMillis());
    }

    @Test
    public void scrollTakesPixelOffsetAndRedraws() throws Exception
    {
        engine.onVisibilityChanged(true);
        looper.idleFor(Duration.ofMillis(20));

        // After 20 ms the queued frame would be due in 20 ms. The 40 ms checked below shows that
        // the scroll drew at once and queued a fresh frame in place of the old one.
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -240, 0);

        // pixelOffset is private to the engine, so it is read through reflection.
        Field pixelOffset = WallpaperEngine.class.getDeclaredField("pixelOffset");
        pixelOffset.setAccessible(true);
        assertEquals(-240, pixelOffset.getInt(engine));
        assertEquals(Duration.ofMillis(40), nextFrameIn());
    }

    @Test
    public void surfaceChangeSetsSensorRotationAndReloadsPicture()
    {
        Bitmap before = DropsWallpaper.bitmap;
        // ROTATION_90 is rotation 1, the value the sensor's axis swap is checked against below.
        shadowOf(service.display).setRotation(Surface.ROTATION_90);

        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 800, 480);

        // The surface change replaces the picture and recycles the old bitmap.
        assertNotSame(before, DropsWallpaper.bitmap);
        assertTrue(before.isRecycled());
        for (int i = 0; i < 10; i++)
            tilt(2, -4, 9);
        // Rotation 1: x is -y and y is x, over the default sensitivity 21 - 10.
        assertEquals(4f / 11, service.offsetSensor.getTiltX(), 1e-5f);
        assertEquals(2f / 11, service.offsetSensor.getTiltY(), 1e-5f);
    }

    @Test
    public void visibleDrawsEvery40msHiddenStopsAndShownAgainReloadsOnlyChangedPicture()
    {
        engine.onVisibilityChanged(true);
        // Showing the engine queues the first frame 40 ms ahead. Once it runs, the next frame is
        // again 40 ms ahead.
        assertEquals(Duration.ofMillis(40), nextFrameIn());
        looper.idleFor(Duration.ofMillis(40));
        assertEquals(Duration.ofMillis(40), nextFrameIn());

        engine.onVisibilityChanged(false);
        // Hiding removes the queued frame and unregisters the sensor listener.
        assertNull(nextFrameIn());
        assertFalse(shadowOf(sensorManager()).hasListener(service.offsetSensor));

        Bitmap loaded = DropsWallpaper.bitmap;
        engine.onVisibilityChanged(true);
        assertTrue(shadowOf(sensorManager()).hasListener(service.offsetSensor));
        // The content preference is unchanged, so showing the engine again keeps the same bitmap.
        assertSame(loaded, DropsWallpaper.bitmap);

        engine.onVisibilityChanged(false);
        // Changing the content while the engine is hidden makes the next show load a new picture,
        // and imagePath then holds that string.
        WallpaperPrefs.setWallpaperContent(service, "content://gallery/1");
        engine.onVisibilityChanged(true);
        assertNotSame(loaded, DropsWallpaper.bitmap);
        assertEquals("content://gallery/1", service.imagePath);
    }
}
