/*
 * Checks that starting the wallpaper service sizes its static picture to the screen and turns
 * accelerometer readings into a tilt. The static helpers here are also used by
 * WallpaperEngineTest. startWithAccelerometer registers a fake accelerometer before it builds the
 * service. tilt then sends readings to every listener registered for that sensor. Tests read the
 * service's static fields screenWidth, screenHeight and bitmap right after create(), so each test
 * sees the values its own service start produced.
 */
package by.dalsano.drops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import by.dalsano.drops.util.WallpaperPrefs;

@RunWith(RobolectricTestRunner.class)
public class DropsWallpaperTest
{
    /** The placeholder water picture's colour. */
    static final int WATER = 0xFF1E6EC8;

    /** Adds an accelerometer, as a phone has, and starts the wallpaper the way Android does. */
    static DropsWallpaper startWithAccelerometer()
    {
        // The sensor has to be added before the service is built, so the default accelerometer
        // already exists whenever the service or its engine asks for it.
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return Robolectric.buildService(DropsWallpaper.class).create().get();
    }

    static SensorManager sensorManager()
    {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static void tilt(float x, float y, float z)
    {
        SensorManager manager = sensorManager();
        // Each reading gets the same timestamp and goes to all registered listeners, so readings
        // differ only in their x, y and z values.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
            .setValues(new float[] {x, y, z}).setTimestamp(1).build());
    }

    @Test
    public void startDecodesWaterScaledToTwoScreenWidths()
    {
        DropsWallpaper service = Robolectric.buildService(DropsWallpaper.class).create().get();

        assertTrue(service.onCreateEngine() instanceof WallpaperEngine);
        // The service takes its screen size from the display, and this Robolectric display is in
        // portrait.
        assertEquals(service.display.getWidth(), DropsWallpaper.screenWidth);
        assertTrue(DropsWallpaper.screenHeight > DropsWallpaper.screenWidth);
        // In portrait only the width is doubled: the picture is two screens wide and one screen
        // high.
        assertEquals(2 * DropsWallpaper.screenWidth, DropsWallpaper.bitmap.getWidth());
        assertEquals(DropsWallpaper.screenHeight, DropsWallpaper.bitmap.getHeight());
        // No picture has been stored in this test, so the service decodes the water placeholder.
        assertEquals(WATER, DropsWallpaper.bitmap.getPixel(10, 10));
        // No accelerometer here, so no reading ever comes: the tilt stays level for drawing.
        assertEquals(0f, service.offsetSensor.getTiltX(), 0f);
        assertEquals(0f, service.offsetSensor.getTiltY(), 0f);
    }

    @Test
    @Config(qualifiers = "land")
    public void startInLandscapeDoublesHeightToo()
    {
        Robolectric.buildService(DropsWallpaper.class).create();

        // The "land" qualifier makes the display wider than it is high, and in that case both
        // sides of the picture are doubled.
        assertTrue(DropsWallpaper.screenWidth > DropsWallpaper.screenHeight);
        assertEquals(2 * DropsWallpaper.screenWidth, DropsWallpaper.bitmap.getWidth());
        assertEquals(2 * DropsWallpaper.screenHeight, DropsWallpaper.bitmap.getHeight());
    }

    @Test
    public void tiltIsMeanOfLastTenReadingsOverStoredSensitivityAndFollowsRotation()
    {
        WallpaperPrefs.setSensitivity(RuntimeEnvironment.getApplication(), 16);  // sensitivity 21 - 16 = 5
        DropsWallpaper service = startWithAccelerometer();

        // Twelve readings: the first two fall out of the window of ten.
        for (int i = 0; i < 12; i++)
            tilt(i < 2 ? 100 : 2, i < 2 ? 100 : -4, 9);
        // The window keeps only the last ten readings, all (2, -4). Divided by sensitivity 5 this
        // gives x = 2 / 5 = 0.4 and y = -4 / 5 = -0.8, so the two readings of 100 have no effect.
        assertEquals(0.4f, service.offsetSensor.getTiltX(), 1e-5f);
        assertEquals(-0.8f, service.offsetSensor.getTiltY(), 1e-5f);

        // Worked from the same (2, -4) over 5. Rotation 1 gives x = 4/5 and y = 2/5. Rotation 2
        // negates both, giving -2/5 and 4/5. Rotation 3 gives x = -4/5 and y = -2/5.
        float[][] expected = {{0.8f, 0.4f}, {-0.4f, 0.8f}, {-0.8f, -0.4f}};  // rotations 1, 2, 3
        for (int rotation = 1; rotation <= 3; rotation++)
        {
            service.offsetSensor.setRotation(rotation);
            // Ten readings after each rotation change fill the whole window, so the mean holds
            // only readings taken under the new rotation.
            for (int i = 0; i < 10; i++)
                tilt(2, -4, 9);
            assertEquals("rotation " + rotation, expected[rotation - 1][0], service.offsetSensor.getTiltX(), 1e-5f);
            assertEquals("rotation " + rotation, expected[rotation - 1][1], service.offsetSensor.getTiltY(), 1e-5f);
        }
    }
}
