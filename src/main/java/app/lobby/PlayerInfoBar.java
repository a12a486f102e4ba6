/*
 * Draws the player's info panel: a background sprite holding name, points, a role or avatar icon
 * and a level icon, each as a child with a fixed key so a redraw replaces it rather than adding a
 * duplicate. refreshInfo reads the values from AppHelper and showInfo rebuilds the children. For
 * roles of 999 and up, the avatar comes from a static cache when it belongs to the current user,
 * otherwise an IconLoadTask fetches it and hands the bytes to showIcon. showIcon changes the
 * background's children under the lock passed in by the owning scene.
 */
package app.lobby;

import android.graphics.Color;
import android.os.AsyncTask;

import com.ralvenex.itw.itwmj16.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

import app.core.AppUtil;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.net.ServerApi;

public class PlayerInfoBar extends SceneNode {
    public final TexturedSprite background;
    /**
     * Lock supplied by the owning scene; showIcon holds it while replacing the icon child.
     */
    public final Object lock;
    /**
     * Static cache shared by all instances: the user id and image bytes last shown by showIcon.
     */
    public static long iconKey;
    public static byte[] iconBytes;

    public PlayerInfoBar(Object lock) {
        this.lock = lock;
        setPosition(0, 0);
        setAnchor(0, 0);
        setKey(2131362177L);
        background = AppHelper.textureAtlas.createSprite("infobg.png");
        background.setAnchor(0, 1);
        background.setPosition(0, 555);
        addChild(background);
        refreshInfo();
    }

    public void showIcon(byte[] imageBytes) {
        // Null or empty bytes, including a failed download, leave the current icon in place.
        if (imageBytes == null || imageBytes.length == 0) {
            return;
        }
        synchronized (lock) {
            iconKey = AppHelper.userId;
            iconBytes = imageBytes;
            background.detachChildByKey(103);
            TexturedSprite iconSprite = new TexturedSprite(AppUtil.decodeBitmap(imageBytes));
            iconSprite.setSize(48, 48);
            iconSprite.setAnchor(0, 0);
            iconSprite.setPosition(17, 16);
            iconSprite.setKey(103);
            background.addChild(iconSprite);
        }
    }

    public void refreshInfo() {
        showInfo(AppHelper.account, AppUtil.decodeLong(AppHelper.balance), AppHelper.tempNumberB);
    }

    public void showInfo(String name, long points, int role) {
        // Player name
        background.detachChildByKey(101);
        TextSprite nameLabel = new TextSprite(name);
        nameLabel.setAnchor(0, 1);
        nameLabel.setPosition(160, 53);
        nameLabel.setTextColor(Color.WHITE);
        nameLabel.setKey(101);
        nameLabel.setTextSize(28);
        nameLabel.setShadow(3, 2, 2, 0xffcccccc);
        background.addChild(nameLabel, 2);

        // Points
        background.detachChildByKey(102);
        TextSprite pointsLabel = new TextSprite(
                String.format(Locale.US, AppUtil.resources.getString(R.string.txt_playerinfopoint), points));
        pointsLabel.setAnchor(1, 1);
        pointsLabel.setPosition(580, 53);
        pointsLabel.setTextColor(Color.WHITE);
        pointsLabel.setKey(102);
        pointsLabel.setTextSize(28);
        pointsLabel.setShadow(3, 2, 2, 0xffcccccc);
        background.addChild(pointsLabel, 2);

        // Role icon or player avatar
        background.detachChildByKey(103);
        SceneNode roleIcon;
        // Roles from 1 to maxRoleId use the atlas sprite r<role>icons.png, e.g. role 3 loads
        // r3icons.png; any other role gets the launcher icon.
        if (role < 1 || role > AppHelper.maxRoleId) {
            roleIcon = new TexturedSprite(AppUtil.loadRawBitmap(R.mipmap.ic_launcher));
            roleIcon.setAnchor(0, 0);
            // Scaling by 48 / width makes the icon 48 wide; e.g. a 96-wide image gets scale 0.5.
            roleIcon.setScale(48.0f / roleIcon.getWidth());
            roleIcon.setPosition(6, 5);
            roleIcon.setKey(103);
            background.addChild(roleIcon);
            // The launcher icon stays as a placeholder until showIcon replaces key 103 with the
            // avatar.
            if (role >= 999) {
                // Load icon, reusing the cached one for the same player
                if (iconKey == AppHelper.userId && iconBytes != null) {
                    showIcon(iconBytes);
                } else {
                    IconLoadTask task = new IconLoadTask(this, AppHelper.userId);
                    task.execute();
                }
            }
        } else {
            roleIcon = AppHelper.textureAtlas.createSprite(String.format(Locale.US, "r%dicons.png", role));
            roleIcon.setAnchor(0, 0);
            roleIcon.setScale(48.0f / roleIcon.getWidth());
            roleIcon.setPosition(9, 8);
            roleIcon.setKey(103);
            background.addChild(roleIcon);
        }

        // Level
        if (AppHelper.migrateOldPreferences >= 0 && AppHelper.migrateOldPreferences < 21) {
            // Level icons exist only for values 0 to 20; outside that range an earlier level icon
            // is left as it was.
            background.detachChildByKey(104);
            SceneNode levelIcon = AppHelper.textureAtlas.createSprite(String.format(Locale.US, "level%d.png", AppHelper.migrateOldPreferences));
            levelIcon.setAnchor(0, 0);
            // Each axis is scaled separately to fit a fixed 38x52 box.
            levelIcon.setScale(38.0f / levelIcon.getWidth(), 52.0f / levelIcon.getHeight());
            levelIcon.setPosition(85, 24);
            levelIcon.setKey(104);
            background.addChild(levelIcon);
        }
    }

    public static class IconLoadTask extends AsyncTask<Void, Void, byte[]> {
        /**
         * Weak reference so a pending download does not keep the bar alive; onPostExecute drops
         * the result if the bar is gone.
         */
        public final WeakReference viewRef;
        public final long playerId;

        public IconLoadTask(PlayerInfoBar view, long playerId) {
            this.viewRef = new WeakReference(view);
            this.playerId = playerId;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            // Download errors are logged and turned into null, which showIcon ignores.
            try {
                return ServerApi.downloadData(playerId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            PlayerInfoBar bar = (PlayerInfoBar) viewRef.get();
            if (bar == null) {
                return;
            }
            bar.showIcon(result);
        }
    }
}
