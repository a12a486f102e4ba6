/*
 * Drives a seat's animated reel sprites in a scene. start picks a layout table by type and parses,
 * for each of eight columns, the frame names, step timings, origin and loop count. It then creates
 * column 0's sprites, plus a hidden win animation outside offline smart-banner mode, and posts a
 * ticker that runs every 100 ms. The ticker takes the host lock and calls tickNow, which steps
 * through the active column's frames and drops back to column 0 after the column's loop count;
 * showColumn switches columns by creating and destroying sprites. For type 999 a downloaded image
 * is drawn as an Icon child inside each symbol's bounds, and stop cancels the ticker, removes the
 * win sprite and recycles its frames.
 */
package game;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;

import com.ralvenex.itw.itwmj16.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import animation.FrameAnimation;
import animation.RepeatAction;
import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.gfx.GameHost;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;
import app.net.ServerApi;

public class ReelView {

    /**
     * One frame of a column. name is the bitmap looked up in the package opened by start, sprite
     * exists only while its column is built, and bounds is the icon area parsed for type 999, left
     * null otherwise or when the entry cannot be parsed.
     */
    public static class ReelSymbol {
        public String name;
        public TexturedSprite sprite;
        public Rect bounds;

        public ReelSymbol() {
            this.name = "";
            this.sprite = null;
            this.bounds = null;
        }
    }

    /**
     * Frame set of one column. symbols holds count frames and timings holds timingCount steps that
     * index into symbols. origin is the sprite position, and loops is the number of passes through
     * timings before tickNow returns to column 0; a value of 0 repeats until another column is
     * shown.
     */
    public static class ReelColumn {
        public ReelSymbol[] symbols;
        public ReelTiming[] timings;
        public Point origin;
        public int count;
        public int timingCount;
        public int loops;

        public ReelColumn() {
            this.symbols = null;
            this.timings = null;
            this.origin = null;
            this.count = 0;
            this.timingCount = 0;
            this.loops = 0;
        }
    }

    /**
     * One step of a column's sequence: spriteIndex selects the symbol shown, and duration is its
     * display time in ms, which start makes a multiple of 100 and at least 100.
     */
    public static class ReelTiming {
        public int spriteIndex;
        public int duration;

        public ReelTiming() {
            this.spriteIndex = 0;
            this.duration = 0;
        }
    }

    public final BaseScene scene;
    public final ReelColumn[] columns;
    /**
     * Index of the column being animated; tickNow only processes values 0..7.
     */
    public int activeColumn;
    /**
     * Position in the active column's timings; every column switch resets it to 0.
     */
    public int step;
    /**
     * Completed passes of the active column, compared with the column's loops limit.
     */
    public int loops;
    /**
     * Time of the last frame change; tickNow measures each step's duration from it.
     */
    public long lastTick;
    /**
     * Level passed to start; WinLoadTask also downloads with it and checks it again before
     * delivering.
     */
    public long lastStart;
    /**
     * Layout type passed to start; the value 999 turns on icon drawing.
     */
    public int currentType;
    public int pendingColumn;
    /**
     * Seat index 0..2, equal to start's index minus one, and -1 before any start. It selects the
     * layout row, mirroring, layer, keys and anchor.
     */
    public int slot;
    public final Handler handler;
    public final IndexedBitmapLoader loader;
    /**
     * Host lock shared with the scene; the ticker and start change sprites while holding it.
     */
    public final Object animLock;
    /**
     * Win animation bitmaps, kept so that stop can recycle them.
     */
    public final Bitmap[] frames;
    public final Runnable ticker;
    public final Object dataLock;
    /**
     * Downloaded icon image. Each start clears it so that an image from an earlier level is not
     * drawn.
     */
    public byte[] imageBytes;

    public final float scaleBig;

    public final float scaleMid;

    public final float scaleSmall;

    /**
     * Translations applied in offline smart-banner mode: leftOffset for slots 0 and 2 (with x
     * negated for mirrored slot 2) and rightOffset for slot 1.
     */
    public final Point leftOffset = new Point(30, 0);
    public final Point rightOffset = new Point(0, -15);

