/*
 * Keeps a wallpaper background, a clock text and a battery image inside a BaseScene, loading every
 * image by name from the wallpaper.pkg package through an IndexedBitmapLoader. The constructor
 * opens the package and schedules tickTask, which refreshes the clock under the shared GameHost
 * lock and reposts itself every 5 seconds until release() removes it. reset() swaps in a random
 * wallpaper and creates the clock sprite the first time, handleEvent() replaces the battery image,
 * and pause() drops only the wallpaper. Once release() sets scene to null, pause, handleEvent,
 * updateClock and reset all return early.
 */
package game;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;

import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.gfx.GameHost;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;

import com.ralvenex.itw.itwmj16.R;

import java.util.Calendar;
import java.util.Locale;

public class LiveWallpaperScene
{
    /**
     * Keys tag sprites so they can be found or removed later: CLOCK_KEY is looked up with
     * findChildByKey and SKIN_SPRITE_KEY is cleared with removeByTag, while the battery sprite
     * uses the literal 2.
     */
    private static final long CLOCK_KEY = 3;
    private static final int CLOCK_ZORDER = 300;
    private static final long SKIN_SPRITE_KEY = 1;
    private static final int SKIN_SPRITE_ZORDER = 1;

    public BaseScene scene;
    public final Object lock;
    public Handler handler;
    public int wallpaperIndex;
    public final Point batteryPos = new Point(854, 14);
    public int switchCount;
    public int wallpaperCount;
    public IndexedBitmapLoader wallpaperLoader;

    public final Runnable tickTask = new Runnable()
    {
        // The repost happens outside the lock and after updateClock, so the next tick is scheduled
        // even when scene is null and the update does nothing; only removeCallbacks in release()
        // ends the cycle.
        public void run()
        {
            synchronized (LiveWallpaperScene.this.lock) {
                LiveWallpaperScene.this.updateClock();
            }

            LiveWallpaperScene.this.handler.postDelayed(this, 5000L);
        }
    };

    public LiveWallpaperScene(BaseScene scene, Handler handler)
    {
        this.wallpaperIndex = 0;
        this.scene = scene;
        this.lock = GameHost.getLock();
        this.handler = handler;
        this.wallpaperCount = 10;
        this.switchCount = 0;
        this.wallpaperLoader = new IndexedBitmapLoader();
        this.wallpaperLoader.setFallbackResourceId(R.drawable.empty);
        this.wallpaperLoader.open2("wallpaper.pkg");
        // The first tick fires 5 s after construction; until then the clock shows the time written
        // when reset() creates it.
        this.handler.postDelayed(this.tickTask, 5000L);
    }

    public void pause()
    {
        if (this.scene == null) {
            return;
        }

        this.scene.removeByTag(SKIN_SPRITE_KEY);
    }

    public void release()
    {
        // With scene null, later calls become no-ops, and removeCallbacks drops the pending tick
        // so it cannot post itself again.
        this.scene = null;
        this.handler.removeCallbacks(this.tickTask);
    }

    public void handleEvent(int level, int scale)
    {
        if (this.scene == null) {
            return;
        }

        // Removing key 2 first makes repeated events replace the battery image instead of stacking
        // copies; for example level 3 loads "battery3.png" from the package.
        this.scene.removeByTag(2L);
        String resourceName = String.format(Locale.US, "battery%d.png", level);
        TexturedSprite batteryDecoration = new TexturedSprite(this.wallpaperLoader.loadBitmap(resourceName));
        batteryDecoration.setAnchor(0.5F, 0.5F);
        batteryDecoration.setPosition(this.batteryPos);
        batteryDecoration.setKey(2L);
        batteryDecoration.setOwnsBitmap(true);
        this.scene.addChild(batteryDecoration, 252);
    }

    public final void updateClock()
    {
        if (this.scene == null) {
            return;
        }

        // The clock exists only after reset() has run with a scene, so before that this lookup
        // returns null and nothing changes.
        TextSprite clockText = (TextSprite)this.scene.findChildByKey(3L);
        if (clockText != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            clockText.setText(AppUtil.formatDateWith(calendar, "%H:%M"));
        }
    }

    public void reset()
    {
        // Every call except the second one picks a new wallpaper.
        if ((this.scene != null) && (this.switchCount++ != 1))
        {
            // The old wallpaper is removed before the new one is added, so only the latest sits
            // under SKIN_SPRITE_KEY.
            this.scene.removeByTag(SKIN_SPRITE_KEY);
            // nextInt(10) gives 0 to 9, and the +1 with %02d yields "wallpaper01.jpg" to
            // "wallpaper10.jpg"; index 4 loads "wallpaper05.jpg".
            this.wallpaperIndex = AppHelper.random.nextInt(this.wallpaperCount);
            String s = String.format(Locale.US, "wallpaper%02d.jpg", new Object[] { Integer.valueOf(this.wallpaperIndex + 1) });
            TexturedSprite wallpaperSprite = new TexturedSprite(this.wallpaperLoader.loadBitmap(s));
            wallpaperSprite.setOwnsBitmap(true);
            wallpaperSprite.setPosition(0.0F, 0.0F);
            wallpaperSprite.setAnchor(0.0F, 0.0F);
            // Stretches the bitmap to 960x640 from its top-left corner; a 480x320 bitmap gets
            // factors 2.0 and 2.0.
            wallpaperSprite.setScaleAndPivot(960.0F / wallpaperSprite.getWidth(), 640.0F / wallpaperSprite.getHeight(), 0.0F, 0.0F);
            wallpaperSprite.setKey(SKIN_SPRITE_KEY);
            this.scene.addChild(wallpaperSprite, SKIN_SPRITE_ZORDER);
            TextSprite clockText = (TextSprite)this.scene.findChildByKey(CLOCK_KEY);
            // The clock is built once and then reused by later resets and by updateClock; anchor
            // (1, 0) puts its right edge at x=927.
            if (clockText == null) {
                TextSprite clockSprite = new TextSprite();
                final float CLOCK_X = 927.0F;
                final float CLOCK_Y = 2.0F;
                clockSprite.setPosition(CLOCK_X, CLOCK_Y);
                clockSprite.setTextColor(Color.BLACK);
                clockSprite.setKey(CLOCK_KEY);
                clockSprite.setTextSize(21.0F);
                clockSprite.setOutline(0.05F, -12303292);
                clockSprite.setAnchor(1.0F, 0.0F);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                clockSprite.setText(AppUtil.formatDateWith(calendar, "%H:%M"));
                this.scene.addChild(clockSprite, CLOCK_ZORDER);
            }
        }
    }
}
