/*
 * Checks SendActivity and how DropsWallpaper uses what it stores. An image shared with
 * ACTION_SEND, from a file or from a content URI, is copied to SAVED. Its path and URI go into
 * preferences, a toast confirms the change and the activity finishes. The service then loads that
 * copy on its next start. A share without a picture clears both preferences and shows the error
 * toast, and a stored file that cannot be decoded falls back to the water colour. Launched from
 * the launcher, the activity opens the live wallpaper chooser and finishes only when the chooser
 * returns.
 */
package by.dalsano.drops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import by.dalsano.drops.util.WallpaperPrefs;

@RunWith(RobolectricTestRunner.class)
public class SendActivityTest
{
    /**
     * The cache file SendActivity writes the shared picture to; the tests compare the stored
     * wallpaper name against this path.
     */
    static final File SAVED = new File("/data/data/by.dalsano.drops/cache/wallpaper.jpg");

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test so that a later test never finds a saved picture it did not write. A
     * folder that still holds files fails delete(), which ends the loop, and the check on /data
     * stops it from climbing further.
     */
    @After
    public void removeSavedPicture()
    {
        // The file, then each folder up to /data/data that is left empty.
        for (File f = SAVED; !f.getPath().equals("/data") && f.delete(); f = f.getParentFile());
    }

    static byte[] redJpeg()
    {
        // A solid red 100 by 50 picture at JPEG quality 95. Its red channel stays well above 200
        // after compression and scaling, which the check on the decoded pixel relies on.
        Bitmap picture = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static Activity share(Uri picture)
    {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        // Passing null leaves out EXTRA_STREAM, which is the share-without-picture case.
        if (picture != null) intent.putExtra(Intent.EXTRA_STREAM, picture);
        // setup() runs the activity through create, start and resume, so all the work SendActivity
        // does on launch has happened before this returns.
        return Robolectric.buildActivity(SendActivity.class, intent).setup().get();
    }

    SharedPreferences prefs()
    {
        // Opens the preferences file directly so a test can see that the WALLPAPER_NAME key is
        // absent, not just empty.
        return context.getSharedPreferences("DropsWallpaper", Context.MODE_PRIVATE);
    }

    @Test
    public void sharedPictureFromFileOrContentBecomesTheWallpaper() throws Exception
    {
        File file = File.createTempFile("shared", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(redJpeg());
        }
        Uri content = Uri.parse("content://media/external/images/7");
        // The content resolver answers this URI with a second copy of the red JPEG. A stream can
        // be read only once, and the loop shares this URI only once.
        shadowOf(context.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(redJpeg()));

        for (Uri uri : new Uri[] {Uri.fromFile(file), content})
        {
            // Deleting first means a non-empty file afterwards can only come from this share.
            SAVED.delete();
            Activity activity = share(uri);

            assertTrue(uri + " saved", SAVED.length() > 0);
            assertEquals(SAVED.getPath(), prefs().getString("WALLPAPER_NAME", null));
            // The content preference keeps the URI string exactly as shared, for the file: case as
            // well as the content: case.
            assertEquals(uri.toString(), WallpaperPrefs.getWallpaperContent(context));
            assertEquals(context.getString(R.string.wallpaper_changed), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }

        // A fresh service start loads the saved copy and scales it like the placeholder, to two
        // screen widths by one screen height.
        Robolectric.buildService(DropsWallpaper.class).create();
        assertEquals(2 * DropsWallpaper.screenWidth, DropsWallpaper.bitmap.getWidth());
        assertEquals(DropsWallpaper.screenHeight, DropsWallpaper.bitmap.getHeight());
        assertTrue(Color.red(DropsWallpaper.bitmap.getPixel(10, 10)) > 200);
    }

    @Test
    public void shareWithoutPictureClearsItAndPictureThatDoesNotDecodeFallsBackToWater() throws Exception
    {
        // Both preferences are filled first, so the asserts below show that a share without a
        // picture clears them. The name key is removed and the content is set to "".
        WallpaperPrefs.setWallpaperName(context, SAVED.getPath());
        WallpaperPrefs.setWallpaperContent(context, "content://media/external/images/7");

        Activity activity = share(null);

        assertNull(prefs().getString("WALLPAPER_NAME", null));
        assertEquals("", WallpaperPrefs.getWallpaperContent(context));
        assertEquals(context.getString(R.string.error_load_image_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        File broken = File.createTempFile("broken", ".jpg");
        broken.deleteOnExit();
        // Three bytes that are not an image: the service cannot decode this file and shows the
        // water colour instead.
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        WallpaperPrefs.setWallpaperName(context, broken.getPath());
        Robolectric.buildService(DropsWallpaper.class).create();
        assertEquals(DropsWallpaperTest.WATER, DropsWallpaper.bitmap.getPixel(10, 10));
    }

    @Test
    public void launcherStartPointsToChooserAndFinishesWhenItReturns()
    {
        // ACTION_MAIN is how the launcher starts the activity, with no picture attached.
        SendActivity activity = Robolectric.buildActivity(SendActivity.class,
            new Intent(Intent.ACTION_MAIN)).setup().get();

        assertEquals("Choose 'Drops' from the list of live wallpapers", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.intent.getAction());
        // The chooser is started for a result with request code 1, and the activity stays open
        // while it waits.
        assertEquals(1, chooser.requestCode);
        assertFalse(activity.isFinishing());

        // Once a RESULT_OK answer arrives for that request, the activity finishes.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