    /**
     * Win animation positions for slots 0, 1 and 2, indexed by slot.
     */
    public final Point[] anchors = new Point[]{new Point(853, 453), new Point(408, 556), new Point(106, 453)};

    // Scene key of a sprite, built from the seat group, column and frame index.
    public final int slotId(int slotGroup, int column, int index) {
        // Example: slotGroup 2, column 3 and index 5 give 2*1000 + 20000 + 300 + 5 = 22305. Keys
        // stay distinct as long as index is below 100.
        return slotGroup * 1000 + 20000 + column * 100 + index;
    }

    public ReelView(BaseScene scene, Handler handler) {
        this.scaleBig = 1.2f;
        this.scaleMid = 0.85f;
        this.scaleSmall = 0.7f;
        this.currentType = 0;
        this.slot = -1;
        this.lastStart = 0;
        this.columns = new ReelColumn[8];
        this.activeColumn = 0;
        this.step = 0;
        this.loops = 0;
        this.lastTick = 0;
        this.pendingColumn = 0;
        this.frames = new Bitmap[4];
        // Re-posts itself every 100 ms after each tick until stop removes it. Each tick runs with
        // the host lock held, so frame changes happen under the same lock as other scene edits.
        this.ticker = new Runnable() {
            @Override
            public void run() {
                synchronized (ReelView.this.animLock) {
                    ReelView.this.tickNow();
                }
                ReelView.this.handler.postDelayed(this, 100L);
            }
        };
        this.dataLock = new Object();
        this.imageBytes = null;
        this.scene = scene;
        this.animLock = GameHost.getLock();
        this.handler = handler;
        this.loader = new IndexedBitmapLoader();
        this.loader.setFallbackResourceId(R.drawable.empty);
        for (int i = 0; i < 8; i++) {
            this.columns[i] = new ReelColumn();
            this.columns[i].timings = null;
        }
        this.pendingColumn = -1;
    }

    /**
     * Null data, as from a failed download, is ignored and any earlier image is kept. Otherwise
     * the bytes are stored and column 0's icons are redrawn while dataLock is held.
     */
    public void setImage(byte[] data) {
        synchronized (this.dataLock) {
            if (data != null) {
                this.imageBytes = data;
                redrawIcons();
            }
        }
    }

    /**
     * Redraws icons only on column 0's symbols, holding the host lock. Other columns pick up
     * imageBytes when showColumn builds them. Without stored bytes nothing happens, and each
     * symbol gets its own freshly decoded bitmap.
     */
    public void redrawIcons() {

        synchronized (this.animLock) {
            if (imageBytes == null) {
                return;
            }

            for (int i = 0; i < this.columns[0].count; i++) {
                final SceneNode child = columns[0].symbols[i].sprite;
                if (child == null) {
                    continue;
                }

                // Replace the previously drawn icon.
                SceneNode icon = (TexturedSprite) child.findChild("Icon");
                if (icon != null) {
                    icon.removeFromParent();
                }

                drawIcon(child, AppUtil.decodeBitmap(imageBytes), columns[0].symbols[i].bounds);
            }
        }
    }

