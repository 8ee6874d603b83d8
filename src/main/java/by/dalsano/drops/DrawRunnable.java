/*
 * Runnable posted on the wallpaper's handler, so each delayed tick draws one engine frame.
 */
package by.dalsano.drops;

final class DrawRunnable implements Runnable
{

    final WallpaperEngine engine;

    DrawRunnable(WallpaperEngine engine)
    {
        this.engine = engine;
    }

    @Override
    public final void run() 
    {
        engine.drawFrame();
    }

}
