/*
 * Handles two ways of starting. For an ACTION_SEND intent carrying an image, it decodes the shared
 * image from a file: or content URI and writes it as a JPEG into the app's cache directory. It
 * then records that path and the source URI in WallpaperPrefs and finishes; on any failure it
 * clears both preferences instead. Any other action opens the system live wallpaper chooser, and
 * the activity finishes once the chooser returns. The engine notices the changed content URI the
 * next time it becomes visible and reloads.
 */
package by.dalsano.drops;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import by.dalsano.drops.util.WallpaperPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Send image intent receiver.
 */
public class SendActivity extends Activity
{
    private static int screenWidth = 480;   // wallpaper screen width
    private static int screenHeight = 800;  // wallpaper screen height
    
    /** Chooser wallpaper code request */
    private int requestCode = 1;  
    private String savedImagePath = "";     // full path on local storage (of wallpaper.jpg file)
    private String imageUri = "";           // full uri of wallpaper image

    @Override
    protected void onActivityResult(int pRequestCode, int resultCode, Intent data)
    {
        super.onActivityResult(pRequestCode, resultCode, data);
        // Only the chooser's result, matched by request code, closes this activity; the result
        // code is ignored, so a cancelled chooser finishes it as well.
        if (pRequestCode == requestCode)
            finish();
    }// onActivityResult()


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action))
        {
            // A send whose type is not an image does nothing, and the activity stays open, because
            // finish is only called from the try below.
            if (intent.getType().startsWith("image/"))
            {
                try
                {
                    WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    screenHeight= display.getHeight();
                    screenWidth = display.getWidth();
    
                    // If the send has no extras or no EXTRA_STREAM, the calls below throw, and the
                    // catch clears the preferences and shows the error toast.
                    Uri pictureUri = (Uri)extras.get(Intent.EXTRA_STREAM);
                    Bitmap sharedBitmap = null;
                    imageUri = pictureUri.toString();
                    // file: URIs are decoded from their path, and content URIs through the
                    // resolver. Any other scheme leaves sharedBitmap null, so nothing is saved.
                    if (imageUri.startsWith("file:"))
                    {
                        // Both schemes write to one fixed cache file, so each new share overwrites
                        // the previous copy.
                        savedImagePath = "/data/data/by.dalsano.drops/cache/wallpaper.jpg";
                        // The result of mkdirs is not checked; if the directory is missing, the
                        // failure shows up when the file is created.
                        new File("/data/data/by.dalsano.drops/cache/").mkdirs();
                        sharedBitmap = BitmapFactory.decodeFile(pictureUri.getPath());
                    } else
                    if (imageUri.startsWith("content"))
                    {
                        savedImagePath = "/data/data/by.dalsano.drops/cache/wallpaper.jpg";
                        new File("/data/data/by.dalsano.drops/cache/").mkdirs();
                        InputStream intentData = getContentResolver().openInputStream(pictureUri);
                        sharedBitmap = BitmapFactory.decodeStream(intentData);
                        intentData.close();
                    }
    
                    if (sharedBitmap != null)
                    {
                        File outFile = new File(savedImagePath);
                        FileOutputStream fileOutputStream = null;
                        // write the bytes in file
                        try
                        {
                            outFile.createNewFile();
                            fileOutputStream = new FileOutputStream(
                                outFile);
                            // Re-encoding at JPEG quality 85 makes the saved file JPEG whatever
                            // format was shared, matching the .jpg name.
                            sharedBitmap.compress(
                                Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        } catch (Exception ex)
                        {
                            // A write failure closes the file and goes to the error path below,
                            // so the preferences are cleared rather than pointed at a bad file.
                            if (fileOutputStream != null) fileOutputStream.close();
                            throw ex;
                        }
                        // The path and URI are stored only after the write succeeds; a throw above
                        // skips straight to the catch.
                        Toast.makeText(this, getText(R.string.wallpaper_changed),  Toast.LENGTH_LONG).show();
                        WallpaperPrefs.setWallpaperName(this, savedImagePath);
                        // This URI is what the engine compares against when it becomes visible, to
                        // decide whether to reload.
                        WallpaperPrefs.setWallpaperContent(this, imageUri);
                        Log.i("# Drops", "Saved preference image name: '" + savedImagePath + "'");
                    }
                } catch (Exception ex)
                {
                    // With the name cleared, loadWallpaper decodes the default image.
                    WallpaperPrefs.setWallpaperName(this, null);
                    WallpaperPrefs.setWallpaperContent(this, "");
                    Toast.makeText(this, getText(R.string.error_load_image_toast),  Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                } finally
                {
                    // Runs on both success and failure of the send path, so this activity shows no
                    // screen of its own there.
                    finish();
                }
            }
        } else
        {
            // Tells the user which entry to pick, then opens the chooser; onActivityResult closes
            // this activity when it returns.
            Toast.makeText(this, getText(R.string.choose) + " '" + getText(R.string.wallpaper_name)
             + "' " + getText(R.string.from_list), Toast.LENGTH_LONG).show();
            Intent chooserIntent = new Intent();
            chooserIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            startActivityForResult(chooserIntent, requestCode);
        }
    }// onCreate()
}// class SendActivity