    /**
     * Switches the animation to a column. Selecting the active column again restarts it: the
     * current step's sprite is hidden and symbol 0 is shown. Otherwise the previous column's
     * sprites are destroyed unless it is column 0, whose sprites stay in the scene and are only
     * hidden, so column 0 can return without reloading.
     */
    public void showColumn(int column) {
        if (this.activeColumn == column) {
            if (this.columns[column].timings != null) {
                this.columns[column].symbols[this.columns[column].timings[this.step].spriteIndex].sprite.setVisible(false);
                this.columns[column].symbols[0].sprite.setVisible(true);
            }
            this.loops = 0;
            this.step = 0;
            return;
        }
        // Resets the timer so that the new column's first frame gets its full duration.
        this.lastTick = System.currentTimeMillis();
        if (this.activeColumn != 0 && this.activeColumn <= 7) {
            for (int i = 0; i < this.columns[this.activeColumn].count; i++) {
                this.columns[this.activeColumn].symbols[i].sprite.destroy();
                this.columns[this.activeColumn].symbols[i].sprite = null;
            }
        }
        // Column 0 already has sprites from start, so only its first frame needs to be made
        // visible.
        if (column == 0) {
            this.columns[0].symbols[0].sprite.setVisible(true);
            this.loops = 0;
            this.step = 0;
            this.activeColumn = 0;
            return;
        }
        for (int i2 = 0; i2 < this.columns[0].count; i2++) {
            this.columns[0].symbols[i2].sprite.setVisible(false);
        }
        // Builds this column's sprites the same way start builds column 0, with keys from slotId
        // so that each seat, column and frame stays distinct.
        for (int i3 = 0; i3 < this.columns[column].count; i3++) {
            this.columns[column].symbols[i3].sprite = new TexturedSprite(this.loader.loadBitmap(this.columns[column].symbols[i3].name));
            this.columns[column].symbols[i3].sprite.setPosition(this.columns[column].origin.x, this.columns[column].origin.y);
            // In offline smart-banner mode, sprites anchor at their top edge instead of their
            // centre.
            this.columns[column].symbols[i3].sprite.setAnchor(0.5f, AppHelper.offlineMode && AppHelper.usingSmartBanner ? 0.0f : 0.5f);
            this.columns[column].symbols[i3].sprite.setVisible(i3 == 0);
            this.columns[column].symbols[i3].sprite.setOwnsBitmap(true);
            this.columns[column].symbols[i3].sprite.setScalePivot(0.5f, AppHelper.offlineMode && AppHelper.usingSmartBanner ? 0.0f : 0.5f);
            // Slot 2 is mirrored horizontally by a negative x scale.
            if (this.slot == 2) {
                this.columns[column].symbols[i3].sprite.setScale(-1.2f, 1.2f);
            } else {
                this.columns[column].symbols[i3].sprite.setScale(1.2f, 1.2f);
            }
            int key = slotId(this.slot + 1, column, i3);
            // Slot 1 uses a lower layer than slots 0 and 2, the same as in start.
            int layer = this.slot == 1 ? 5 : 251;
            this.columns[column].symbols[i3].sprite.setKey(key);
            this.scene.addChild(this.columns[column].symbols[i3].sprite, layer);
            // Smart-banner mode replaces the 1.2 scale with 0.7 for slot 1 and 0.85 otherwise
            // (mirrored for slot 2), then shifts the sprite by the seat's offset.
            if (AppHelper.offlineMode && AppHelper.usingSmartBanner) {
                if (this.slot == 1) {
                    this.columns[column].symbols[i3].sprite.setScaleAndPivot(0.7f, 0.7f, 0.5f, 0.0f);
                    this.columns[column].symbols[i3].sprite.translate(this.rightOffset.x, this.rightOffset.y);
                } else if (this.slot == 2) {
                    this.columns[column].symbols[i3].sprite.setScale(-0.85f, 0.85f);
                    this.columns[column].symbols[i3].sprite.translate(-this.leftOffset.x, this.leftOffset.y);
                } else if (this.slot == 0) {
                    this.columns[column].symbols[i3].sprite.setScale(0.85f, 0.85f);
                    this.columns[column].symbols[i3].sprite.translate(this.leftOffset.x, this.leftOffset.y);
                }
            }
            // For type 999 each new sprite gets its icon. Without downloaded bytes, drawIcon falls
            // back to the launcher icon.
            if (this.currentType == 999) {
                synchronized (this.dataLock) {
                    drawIcon(this.columns[column].symbols[i3].sprite, (this.imageBytes == null ? null : AppUtil.decodeBitmap(this.imageBytes)), this.columns[column].symbols[i3].bounds);
                }
            }
        }
        this.loops = 0;
        this.step = 0;
        this.activeColumn = column;
    }

