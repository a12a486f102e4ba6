/*
 * Builds and drives two touch-and-key menus for a mahjong table scene: a row of action buttons
 * picked from a bit mask, and a panel of meld choices, each with a cancel button. showOptions and
 * showChoices build the sprites, fill the shared buttons list and set mode; onKeyPressed and
 * onTouch then route input to those buttons. A confirmed choice goes out through sendAction or
 * sendMeldChoice, which post a message via Mj16App and then tear the menu down with the matching
 * hide method. The selection index, mode and buttons list are shared by both menus, so only one
 * menu is active at a time.
 */
package game;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;

import com.ralvenex.itw.itwmj16.Mj16App;
import com.ralvenex.itw.itwmj16.R;

import app.ads.AdSizeHolder;
import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.gfx.Button2;
import app.gfx.GameHost;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class CoinScene {

    /**
     * Holds up to three sequences of three tiles, or up to four single tiles when useSequences is
     * false; filled by showChoices and read back by index in sendMeldChoice.
     */
    public int[] meldTiles = new int[9];
    /**
     * Number of choice buttons in the meld panel; capped at 3 when useSequences is true.
     */
    public int meldCount = 0;
    /**
     * True when the panel offers sequences (three tiles per choice), false when each choice is a
     * single tile shown three times.
     */
    public boolean useSequences = false;

    // 吃/杠选择面板与动作菜单的位置
    public final Point panelPosition = new Point(900, 206);
    public final Point actionPosition = new Point(853, 231);

    public final int buttonSpacing = 56;
    public final int buttonHeight = 52;
    public final int rowOffset = 80;
    public final int gapSize = 10;
    /**
     * frameOffset, gapSize and baseX together give the meld panel width in createPanelFrame.
     */
    public final int frameOffset = 151;
    public final int baseX = 58;

    /**
     * Scale applied to the pressed variant of a meld button so that it looks pushed in.
     */
    public final float pressedScale = 0.95f;
    /**
     * Offsets of the three tile images inside a meld button, relative to the button's top-left
     * corner; the gang layout drops the middle tile lower.
     */
    public final Point[] gangTileOffsets = { new Point(8, 28), new Point(55, 50), new Point(102, 28) };
    public final Point[] eatTileOffsets = { new Point(8, 27), new Point(55, 27), new Point(102, 27) };

    /**
     * Shared scene lock from GameHost; both hide methods take it while they change scene children.
     */
    public final Object lock;
    public BaseScene scene;
    public Handler handler;

    /**
     * Buttons of the active menu in navigation order; the index in this list is what selectedIndex
     * points at.
     */
    public ArrayList buttons = new ArrayList();
    /**
     * Index into buttons of the keyboard-highlighted entry, or -1 when nothing has been
     * highlighted yet.
     */
    public int selectedIndex = -1;
    /**
     * 0 means no menu is open, 1 the action menu from showOptions, and 2 the meld panel from
     * showChoices; onKeyPressed uses it to pick the send method and the cursor origin.
     */
    public int mode = 0;

    /**
     * Size of the last meld panel, kept so that onKeyPressed can turn a button's panel-local
     * position into a scene position for the cursor.
     */
    public float panelWidth = 0, panelHeight = 0;

    public IndexedBitmapLoader actionPack;
    public IndexedBitmapLoader selectPack;

    /**
     * Opens both bitmap packs once; later loadBitmap calls fall back to R.drawable.empty when an
     * entry is missing.
     */
    public CoinScene(BaseScene scene, Handler handler) {
        this.scene = scene;
        this.handler = handler;
        this.lock = GameHost.getLock();

        // action pack
        IndexedBitmapLoader lib = new IndexedBitmapLoader();
        lib.setFallbackResourceId(R.drawable.empty);
        int nid = AppUtil.networkType;
        // Any network type outside 0..2 falls back to pack 0, so the name is always misc0, misc1
        // or misc2.
        if (nid < 0 || nid > 2) nid = 0;
        String path = String.format(Locale.US, "misc%d.pkg", nid);
        lib.open2(path);
        this.actionPack = lib;

        // select pack
        lib = new IndexedBitmapLoader();
        lib.setFallbackResourceId(R.drawable.empty);
        path = String.format(Locale.US, "select.pkg");
        lib.open2(path);
        this.selectPack = lib;
    }

    /**
     * Returns an empty panel node with left and right caps and a tiled middle, and writes the
     * computed width into the holder so that the caller gets the same number. Example: meldCount 2
     * gives 2*151 + 4*10 + 58 = 400 pixels, with a fixed height of 150.
     */
    public final SceneNode createPanelFrame(int meldCount, AdSizeHolder panelWidth) {
        int x = 0, y = 0;
        int p = AppUtil.networkType;

        panelWidth.value = meldCount * frameOffset + (meldCount + 2) * gapSize + baseX;

        SceneNode frame = new SceneNode();
        frame.setSize(panelWidth.value, 150);

        // 左 frame
        String path = String.format(Locale.US, "select_framea%d.png", p);
        Bitmap bitmap = selectPack.loadBitmap(path);
        TexturedSprite match = new TexturedSprite(bitmap);
        match.setAnchor(0, 0);
        match.setPosition(x, y);
        frame.addChild(match);

        // 右 frame
        path = String.format(Locale.US, "select_framec.png");
        bitmap = selectPack.loadBitmap(path);
        TexturedSprite match1 = new TexturedSprite(bitmap);
        match1.setAnchor(1, 0);
        // The right cap is anchored at its right edge, so placing it at the panel width puts it
        // flush with the panel's right side whatever its bitmap width.
        match1.setPosition(panelWidth.value, y);
        frame.addChild(match1);

        // 中间填充：整块平铺，最后剩余部分按宽度裁切
        int wr = (int) (panelWidth.value - (match.getWidth() + match1.getWidth()));
        float x1 = match.getWidth();
        // At least one full middle piece is always placed, and then pieces are added until less
        // than one piece of width is left. Example: with 100 pixels left and a 40-pixel piece, two
        // full pieces use 80, and a 20-pixel clipped piece fills the rest.
        while (true) {
            path = String.format(Locale.US, "select_frameb.png");
            bitmap = selectPack.loadBitmap(path);
            match = new TexturedSprite(bitmap);
            match.setAnchor(0, 0);
            match.setPosition(x1 + x, 0 + y);
            frame.addChild(match);

            x1 = x1 + match.getWidth();
            float ww = match.getWidth();
            float hh = match.getHeight();
            wr = (int) (wr - ww);

            if (wr >= ww) {
                continue;
            }

            // The remainder is drawn as a piece cut by the source Rect to exactly wr pixels wide,
            // so that the strip ends where the right cap begins.
            if (wr > 0) {
                path = String.format(Locale.US, "select_frameb.png");
                bitmap = selectPack.loadBitmap(path);
                match = new TexturedSprite(bitmap, new Rect(0, 0, wr, (int) hh));
                match.setAnchor(0, 0);
                match.setPosition(x1 + x, 0 + y);
                frame.addChild(match);
            }
            break;
        }

        return frame;
    }

    /**
     * Resets the shared selection state and list first, then under the lock hides the cursor and
     * the action root keyed 870 before removing it by tag.
     */
    public void hideActionMenu() {
        selectedIndex = -1;
        mode = 0;
        buttons.clear();

        synchronized (lock) {
            // 9004 为按键选择光标
            SceneNode match = (TexturedSprite) scene.findChildByKey(9004L);
            if (match != null) {
                match.setVisible(false);
            }

            match = (TexturedSprite) scene.findChildByKey(870L);
            if (match != null) {
                match.setVisible(false);
            }
            scene.removeByTag(870L);
        }
    }

    /**
     * Same as hideActionMenu, but for the meld panel keyed 860 that showChoices creates.
     */
    public void hideMeldMenu() {
        selectedIndex = -1;
        mode = 0;
        buttons.clear();

        synchronized (lock) {
            SceneNode match = (TexturedSprite) scene.findChildByKey(9004L);
            if (match != null) {
                match.setVisible(false);
            }

            match = scene.findChildByKey(860L);
            if (match != null) {
                match.setVisible(false);
            }
            scene.removeByTag(860L);
        }
    }

    // 按键切换选中按钮与确认
    public boolean onKeyPressed(int keyCode) {
        // With no open menu or an empty list there is nothing to move through, so the key is left
        // for other handlers.
        int size = buttons.size();
        if (mode == 0 || size == 0) {
            return false;
        }

        switch (keyCode) {
            // D and DPAD_RIGHT move right and wrap from the last button to the first; from -1 the
            // first press lands on index 0.
            case KeyEvent.KEYCODE_D:
                if (selectedIndex < (size - 1)) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }
                break;

            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // A and DPAD_LEFT move left and wrap; from -1 (nothing highlighted) the first
                // press lands on the last button, which is the cancel button in both menus.
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    selectedIndex = size - 1;
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (selectedIndex < (size - 1)) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }
                break;

            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Confirm does nothing until a button has been highlighted with the arrow keys.
                if (selectedIndex == -1) {
                    return false;
                }
                SceneNode match = (TexturedSprite) scene.findChildByKey(9004L);
                if (match != null) {
                    match.setVisible(false);
                }
                // Sends the highlighted button's key through the send method for the current mode;
                // both send methods also clear the list and hide the menu.
                if (selectedIndex > -1 && selectedIndex < size) {
                    Button2 button = (Button2) buttons.get(selectedIndex);
                    switch (mode) {
                        case 1:
                            sendAction(button.getKeyInt());
                            break;
                        case 2:
                            sendMeldChoice(button.getKeyInt());
                            break;
                    }
                }

                // Reset again here because the bounds check above may have skipped the send.
                selectedIndex = -1;
                mode = 0;
                return true;

            default:
                return false;
        }

        // After a move, the cursor keyed 9004 is placed over the new button; if no cursor node
        // exists, the key still changes the index but reports false.
        if (selectedIndex > -1 && selectedIndex < size) {
            SceneNode match = (TexturedSprite) scene.findChildByKey(9004L);
            if (match != null) {
                Button2 button = (Button2) buttons.get(selectedIndex);
                PointF p = new PointF();
                p.set(button.getPosition());
                switch (mode) {
                    case 1:
                        p.offset(actionPosition.x, actionPosition.y);
                        break;
                    case 2:
                        // The panel is anchored at its right edge and vertical centre on
                        // panelPosition, so its local origin is panelPosition minus the full width
                        // and half the height. Example: width 400 and height 150 give an origin of
                        // (500, 131).
                        p.offset(panelPosition.x - panelWidth, panelPosition.y - panelHeight / 2);
                        break;
                }
                match.setPosition(p);
                match.setVisible(true);
                AppHelper.playSound();
                return true;
            }
        }

        return false;
    }

    /**
     * Builds one face of a meld button: an eat or gang backdrop with three tile images from
     * select_NN.png on top; tiles must hold at least three entries.
     */
    public final TexturedSprite createMeldButton(boolean eatNotGang, boolean selected, int[] tiles) {
        TexturedSprite sprite;

        // buttons
        if (eatNotGang) {
            Bitmap bitmap = selectPack.loadBitmap("select_eatbutton.png");
            sprite = new TexturedSprite(bitmap);

            // Only the pressed face is shrunk; showChoices builds both faces and gives them to one
            // Button2.
            if (selected) {
                sprite.setScale(pressedScale);
            }

            for (int tileIndex = 0; tileIndex < 3; tileIndex++) {
                String path = String.format(Locale.US, "select_%02d.png", tiles[tileIndex]);
                Bitmap bm = selectPack.loadBitmap(path);
                TexturedSprite tile = new TexturedSprite(bm);

                Point offset = eatTileOffsets[tileIndex];
                tile.setPosition(offset.x, offset.y);
                tile.setAnchor(0, 0);
                sprite.addChild(tile);
            }
        } else {
            Bitmap bitmap = selectPack.loadBitmap("select_gangbutton.png");
            sprite = new TexturedSprite(bitmap);

            if (selected) {
                sprite.setScale(pressedScale);
            }

            for (int tileIndex = 0; tileIndex < 3; tileIndex++) {
                String path = String.format(Locale.US, "select_%02d.png", tiles[tileIndex]);
                Bitmap bm = selectPack.loadBitmap(path);
                TexturedSprite tile = new TexturedSprite(bm);

                Point offset = gangTileOffsets[tileIndex];
                tile.setPosition(offset.x, offset.y);
                tile.setAnchor(0, 0);
                sprite.addChild(tile);
            }
        }

        return sprite;
    }

    // events 位掩码：0x20 自摸、0x10 胡、8 听、4 杠、2 碰、1 吃；取消按钮总会加入
    public void showOptions(int events) {
        // The button keys copy the event bits (32, 16, 8, 4, 2, 1, and 0 for cancel), so
        // sendAction passes on exactly the bit of the chosen action.
        buttons.clear();

        Button2 button;

        // Seven slots fit all six event bits plus cancel; buttons fill from index 0 in the order
        // zhimo, hu, listen, gang, pon, eat.
        Button2[] showButtons = { null, null, null, null, null, null, null };
        int i = 0;

        if ((events & 0x20) > 0) {
            Bitmap normal = actionPack.loadBitmap("action_zhimo.png");
            TexturedSprite sprite0 = new TexturedSprite(normal);

            Bitmap over = actionPack.loadBitmap("action_zhimoo.png");
            TexturedSprite sprite1 = new TexturedSprite(over);

            button = new Button2(sprite0, sprite1);
            button.setKey(32L);
            button.setListener(new Button2.ButtonListener() {
                @Override
                public void onClick(final Button2 button) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendAction(button.getKeyInt());
                        }
                    });
                }
            });

            showButtons[i] = button;
            buttons.add(button);
            i++;
        }

        if ((events & 0x10) > 0) {
            Bitmap normal = actionPack.loadBitmap("action_hu.png");
            TexturedSprite sprite0 = new TexturedSprite(normal);

            Bitmap over = actionPack.loadBitmap("action_huo.png");
            TexturedSprite sprite1 = new TexturedSprite(over);

            button = new Button2(sprite0, sprite1);
            button.setKey(16L);
            button.setListener(new Button2.ButtonListener() {
                @Override
                public void onClick(final Button2 button) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendAction(button.getKeyInt());
                        }
                    });
                }
            });

            showButtons[i] = button;
            buttons.add(button);
            i++;
        }

        if ((events & 8) > 0) {
            Bitmap normal = actionPack.loadBitmap("action_listen.png");
            TexturedSprite sprite0 = new TexturedSprite(normal);

            Bitmap over = actionPack.loadBitmap("action_listeno.png");
            TexturedSprite sprite1 = new TexturedSprite(over);

            button = new Button2(sprite0, sprite1);
            button.setKey(8L);
            button.setListener(new Button2.ButtonListener() {
                @Override
                public void onClick(final Button2 button) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendAction(button.getKeyInt());
                        }
                    });
                }
            });

            showButtons[i] = button;
            buttons.add(button);
            i++;
        }

        if ((events & 4) > 0) {
            Bitmap normal = actionPack.loadBitmap("action_gang.png");
            TexturedSprite sprite0 = new TexturedSprite(normal);

            Bitmap over = actionPack.loadBitmap("action_gango.png");
            TexturedSprite sprite1 = new TexturedSprite(over);

            button = new Button2(sprite0, sprite1);
            button.setKey(4L);
            button.setListener(new Button2.ButtonListener() {
                @Override
                public void onClick(final Button2 button) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendAction(button.getKeyInt());
                        }
                    });
                }
            });

            showButtons[i] = button;
            buttons.add(button);
            i++;
        }

        if ((events & 2) > 0) {
            Bitmap normal = actionPack.loadBitmap("action_pon.png");
            TexturedSprite sprite0 = new TexturedSprite(normal);

            Bitmap over = actionPack.loadBitmap("action_pono.png");
            TexturedSprite sprite1 = new TexturedSprite(over);

            button = new Button2(sprite0, sprite1);
            button.setKey(2L);
            button.setListener(new Button2.ButtonListener() {
                @Override
                public void onClick(final Button2 button) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendAction(button.getKeyInt());
                        }
                    });
                }
            });

            showButtons[i] = button;
            buttons.add(button);
            i++;
        }

        if ((events & 1) > 0) {
            Bitmap normal = actionPack.loadBitmap("action_eat.png");
            TexturedSprite sprite0 = new TexturedSprite(normal);

            Bitmap over = actionPack.loadBitmap("action_eato.png");
            TexturedSprite sprite1 = new TexturedSprite(over);

            button = new Button2(sprite0, sprite1);
            button.setKey(1L);
            button.setListener(new Button2.ButtonListener() {
                @Override
                public void onClick(final Button2 button) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendAction(button.getKeyInt());
                        }
                    });
                }
            });

            showButtons[i] = button;
            buttons.add(button);
            i++;
        }

        // The cancel button is added whatever the mask is, so even an events value of 0 shows a
        // one-button menu.
        Bitmap normal = actionPack.loadBitmap("action_cancel.png");
        TexturedSprite sprite0 = new TexturedSprite(normal);

        Bitmap over = actionPack.loadBitmap("action_cancelo.png");
        TexturedSprite sprite1 = new TexturedSprite(over);

        button = new Button2(sprite0, sprite1);
        button.setKey(0L);
        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(final Button2 button) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendAction(button.getKeyInt());
                    }
                });
            }
        });

        showButtons[i] = button;
        buttons.add(button);
        i++;

        // Every slot is spaced by the cancel button's width, so all action images are assumed to
        // be that wide.
        float fullWidth = button.getWidth();
        // An empty bitmap acts as an invisible root keyed 870, anchored at its left edge and
        // vertical centre, so hideActionMenu can find and remove the whole menu in one step.
        TexturedSprite root = new TexturedSprite(AppUtil.loadRawBitmap(R.drawable.empty));
        root.setKey(870L);
        root.setAnchor(0f, 0.5f);
        root.setOwnsBitmap(true);

        root.setPosition(actionPosition);
        scene.addChild(root, 300);

        // Mode is set before the buttons are attached, so key input can reach the list while it is
        // still being laid out.
        mode = 1;

        float x = 0;
        int spacing = 10;

        // 从最后一个（取消）按钮开始向左排列
        for (i--; i >= 0; i--) {
            button = showButtons[i];
            if (button != null) {
                button.setPosition(x, 0);
                showButtons[i].setAnchor(0.5f, 0.5f);
                root.addChild(showButtons[i]);

                // Each earlier button goes one slot further left, so cancel sits at x 0 and the
                // first button in the mask order is leftmost.
                x = x - (spacing + fullWidth);
            }
        }

        // After n buttons x equals -n*(spacing+fullWidth), so the frame spans n+1 slots. Example:
        // 3 buttons 80 wide give x = -270 and frameWidth = 360.
        float frameWidth = -(x - (spacing + fullWidth));

        Bitmap frameBitmap = actionPack.loadBitmap("frame.png");
        TexturedSprite frameSprite = new TexturedSprite(frameBitmap);
        frameSprite.setAnchor(0.5f, 0.5f);
        frameSprite.applyAlpha(168, false);
        frameSprite.setOwnsBitmap(true);

        frameSprite.setScaleAndPivot(frameWidth / frameSprite.getWidth(), 1, 0.5f, 0.5f);
        // The frame is scaled only horizontally to the frame width and centred half a slot right
        // of the row's midpoint. In the 3-button example its centre is at -180 + 90 = -90,
        // spanning -270 to 90, and it is added with -1 unlike the buttons.
        frameSprite.setPosition(-frameWidth / 2.0f + (fullWidth + spacing), 0);
        root.addChild(frameSprite, -1);
    }

    /**
     * data holds three tiles per choice when chiOrPeng is true and one tile per choice otherwise;
     * any earlier panel keyed 860 is removed first.
     */
    public void showChoices(boolean chiOrPeng, int cnt, int[] data) {
        scene.removeByTag(860L);
        buttons.clear();

        // The cap keeps the copied sequences within the nine slots of meldTiles.
        if (chiOrPeng && cnt > 3) {
            cnt = 3;
        }

        this.useSequences = chiOrPeng;
        this.meldCount = cnt;

        // Copies 3*cnt values for sequences and cnt values for single tiles into meldTiles, which
        // sendMeldChoice later reads.
        if (chiOrPeng) {
            int idx = 0;
            for (int i = 0; i < cnt; i++) {
                for (int j = 0; j < 3; j++) {
                    meldTiles[idx] = data[idx];
                    idx++;
                }
            }
        } else {
            for (int i = 0; i < cnt; i++) {
                meldTiles[i] = data[i];
            }
        }

        // One reusable three-tile buffer; createMeldButton builds its sprites from it right away,
        // so each pass can overwrite it.
        final int[] tilesBuffer = new int[] { 0, 0, 0 };

        AdSizeHolder panelWidth = new AdSizeHolder();
        SceneNode panel = createPanelFrame(meldCount, panelWidth);

        int assetIdx = 0;
        int xPos = 85;

        for (int i = 0; i < meldCount; i++) {
            if (useSequences) {
                for (int t = 0; t < 3; t++) {
                    tilesBuffer[t] = meldTiles[assetIdx + t];
                }
            } else {
                // A single-tile choice is drawn as the same tile three times.
                for (int t = 0; t < 3; t++) {
                    tilesBuffer[t] = meldTiles[assetIdx];
                }
            }

            TexturedSprite sprite0 = createMeldButton(useSequences, false, tilesBuffer);
            TexturedSprite sprite1 = createMeldButton(useSequences, true, tilesBuffer);
            Button2 button = new Button2(sprite0, sprite1, null);

            button.setAnchor(0.5f, 0.5f);
            // Keys start at 101, so the choice at index i reaches sendMeldChoice as 101+i.
            button.setKey(101 + i);

            if (useSequences) {
                button.setPosition(xPos, 52);
                assetIdx += 3;
            } else {
                button.setPosition(xPos, 56);
                assetIdx++;
            }

            button.setListener(new Button2.ButtonListener() {
                @Override
                public void onClick(final Button2 button) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendMeldChoice(button.getKeyInt());
                        }
                    });
                }
            });

            panel.addChild(button, 1);
            buttons.add(button);
            // Each choice slot is 161 pixels wide, so the button centres fall at 85, 246, 407 and
            // so on across the panel.
            xPos += 161;
        }

        // Read after the frame and choice buttons are built, for cursor placement in onKeyPressed.
        this.panelWidth = panel.getWidth();
        panelHeight = panel.getHeight();

        Bitmap bitmap = selectPack.loadBitmap("select_cancelbutton.png");
        TexturedSprite sprite0 = new TexturedSprite(bitmap);
        bitmap = selectPack.loadBitmap("select_cancelbuttono.png");
        TexturedSprite sprite1 = new TexturedSprite(bitmap);
        Button2 button = new Button2(sprite0, sprite1);
        button.setKey(100L);
        button.setAnchor(0.5f, 0.5f);
        // xPos has already moved one slot past the last choice; with two choices it is 407, so
        // cancel is centred at 359, 80.
        xPos = xPos - 48;
        button.setPosition(xPos, 80);

        button.setListener(new Button2.ButtonListener() {
            @Override
            public void onClick(final Button2 button) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendMeldChoice(button.getKeyInt());
                    }
                });
            }
        });

        panel.addChild(button, 1);
        buttons.add(button);

        panel.setKey(860L);
        // Anchoring at the right edge keeps the panel's right side fixed at panelPosition however
        // many choices widen it to the left.
        panel.setAnchor(1, 0.5f);
        panel.setPosition(panelPosition);
        scene.addChild(panel, 300);

        // Switches key input to the meld panel; the cancel button, added last, is the final entry
        // in buttons.
        mode = 2;
    }

    /**
     * Posts message 8005 with the chosen action key (an event bit, or 0 for cancel) and closes the
     * action menu.
     */
    public final void sendAction(int event) {
        Mj16App.sendMessage(8005, event, 0);
        hideActionMenu();
    }

    // 101~104 为选项，100 为取消；顺子用 0x1000000 标记并带三张牌，其余用 0x4000000 标记并带一张牌
    public final void sendMeldChoice(int action) {
        // Packs the chosen meld into one int and posts it as message 8006; cancel posts 0, and
        // keys outside 100..104 post nothing but still close the panel.
        int opcode = 0;

        switch (action) {
            case 101:
                if (useSequences) {
                    opcode = meldTiles[0];
                    // Sequence layout: 0x1000000 with the tiles in bits 16, 8 and 0. Example:
                    // tiles 3, 4, 5 give 0x01030405. Each tile value must fit in 8 bits for the
                    // fields to stay apart.
                    opcode = 0x1000000 | (opcode << 16);
                    opcode = opcode | (meldTiles[1] << 8);
                    opcode = opcode | (meldTiles[2]);
                } else {
                    // Single-tile layout: 0x4000000 with the tile in bits 16 and up. Example: tile
                    // 7 gives 0x04070000.
                    opcode = 0x4000000 | (meldTiles[0] << 16);
                }
                Mj16App.sendMessage(8006, opcode, 0);
                break;

            case 102:
                if (useSequences) {
                    opcode = meldTiles[3];
                    opcode = 0x1000000 | (opcode << 16);
                    opcode = opcode | (meldTiles[4] << 8);
                    opcode = opcode | (meldTiles[5]);
                } else {
                    opcode = 0x4000000 | (meldTiles[1] << 16);
                }
                Mj16App.sendMessage(8006, opcode, 0);
                break;

            case 103:
                if (useSequences) {
                    opcode = meldTiles[6];
                    opcode = 0x1000000 | (opcode << 16);
                    opcode = opcode | (meldTiles[7] << 8);
                    opcode = opcode | (meldTiles[8]);
                } else {
                    opcode = 0x4000000 | (meldTiles[2] << 16);
                }
                Mj16App.sendMessage(8006, opcode, 0);
                break;

            case 104:
                // Only the single-tile layout is built for the fourth choice, since showChoices
                // caps sequences at three.
                opcode = 0x4000000 | (meldTiles[3] << 16);
                Mj16App.sendMessage(8006, opcode, 0);
                break;

            case 100:
                Mj16App.sendMessage(8006, 0, 0);
                break;
        }

        // Runs after any key, including unknown ones, so the panel and selection state are always
        // cleared.
        hideMeldMenu();
    }

    /**
     * Offers the touch to each button in list order and stops at the first one that accepts it;
     * that button's listener then posts the send on the handler.
     */
    public boolean onTouch(float x, float y, int worldId) {
        for (Iterator iter = buttons.iterator(); iter.hasNext();) {
            Button2 button = (Button2) iter.next();
            if (button.onTouch(x, y, worldId)) {
                return true;
            }
        }
        return false;
    }
}
