/*
 * Live wallpaper service that holds the state its engines share: the screen size, the tilt sensor,
 * the handler that times redraws, and a static bitmap with the decoded background. onCreate reads
 * the display size, enables the tilt sensor and calls loadWallpaper. Engines call loadWallpaper
 * again when their surface changes or when the stored content URI changes. loadWallpaper reads the
 * saved file path and sensitivity from preferences, then decodes and stretches the saved file, or
 * falls back to BitmapScaler.decodeScaled. Every WallpaperEngine it creates draws from the same
 * static bitmap.
 */
package by.dalsano.drops;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import by.dalsano.drops.tilt.TiltSensor;
import by.dalsano.drops.util.BitmapScaler;
import by.dalsano.drops.util.WallpaperPrefs;

/**
 * Water drop wallpaper, reacting to the device's tilt.
 */
public class DropsWallpaper extends WallpaperService
{
    /**
     * Created with the no-argument constructor, so it runs posted work on the looper of the thread
     * that builds the service; engines post and cancel their redraws here.
     */
    final Handler handler = new Handler();

    /**
     * Current screen values
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;

    private String wallpaperName = "";  // the current file name of wallpaper
    String imagePath = "";              // the current uri path to wallpaper image
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    
    /**
     * The current bitmap instance
     */
    static Bitmap bitmap = null;    // the current bitmap

    /** Wallpaper display instance */
    Display display;

    TiltSensor offsetSensor;

    /** Final loading wallpaper from parameters */
    final void loadWallpaper()
    {
        // 0. load drawing parameters
        SharedPreferences prefs = this.getSharedPreferences(
            "DropsWallpaper", MODE_PRIVATE);
        // A null result means no file was saved, which sends decoding to the default branch below.
        wallpaperName = prefs.getString("WALLPAPER_NAME", null);

        imagePath = WallpaperPrefs.getWallpaperContent(this);

        int sensitivity = WallpaperPrefs.getSensitivity(this);
        // The stored setting is inverted before it reaches the sensor: the default 10 becomes 11,
        // and the maximum 20 becomes 1.
        offsetSensor.setSensitivity(21 - sensitivity);

        // 1. decode the bitmap, falling back to the default one on failure
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        // Any exception in this block, including a failed decode, lands in the catch, which
        // retries with the default bitmap.
        try
        {
            if (wallpaperName == null)
            {
                bitmap = BitmapScaler.decodeScaled(this, screenWidth, screenHeight);
            } else
            {
                // check landscape mode
                boolean land = screenWidth > screenHeight;

                // decode to approximated size
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only pass: this fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(wallpaperName, options);
                // Integer sample factor from the larger of the two size ratios; e.g. a 1920x3200
                // file on a 480x800 screen gives max(4, 4) = 4. A file smaller than the screen
                // gives 0, which the decoder treats as 1.
                int shrink = Math.max(options.outWidth / screenWidth, options.outHeight / screenHeight);
                
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inSampleSize = shrink;
                options.inDither = true;
                // If the file can't be decoded, bm is null and bm.getWidth below throws, which
                // sends control to the fallback.
                Bitmap bm = BitmapFactory.decodeFile(wallpaperName, options);

                float frameScale = 1;
                if (land) frameScale = 2;
                Matrix matrix = new Matrix();
                // The width is always stretched to twice the screen width, leaving room for the
                // engine to shift the image sideways by pixelOffset; e.g. a 480-wide screen and a
                // 480-wide decode give scaleX 2.0.
                float scaleX = 2.0f * screenWidth / bm.getWidth();
                // In portrait the height matches the screen (factor 1); in landscape it is
                // doubled, so both axes end up at twice the screen size.
                float scaleY = frameScale * screenHeight / bm.getHeight();
                matrix.postScale(scaleX, scaleY);
                // Passing false as the filter flag makes the resample use no bilinear filtering.
                bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
                if (bitmap == null)
                {
                    throw new Exception();
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            try
            {
                // A second failure is only logged; bitmap is left as the earlier steps set it.
                bitmap = BitmapScaler.decodeScaled(this, screenWidth, screenHeight);
            } catch (Exception ex2)
            {
                ex2.printStackTrace();
            }
        }
    }// loadWallpaper()

    @Override
    public void onCreate()
    {
        super.onCreate();
        offsetSensor = new TiltSensor(getApplicationContext());
        offsetSensor.enableTilt();
        // The screen size must be read before loadWallpaper, because both the sample factor and
        // the scale factors divide by it.
        display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenHeight= display.getHeight();
        screenWidth = display.getWidth();
        loadWallpaper();
    }// onCreate()

    @Override
    public WallpaperService.Engine onCreateEngine()
    {
        return new WallpaperEngine(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the sensor that onCreate enabled; engines also pause and resume it as their
        // visibility changes.
        offsetSensor.pause();
    }

}// class DropsWallpaper