    /**
     * Adds a top-left-anchored child named Icon to parent, placed at rect's corner and sized to
     * rect; the name lets redrawIcons find and replace it. Nothing is drawn when parent or rect is
     * null, and a null bitmap is replaced by the launcher icon.
     */
    public void drawIcon(SceneNode parent, Bitmap bmp, Rect rect) {
        if (parent == null || rect == null) {
            return;
        }
        if (bmp == null) {
            bmp = AppUtil.loadRawBitmap(R.mipmap.ic_launcher);
        }

        TexturedSprite p = new TexturedSprite(bmp);
        p.setAnchor(0.0f, 0.0f);
        p.setName("Icon");
        p.setPosition(rect.left, rect.top);
        p.setSize(rect.width(), rect.height());
        parent.addChild(p, -1);
    }

    /**
     * Builds the reel for a type, a seat index from 1 to 3 and a level. Indexes outside 1..3 are
     * ignored, and a call repeating the current type, seat and level returns without rebuilding.
     * Otherwise the previous reel is stopped, every column is rebuilt from the table's row for the
     * seat, column 0 is placed in the scene and the ticker is posted.
     */
    public void start(int position, int index, long level) {
        if (index < 1 || index > 3) {
            return;
        }
        if (this.currentType == position && this.slot == index - 1 && level == this.lastStart) {
            return;
        }
        stop();
        this.slot = index - 1;
        this.currentType = position;
        this.lastStart = level;
        // Drops any image from an earlier level so that it is not drawn on this one.
        this.imageBytes = null;

        AnimationTableBase layoutTable;

        // Types not listed fall back to EffectTable.
        switch (position) {
            case 1 -> layoutTable = new SeatStatusParser();
            case 2 -> layoutTable = new SeatPointParser();
            case 3 -> layoutTable = new GameMessage();
            case 4 -> layoutTable = new Level4Layout();
            case 5 -> layoutTable = new Level5Layout();
            case 6 -> layoutTable = new SpriteSheetConfig();
            case 7 -> layoutTable = new CardLayoutTable();
            case 8 -> layoutTable = new SpriteFrameTableA();
            case 9 -> layoutTable = new AnimationTable();
            case 10 -> layoutTable = new Stage10();
            case 11 -> layoutTable = new Stage11();
            case 999 -> layoutTable = new SpriteFrameTableB();
            default -> layoutTable = new EffectTable();
        };

        synchronized (this.animLock) {
            // Columns built by an earlier start (timings non-null) are torn down before being
            // refilled.
            for (int col = 0; col < 8; col++) {
                if (this.columns[col].timings != null) {
                    for (int i = 0; i < this.columns[col].count; i++) {
                        SceneNode sp = this.columns[col].symbols[i].sprite;
                        if (sp != null) {
                            sp.destroy();
                            this.columns[col].symbols[i].sprite = null;
                        }
                        this.columns[col].symbols[i].name = "";
                        this.columns[col].symbols[i].bounds = null;
                    }
                    this.columns[col].count = 0;
                    this.columns[col].timings = null;
                    this.columns[col].symbols = null;
                }
                // Each column's frame names are comma separated, and their count becomes the
                // column's symbol count.
                String[] names = layoutTable.frames[this.slot][col].frameNames.split(",");
                this.columns[col].count = names.length;
                if (this.columns[col].count == 0) {
                    continue;
                }


                // Offline smart-banner mode keeps the table's x but uses a fixed y (485 for slot
                // 1, 270 otherwise) and then adds the table's offsets. Other modes take x and y
                // straight from the table.
                if (AppHelper.offlineMode && AppHelper.usingSmartBanner) {
                    if (this.slot == 1) {
                        columns[col].origin = new Point(layoutTable.frames[slot][col].x, 485);
                    } else {
                        columns[col].origin = new Point(layoutTable.frames[slot][col].x, 270);
                    }
                    columns[col].origin.x += layoutTable.frames[slot][col].offsetX;
                    columns[col].origin.y += layoutTable.frames[slot][col].offsetY;
                } else {
                    columns[col].origin = new Point(layoutTable.frames[slot][col].x, layoutTable.frames[slot][col].y);
                }


                // group gives the number of passes before tickNow returns to column 0.
                this.columns[col].loops = layoutTable.frames[this.slot][col].group;
                this.columns[col].symbols = new ReelSymbol[this.columns[col].count];
                for (int i2 = 0; i2 < this.columns[col].count; i2++) {
                    this.columns[col].symbols[i2] = new ReelSymbol();
                    this.columns[col].symbols[i2].name = names[i2];
                }
                if (position == 999) {
                    // Icon areas come as "x,y,w,h" entries separated by '#'.
                    String[] tiles = layoutTable.frames[this.slot][col].label.split("#");
                    for (int k = 0; k < this.columns[col].count; k++) {
                        if (k < tiles.length) {
                            String[] coords = tiles[k].split(",");
                            // Entries without exactly four numbers, or missing entries, leave
                            // bounds null, so drawIcon skips them. Example: "10,20,30,40" gives
                            // Rect(10,20,40,60).
                            if (coords.length == 4) {
                                int x = Integer.parseInt(coords[0]);
                                int y = Integer.parseInt(coords[1]);
                                int w = Integer.parseInt(coords[2]);
                                int h = Integer.parseInt(coords[3]);
                                this.columns[col].symbols[k].bounds = new Rect(x, y, x + w, y + h);
                            }
                        }
                    }
                }
                String[] durations = layoutTable.frames[this.slot][col].frameDurations.split(",");
                String[] spriteIndices = layoutTable.frames[this.slot][col].frameIndexes.split(",");
                // The sprite indexes decide the number of steps. The durations list may be
                // shorter, and any missing duration defaults to 100 ms.
                this.columns[col].timingCount = spriteIndices.length;
                int durationCount = durations.length;
                this.columns[col].timings = new ReelTiming[this.columns[col].timingCount];
                for (int i3 = 0; i3 < this.columns[col].timingCount; i3++) {
                    this.columns[col].timings[i3] = new ReelTiming();
                    this.columns[col].timings[i3].spriteIndex = Integer.parseInt(spriteIndices[i3]);
                    // Durations are at least 100 ms and rounded down to the tick size.
                    if (i3 < durationCount) {
                        this.columns[col].timings[i3].duration = Integer.parseInt(durations[i3]);
                        // Example: 250 becomes 200 and 60 becomes 100, so each step lasts a whole
                        // number of 100 ms ticks.
                        if (this.columns[col].timings[i3].duration < 100) {
                            this.columns[col].timings[i3].duration = 100;
                        } else {
                            this.columns[col].timings[i3].duration = this.columns[col].timings[i3].duration - (this.columns[col].timings[i3].duration % 100);
                        }
                    } else {
                        this.columns[col].timings[i3].duration = 100;
                    }
                }
            }
            // Opens the package for this type, so type 3 reads r3.pkg. The column 0 sprites below,
            // and later showColumn, load their bitmaps from it.
            this.loader.open2(String.format(Locale.US, "r%d.pkg", this.currentType));
            int spriteId = 0;
            int layer = 0;
            // Only column 0 gets sprites here; showColumn creates the other columns' sprites when
            // they are shown.
            for (int j = 0; j < this.columns[0].count; j++) {
                String bitmapRes = this.columns[0].symbols[j].name;
                Point pivot = this.columns[0].origin;
                this.columns[0].symbols[j].sprite = new TexturedSprite(this.loader.loadBitmap(bitmapRes));
                this.columns[0].symbols[j].sprite.setPosition(pivot.x, pivot.y);
                this.columns[0].symbols[j].sprite.setAnchor(0.5f, AppHelper.offlineMode && AppHelper.usingSmartBanner ? 0.0f : 0.5f);
                this.columns[0].symbols[j].sprite.setVisible(j == 0);
                this.columns[0].symbols[j].sprite.setOwnsBitmap(true);
                this.columns[0].symbols[j].sprite.setScalePivot(0.5f, AppHelper.offlineMode && AppHelper.usingSmartBanner ? 0.0f : 0.5f);

                if (this.slot == 2) {
                    this.columns[0].symbols[j].sprite.setScale(-1.2f, 1.2f);
                } else {
                    this.columns[0].symbols[j].sprite.setScale(1.2f, 1.2f);
                }
                spriteId = slotId(this.slot + 1, 0, j);
                // Slot 1 uses layer 5 and slots 0 and 2 use layer 251, the same as in showColumn.
                if (this.slot == 0) {
                    layer = 251;
                } else if (this.slot == 1) {
                    layer = 5;
                } else if (this.slot == 2) {
                    layer = 251;
                }
                this.columns[0].symbols[j].sprite.setKey(spriteId);
                if (AppHelper.offlineMode && AppHelper.usingSmartBanner) {
                    if (this.slot == 1) {
                        this.columns[0].symbols[j].sprite.setScaleAndPivot(0.7f, 0.7f, 0.5f, 0.0f);
                        this.columns[0].symbols[j].sprite.translate(this.rightOffset.x, this.rightOffset.y);
                    } else if (this.slot == 2) {
                        this.columns[0].symbols[j].sprite.setScale(-0.85f, 0.85f);
                        this.columns[0].symbols[j].sprite.translate(-this.leftOffset.x, this.leftOffset.y);
                    } else if (this.slot == 0) {
                        this.columns[0].symbols[j].sprite.setScale(0.85f, 0.85f);
                        this.columns[0].symbols[j].sprite.translate(this.leftOffset.x, this.leftOffset.y);
                    }
                }
                this.scene.addChild(this.columns[0].symbols[j].sprite, layer);
                if (this.currentType == 999) {
                    // The icon starts as the launcher placeholder until WinLoadTask delivers the
                    // image.
                    drawIcon(this.columns[0].symbols[j].sprite, (Bitmap) null, this.columns[0].symbols[j].bounds);
                }
            }
            this.activeColumn = 0;
            this.step = 0;
            this.loops = 0;
            // The timer starts now so that the first frame gets its full duration.
            this.lastTick = System.currentTimeMillis();

            // The win animation is built only outside offline smart-banner mode, which is also the
            // mode in which setVisible returns early.
            if (!AppHelper.offlineMode || !AppHelper.usingSmartBanner) {
                IndexedBitmapLoader animLoader = new IndexedBitmapLoader();
                animLoader.setFallbackResourceId(R.drawable.empty);
                animLoader.open2("misc.pkg");
                // Four frames of 200 ms each, taken from set a for slot 1 and set b otherwise. The
                // bitmaps are also kept in frames so that stop can recycle them.
                ArrayList<FrameAnimation.Frame> frames = new ArrayList<>(4);
                for (int i4 = 0; i4 < 4; i4++) {
                    if (this.slot == 1) {
                        this.frames[i4] = animLoader.loadBitmap(String.format(Locale.US, "winanim_a%d.png", Integer.valueOf(i4)));
                    } else {
                        this.frames[i4] = animLoader.loadBitmap(String.format(Locale.US, "winanim_b%d.png", Integer.valueOf(i4)));
                    }
                    frames.add(new FrameAnimation.Frame(this.frames[i4], 200));
                }
                // setVisible and stop look up the win sprite by the key chosen here. Its layer
                // sits one below the seat's symbols: 250 under 251 and 4 under 5.
                if (this.slot == 0) {
                    spriteId = 7390;
                    layer = 250;
                } else if (this.slot == 1) {
                    spriteId = 7290;
                    layer = 4;
                } else if (this.slot == 2) {
                    spriteId = 7190;
                    layer = 250;
                }
                SceneNode animSprite = new TexturedSprite(this.frames[0]);
                animSprite.setAnchor(0.5f, 0.5f);
                if (this.slot == 2) {
                    animSprite.setScale(-2.0f, 2.0f);
                } else {
                    animSprite.setScale(2.0f, 2.0f);
                }
                animSprite.setKey(spriteId);
                animSprite.setPosition(this.anchors[this.slot]);
                // Stays hidden until setVisible(true) is called.
                animSprite.setVisible(false);
                animSprite.addComponent(new RepeatAction(new FrameAnimation(frames), -1));
                this.scene.addChild(animSprite, layer);
            }
        }

        // Downloads the icon image for level lastStart in the background, only for positive
        // levels.
        if (position == 999 && this.lastStart > 0) {
            new WinLoadTask(this, this.lastStart).execute(new Void[0]);
        }

        // Starts the tick loop; stop removes this callback.
        this.handler.postDelayed(this.ticker, 100L);
    }

