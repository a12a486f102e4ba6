/*
 * Runs a turn timer and a separate opponent countdown as sprites in a BaseScene, driven by
 * Runnables posted on one Handler. start scales the given ticks, then tickTask lowers totalTicks
 * once a second while animateTask redraws every 300 ms. The remaining count is always read as
 * totalTicks minus rand, and reaching zero sends message 8001 with playerId. showOpponent shows a
 * digit at one of three seats and lowers countdownValue once a second via countdownTask. Sprite
 * changes in the tasks run while holding the GameHost lock, and the constructor opens timer.pkg
 * before createSprites loads images from it.
 */
package game;

import android.graphics.Point;
import android.os.Handler;

import app.core.IndexedBitmapLoader;
import app.gfx.GameHost;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;

import com.ralvenex.itw.itwmj16.Mj16App;
import com.ralvenex.itw.itwmj16.R;

import java.util.Locale;

public class CountdownTimer {
    public BaseScene scene;
    public Handler handler;

    public IndexedBitmapLoader imageLoader;

    /**
     * Taken around the sprite updates in the three tasks and in start, showOpponent and
     * stopCountdown.
     */
    public final Object lock;

    public final Point centerPoint = new Point(765 ,338);
    public final Point leftPlayerPoint = new Point(49, 54);
    public final Point rightPlayerPoint = new Point(53, 34 + 16);

    public int totalTicks = 0;
    public int alertTicks = 0;
    public int ticketIndex= 0;
    public int playerId = 0;
    public float speedScale = 1.0f;
    /**
     * Offset from 0 to 9999 added to totalTicks in start; every check subtracts it again, so the
     * remaining seconds are totalTicks - rand.
     */
    public int rand = 0; //随机数计时加成

    public int countdownValue = 0;

    public TexturedSprite countdownSprite = null;
    /**
     * Indexed by direction - 1, so directions 1, 2 and 3 pick the first, second and third point;
     * showOpponent returns for any other direction.
     */
    public final Point[] countdownPositions =
            { new Point(810, 290), new Point(300, 540), new Point(140, 290) };

    /**
     * Two frames both placed at centerPoint; whether ticketIndex is odd or even picks which one is
     * shown.
     */
    public TexturedSprite[] frameSprites = new TexturedSprite[2];

    public CountdownTimer(BaseScene scene, Handler handler) {
        this.handler = handler;
        this.scene = scene;
        lock = GameHost.getLock();

        imageLoader = new IndexedBitmapLoader();
        imageLoader.setFallbackResourceId(R.drawable.empty);
        imageLoader.open2("timer.pkg");

        createSprites();
    }

    /**
     * Clears the digit under the lock, then cancels any pending countdownTask so no later tick
     * draws it again.
     */
    public void stopCountdown() {
        synchronized (lock) {
            countdownSprite.removeAllChildren();
            countdownSprite.setVisible(false);
        }
        handler.removeCallbacks(countdownTask);
    }

    /**
     * Cancels tickTask and animateTask and hides both frames; the opponent countdown sprite is
     * left as it is.
     */
    public void reset() {
        playerId = 0;
        stopTimers();

        frameSprites[0].setVisible(false);
        frameSprites[1].setVisible(false);
    }

    /**
     * All three sprites start hidden and are added with the same second argument 290; their keys
     * 70, 71 and 73 differ from the 72 given to digit sprites.
     */
    public final void createSprites() {
        frameSprites[0] = new TexturedSprite(imageLoader
                .loadBitmap("timerframe1.png"));
        frameSprites[0].setOwnsBitmap(true);
        frameSprites[0].setPosition(centerPoint);
        frameSprites[0].setAnchor(0.5f, 0.5f);
        frameSprites[0].setKey(70L);
        frameSprites[0].setVisible(false);
        scene.addChild(frameSprites[0], 290);

        frameSprites[1] = new TexturedSprite(imageLoader
                .loadBitmap("timerframe2.png"));
        frameSprites[1].setOwnsBitmap(true);
        frameSprites[1].setPosition(centerPoint);
        frameSprites[1].setAnchor(0.5f, 0.5f);
        frameSprites[1].setKey(71L);
        frameSprites[1].setVisible(false);
        scene.addChild(frameSprites[1], 290);

        countdownSprite = new TexturedSprite(imageLoader
                .loadBitmap("countdown.png"));
        countdownSprite.setOwnsBitmap(true);
        countdownSprite.setAnchor(0.5f, 0.5f);
        countdownSprite.setKey(73L);
        countdownSprite.setVisible(false);
        scene.addChild(countdownSprite, 290);

        totalTicks = 0;
        ticketIndex = 0;
    }

    public void setSpeed(float scale) {
        speedScale = scale;
    }

    /**
     * Example: num 4 with direction 2 puts the sprite at (300, 540); updateCountdown decrements
     * first, so it shows 3, then 2 and 1 a second apart, and hides on the fourth call. num 1 hides
     * at once.
     */
    public void showOpponent(int num, int direction) {
        stopCountdown();

        if (direction > 3 || direction < 1) {
            return;
        }

        countdownValue = num;
        Point pt = countdownPositions[direction - 1];
        countdownSprite.setPosition(pt);
        countdownSprite.setVisible(true);

        synchronized (lock) {
            updateCountdown();
        }
    }

