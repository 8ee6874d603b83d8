/*
 * Reads and writes wallpaper settings in the private SharedPreferences file "DropsWallpaper" under
 * the keys for content, name and sensitivity. Each method opens the file itself. Each setter
 * writes with commit, so the value is stored before the method returns.
 */
package by.dalsano.drops.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class for access to all preferences of wallpaper
 */

public final class WallpaperPrefs {

    public static String getWallpaperContent(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DropsWallpaper", Context.MODE_PRIVATE);
        // Returns an empty string when no content has been saved yet.
        return sharedPreferences.getString("WALLPAPER_CONTENT", "");
    }

    public static void setSensitivity(Context context, int sens) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DropsWallpaper", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SENS_KEY", sens);
        // commit writes synchronously on the calling thread and returns a success flag that this
        // method does not pass on.
        editor.commit();
    }

    public static void setWallpaperName(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences("DropsWallpaper", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("WALLPAPER_NAME", name);
        editor.commit();
    }

    public static int getSensitivity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DropsWallpaper", Context.MODE_PRIVATE);
        // Falls back to 10 when nothing is stored, the same default TiltSensor starts with for its
        // divisor.
        return sharedPreferences.getInt("SENS_KEY", 10);
    }

    public static void setWallpaperContent(Context context, String content) {
        SharedPreferences pref = context.getSharedPreferences("DropsWallpaper", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("WALLPAPER_CONTENT", content);
        editor.commit();
    }

}