    /**
     * Shows or hides the win animation through the seat's key. Nothing happens in offline
     * smart-banner mode, before start (slot -1), or when no sprite has that key.
     */
    public void setVisible(boolean visible) {
        if (AppHelper.offlineMode && AppHelper.usingSmartBanner) {
            return;
        }
        int key;
        switch (this.slot) {

            case 1:
                key = 7290;
                break;
            case 2:
                key = 7190;
                break;
            case 0:
                key = 7390;
                break;

            default:
                return;
        }

        TexturedSprite sprite = (TexturedSprite) this.scene.findChildByKey(key);
        if (sprite != null) {
            sprite.setVisible(visible);
        }
    }

    /**
     * Cancels the tick loop, removes the win animation by key while holding the host lock, and
     * recycles its four bitmaps. Before any start, slot is -1, key stays 0 and nothing is removed.
     * Column sprites are left in the scene for start to destroy when it rebuilds.
     */
    public void stop() {
        this.handler.removeCallbacks(this.ticker);
        int key = 0;
        switch (this.slot) {

            case 1:
                key = 7290;
                break;
            case 2:
                key = 7190;
                break;
            case 0:
                key = 7390;
                break;

            default:
                break;
        }

        synchronized (this.animLock) {
            if (key > 0) {
                this.scene.removeByTag(key);
            }
        }

        for (int i = 0; i < 4; i++) {
            if (this.frames[i] != null) {
                // Entries are nulled after recycling so that a second stop does not recycle them
                // again.
                this.frames[i].recycle();
                this.frames[i] = null;
            }
        }

    }

