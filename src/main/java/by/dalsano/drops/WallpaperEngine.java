/*
 * Live wallpaper engine that draws the shared background bitmap, shifted by the tilt sensor, about
 * every 40 ms while visible. drawFrame draws once and, while visible, reposts itself through
 * DrawRunnable on the service's handler. The loop is started by onSurfaceChanged, onOffsetsChanged
 * or onVisibilityChanged. It stops when the wallpaper becomes invisible, the surface is destroyed
 * or the engine is destroyed. Surface changes, and a changed stored content URI, call resize,
 * which reloads the bitmap through the service.
 */
package by.dalsano.drops;

import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import by.dalsano.drops.util.WallpaperPrefs;

final class WallpaperEngine extends WallpaperService.Engine
{

    /**
     * Current wallpaper. Needed for internal code using, especially to get context.
     */
    final DropsWallpaper wallpaper;

    private final Paint bitmapPaint = new Paint();
    private final Paint filterPaint = new Paint();

    /** Touch x coordinate (stub) */
    private float touchX = -1;
    /** Touch y coordinate (stub) */
    private float touchY = -1;

    /** Horizontal pixel offset of the home screen */
    private int pixelOffset;

    /** Define current visible state of this wallpaper */
    private boolean visible;

    /**
     * Sets only anti-aliasing and clears nothing; drawFrame uses this filter, not drawFilter.
     */
    private final PaintFlagsDrawFilter flagsFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);

    /**
     * A single instance, so removeCallbacks can cancel exactly the pending redraw.
     */
    private final Runnable drawRunnable = new DrawRunnable(this);

    /** Anti-alias and filter-bitmap draw filter */
    private DrawFilter drawFilter;

    private int surfaceWidth, surfaceHeight;

    WallpaperEngine(DropsWallpaper wallpaper)
    {
        // Engine is an inner class of WallpaperService, so its constructor must be called on the
        // enclosing service instance.
        wallpaper.super();
        this.wallpaper = wallpaper;
        bitmapPaint.setAntiAlias(true);
        filterPaint.setAntiAlias(true);
        filterPaint.setFilterBitmap(true);
        drawFilter = new PaintFlagsDrawFilter(0, 
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        
    }


    private void resize(int pWidth, int pHeight)
    {
        // The pan goes back to the left edge until the launcher reports a new offset.
        pixelOffset = 0;

        surfaceWidth = pWidth;
        surfaceHeight = pHeight;
        wallpaper.decodeOptions.inDither = true;
        wallpaper.decodeOptions.inScaled = false;
        // Reloads the shared bitmap using the service's stored screen size; the surface size kept
        // here is only used by later resize calls.
        wallpaper.loadWallpaper();
    }// resize()

    final void drawFrame()
    {
        Canvas c = null;
        final SurfaceHolder holder = getSurfaceHolder();
        try
        {
            // lockCanvas can return null when the surface is not ready; the frame is then skipped,
            // but the next one is still scheduled.
            c = holder.lockCanvas();
            if (c != null)
            {
                // shift the background by the tilt offsets
                float xOffset = wallpaper.offsetSensor.getTiltX();
                float yOffset = wallpaper.offsetSensor.getTiltY() * -1;
                float xzoom = 50.0f;
                float yzoom = 50.0f;
                // Each tilt unit moves the image 50 px around a -50 px base: tilt (0, 0) gives
                // translate(-50, -50), tiltX 1 gives x 0, and tiltY 1 (negated to -1) gives y
                // -100.
                c.translate(0 - xzoom + xOffset*xzoom, 0 - yzoom + yOffset*yzoom);
                // The image is then enlarged by 10% about the translated origin.
                c.scale(1.1f, 1.1f);
                Log.i( "# Drops", "xOffset=["+xOffset+"] " + "yOffset=["+yOffset+"]");
                c.setDrawFilter(flagsFilter);
                c.drawBitmap(DropsWallpaper.bitmap, pixelOffset, 0, null);
            }
        } finally
        {
            // Being in finally, the unlock releases a locked canvas even if drawing throws.
            if (c != null) holder.unlockCanvasAndPost(c);
        }
        // Removing before posting leaves at most one pending redraw, even when offset or surface
        // callbacks also call drawFrame.
        wallpaper.handler.removeCallbacks(drawRunnable);
        // A 40 ms delay gives about 25 frames per second.
        if (visible) wallpaper.handler.postDelayed(drawRunnable, 
                                                   40L);
    }// drawFrame()
    

    @Override
    public final void onCreate(SurfaceHolder surfaceHolder)
    {
        super.onCreate(surfaceHolder);
        // With touch events off, onTouchEvent is not delivered, so touchX and touchY stay at -1.
        setTouchEventsEnabled(false);
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        wallpaper.handler.removeCallbacks(drawRunnable);
    }

    @Override
    public final void onOffsetsChanged(float pXOffset, float pYOffset, 
        float pXOffsetStep, float pYOffsetStep, int pXPixelOffset, int pYPixelOffset)
    {
        // Called as the home screen scrolls; the new pixel offset takes effect in the immediate
        // redraw.
        pixelOffset = pXPixelOffset;
        drawFrame();
    }

    @Override
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        super.onSurfaceChanged(holder, format, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // Passes the current display orientation to the sensor before the bitmap is reloaded.
        if (wallpaper.offsetSensor != null)
            wallpaper.offsetSensor.setRotation(wallpaper.display.getOrientation());
        resize(width, height);
        drawFrame();
    }


    @Override
    public final void onSurfaceCreated(SurfaceHolder holder)
    {
        super.onSurfaceCreated(holder);
    }


    @Override
    public final void onSurfaceDestroyed(SurfaceHolder holder)
    {
        super.onSurfaceDestroyed(holder);
        // Clearing visible stops drawFrame from rescheduling itself.
        visible = false;
        wallpaper.handler.removeCallbacks(drawRunnable);
    }

    @Override
    public final void onTouchEvent(MotionEvent event)
    {
        // Only a move keeps the coordinates; every other action resets them to -1.
        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            touchX = event.getX();
            touchY = event.getY();
        } else
        {
            touchX = -1;
            touchY = -1;
        }
        super.onTouchEvent(event);
    }

    @Override
    public final void onVisibilityChanged(boolean pVisible)
    {
        visible = pVisible;
        Log.i("# Drops", "onVisibilityChanged isVisible = " + visible);
        if (visible)
        {
            // check if settings are changed since last load
            String pName = WallpaperPrefs.getWallpaperContent(
                wallpaper.getApplicationContext());
            // Reloads only when the stored content URI differs from the one loadWallpaper last
            // read, e.g. after SendActivity saved a new image or the reset cleared it.
            if (!wallpaper.imagePath.equals(pName)) resize(surfaceWidth, surfaceHeight);
            wallpaper.offsetSensor.resume();
            drawFrame();
        } else
        {
            wallpaper.offsetSensor.pause();
            // The sensor is paused and the pending redraw cancelled, so nothing draws while the
            // wallpaper is hidden.
            wallpaper.handler.removeCallbacks(drawRunnable);
        }
    }

}// WallpaperEngine