    /**
     * Example with speedScale 1 and ticks 20: totalTicks becomes 20 and alertTicks 10, then rand
     * is added; 8002 is sent once when the remaining count drops to 10, and 8001 when it reaches
     * 0.
     */
    public void start(int ticks, int playerId) {
        reset();
        stopCountdown();

        rand = AppHelper.random.nextInt(10000);

        this.playerId = playerId;
        totalTicks = (int) (ticks * speedScale);

        //普通限定报警
        alertTicks = totalTicks / 2;
        if(alertTicks < 3){//报警时间小于3时不报警
            alertTicks = 0;
        }

        // With zero or negative ticks the timeout message goes out at once and no task is posted;
        // reset has already hidden the frames.
        if(ticks <= 0){
            Mj16App.sendMessage(8001, playerId, 0);
            return;
        }

        totalTicks += rand;

        // Draws the first state now instead of waiting 300 ms for animateTask's first run.
        synchronized (lock) {
            updateTimerFrame();
        }
        handler.postDelayed(tickTask, 1000);
        handler.postDelayed(animateTask, 300);
    }

    public void stopTimers() {
        handler.removeCallbacks(tickTask);
        handler.removeCallbacks(animateTask);
    }

    /**
     * While more than 9 remain it returns before ticketIndex++, so the frames only start
     * alternating in the last nine ticks.
     */
    public final void updateTimerFrame() {
        if (scene == null) {
            return;
        }

        // 普通情况报警的时钟
        if(alertTicks > 0 && alertTicks >= totalTicks-rand){ //通常时钟报警
            Mj16App.sendMessage(8002, 0, 0);
            alertTicks=0;
        }

        if (totalTicks-rand <= 0) {
            stopTimers();
            frameSprites[0].setVisible(false);
            frameSprites[1].setVisible(false);

            Mj16App.sendMessage(8001, playerId, 0);
        } else if ((totalTicks-rand) > 9) {
            return;
        } else {
            // Odd ticketIndex shows frameSprites[0] with the digit at leftPlayerPoint, even shows
            // frameSprites[1] with it at rightPlayerPoint, so the frames swap on each 300 ms call.
            frameSprites[0].setVisible(ticketIndex % 2 == 1);
            frameSprites[1].setVisible(ticketIndex % 2 == 0);

            SceneNode spr = frameSprites[ticketIndex % 2 == 1 ? 0 : 1];
            if (spr == null) {
                return;
            }

            spr.setVisible(true);
            // Drops the previous digit so only the current one stays attached; with 7 remaining,
            // timer7.png is loaded.
            spr.removeAllChildren();
            if ((totalTicks-rand) <= 9 && (totalTicks-rand) > 0) {
                int sr = (totalTicks-rand)<=9 ? (totalTicks-rand) : 9;

                TexturedSprite timerNumber = new TexturedSprite(imageLoader
                        .loadBitmap(String.format(Locale.US, "timer%d.png", sr)));
                if (ticketIndex % 2 == 1) {
                    timerNumber.setPosition(leftPlayerPoint);
                } else {
                    timerNumber.setPosition(rightPlayerPoint);
                }
                timerNumber.setOwnsBitmap(true);
                timerNumber.setAnchor(0.5f, 0.5f);
                timerNumber.setKey(72L);

                spr.addChild(timerNumber);
            }
        }

        ticketIndex++;
    }

    /**
     * Decrements before drawing, and values above 9 are clamped: a countdownValue of 15 shows
     * count9.png on each call until it falls below 10.
     */
    public final void updateCountdown() {
        countdownValue--;
        if (countdownValue <= 0) {
            countdownSprite.setVisible(false);
            handler.removeCallbacks(countdownTask);
            return;
        }

        countdownSprite.removeAllChildren();

        int num = (countdownValue) > 9 ? 9 : countdownValue;

        countdownSprite.setVisible(true);

        TexturedSprite spr = new TexturedSprite(imageLoader
                .loadBitmap(String.format(Locale.US, "count%d.png", num)));
        spr.setOwnsBitmap(true);
        spr.setAnchor(0.0f, 0.0f);
        spr.setPosition(0.0f, 0.0f);
        countdownSprite.addChild(spr);

        // Schedules the next step one second later; the chain ends only when the value reaches 0
        // or stopCountdown cancels it.
        handler.postDelayed(countdownTask, 1000);
    }

    /**
     * While offline with the game screen paused, no tick is taken, so the count freezes even
     * though tickTask keeps reposting.
     */
    public final void decrementTicks() {
        if (AppHelper.offlineMode && MahjongGameScreen.appPaused) {
            return;
        }
        totalTicks--;
    }

    /**
     * Reposts itself every second without any condition; only stopTimers removes it.
     */
    public Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            decrementTicks();

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Redraws under the lock, then reposts itself 300 ms later.
     */
    public Runnable animateTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                updateTimerFrame();
            }

            handler.postDelayed(this, 300);
        }
    };

    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                updateCountdown();
            }
        }
    };
}