    // Advances the active column's frame sequence; falls back to column 0 after its loop count.
    public final void tickNow() {
        if (this.activeColumn < 0 || this.activeColumn > 7) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Example: a 200 ms step advances on the first tick at which at least 200 ms have passed
        // since lastTick, with ticks arriving about every 100 ms.
        int delta = (int) (currentTime - this.lastTick);
        ReelTiming curTiming = this.columns[this.activeColumn].timings[this.step];
        if (delta >= curTiming.duration) {
            this.lastTick = currentTime;
            // Hides the finished frame before moving on.
            this.columns[this.activeColumn].symbols[curTiming.spriteIndex].sprite.setVisible(false);
            this.step++;
            if (this.step >= this.columns[this.activeColumn].timingCount) {
                this.step = 0;
                this.loops++;
                // A loops limit of 0 repeats forever. Example: with 3 steps and a limit of 2, the
                // sixth step change calls showColumn(0) and returns without showing another frame
                // of this column.
                if (this.columns[this.activeColumn].loops != 0 && this.loops >= this.columns[this.activeColumn].loops) {
                    showColumn(0);
                    return;
                }
            }
            // Shows the new step's frame, which is step 0 again after a wrap.
            this.columns[this.activeColumn].symbols[this.columns[this.activeColumn].timings[this.step].spriteIndex].sprite.setVisible(true);
        }
    }


    /**
     * Fetches the icon image off the main thread and hands it back through setImage. The owner is
     * held weakly, so a pending download does not keep the view reachable.
     */
    public static class WinLoadTask extends AsyncTask {
        public final WeakReference ownerRef;
        public final long time;

        public WinLoadTask(ReelView owner, long time) {
            this.ownerRef = new WeakReference(owner);
            this.time = time;
        }

        public byte[] loadBytes(Void... params) {
            try {
                // Any failure yields null, which setImage ignores.
                return ServerApi.downloadData(this.time);
            } catch (Exception err) {
                err.printStackTrace();
                return null;
            }
        }

        public void deliver(byte[] bytes) {
            ReelView owner = (ReelView)this.ownerRef.get();
            // A result for a level other than the current lastStart comes from an earlier start
            // and is dropped.
            if (owner == null || owner.lastStart != this.time) {
                return;
            }

            owner.setImage(bytes);
        }

        @Override
        public Object doInBackground(Object[] objects) {
            return loadBytes((Void[]) objects);
        }

        @Override
        public void onPostExecute(Object result) {
            deliver((byte[])result);
        }
    }
}
