/*
 * Builds and runs the end-of-round result screen for a four-seat tile game. show() takes a
 * ChunkRecord and draws several layers: a background chosen from the local player's outcome, each
 * seat's bonus tiles, melds and hand read from the public handCards, bonusTiles and meldKinds
 * arrays, the scoring entries with their total, and one row per player (winners, then losers, then
 * the rest); in offline mode it also updates encoded counters in SharedPreferences. After show(),
 * countdownTask runs on the shared Handler once a second, holding the GameHost lock, and updates
 * the countdown text. The screen ends through a timeout, onTap, a key press or a touch on the exit
 * or ready button, and each of these clears running, cancels the task and calls
 * Mj16App.sendMessage with code 8007; hide() stops the timer and destroys the scene.
 */
package game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;

import animation.CircleAction;
import animation.MoveByAction;
import animation.RepeatAction;
import animation.SequenceAction;
import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.gfx.Button2;
import app.gfx.GameHost;
import app.gfx.Rect2;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.lobby.AppHelper;
import app.lobby.BaseScene;
import app.message.ChunkRecord;
import app.message.LongRecord;

import com.ralvenex.itw.itwmj16.Mj16App;
import com.ralvenex.itw.itwmj16.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the scene root, the timer state and all layout tables for one result display; show() must
 * run before tick, onTap, finish or onKey can find anything to act on.
 */
public class WinnerScreen
{
  public long startTime = 0L;
  public final float zoomScale = 1.1F;
  /**
   * Extra step added before the winning seat's last hand tile, per seat; seat 1 uses index 1 for
   * its first drawn tile instead.
   */
  public final int[] gapOffsets = {
    12, 18, -12, -16
  };
  /**
   * Fixed coordinate of the winner highlight card per seat: the y for seats 0 and 2, the x for
   * seats 1 and 3.
   */
  public final int[] cardAnchors = { 65, 898, 575, 72 };
  public BaseScene stage = null;
  public SoundManager2 gameState = null;
  public Handler handler = null;
  /**
   * Runs tick() while holding the shared scene lock, then reposts itself after 1000 ms for as long
   * as running is set, so clearing running ends the chain after the current call.
   */
  public Runnable countdownTask = new Runnable()
  {
    @Override
    public void run() {
      synchronized (WinnerScreen.this.lock) {
        WinnerScreen.this.tick();
      }

      if (WinnerScreen.this.running)
        WinnerScreen.this.handler.postDelayed(this, 1000L);
    }
  };

  public boolean running = false;
  /**
   * One slot per result row, filled by show() in row order, not seat order; showWinner() uses
   * playerId and resultShown to add the ready mark at most once per row.
   */
  public PlayerSlot[] slots = new PlayerSlot[4];

  /**
   * Tile values per seat; a zero marks an empty slot. Seats 0, 2 and 3 read from index 1 up and
   * peek at index tileIndex + 1, so 25 entries keep index 24 readable.
   */
  public int[][] handCards = new int[4][25];

  /**
   * Bonus tile values per seat, up to eight; a zero ends the list for seats 0, 2 and 3, while seat
   * 1 skips zeros.
   */
  public int[][] bonusTiles = new int[4][8];

  /**
   * Meld kind per seat, up to five; 0 ends the list, kinds 1 and 2 take three tiles from
   * handCards, kinds 3 and 4 take four.
   */
  public byte[][] meldKinds = new byte[4][5];
  /**
   * Origin of each seat's bonus tile row.
   */
  public final Point[] handOrigins = { new Point(280, 120), new Point(854, 410), new Point(745, 535), new Point(105, 450) };
  /**
   * Origin of each seat's meld and hand row; seats 0 and 2 step along x, seats 1 and 3 along y.
   */
  public final Point[] tileOrigins = { new Point(110, 45), new Point(920, 575), new Point(838, 595), new Point(45, 590) };
  /**
   * Step between bonus tiles, in spite of the name; seat 1 steps up from its origin and seat 3
   * steps down.
   */
  public final int[] meldSpacingX = { 30, 28, -30, -28 };
  /**
   * Step between meld and hand tiles along each seat's axis, in spite of the name; for seats 0 and
   * 2 it moves x.
   */
  public final int[] tileSpacingY = { 43, 28, -41, -28 };
  /**
   * Gap inserted between the last meld tile and the first hand tile.
   */
  public final int[] rowGap = { 10, 5, -5, -25 };
  /**
   * Offset of a kong's fourth tile from the tile it is stacked on.
   */
  public final int[] rowInset = { 14, 15, 10, 15 };

  /**
   * Seconds left before the screen times out; halfCountdown is the threshold below which onTap may
   * end it early.
   */
  public int countdown = 0;
  public int halfCountdown = 0;

  /**
   * Exit and ready buttons, in that order; used for keyboard focus and touch dispatch.
   */
  public ArrayList buttons = new ArrayList();
  /**
   * Index of the keyboard-focused button, or -1 when none has focus.
   */
  public int selectedIndex = -1;

  public final Point leftListOrigin = new Point(201, 239);
  public final Point rightListOrigin = new Point(510, 383);
  public final Point leftValueOrigin = new Point(454, 239);
  public final Point rightValueOrigin = new Point(760, 383);
  public final Rect totalScoreRect = new Rect(632, 327, 733, 358);

  /**
   * Vertical step between scoring list rows; the list code writes the literal 16 instead of
   * reading this field.
   */
  public final int rowHeight = 16;

  public final Rect countdownRect = new Rect(489, 322, 550, 362);
  /**
   * Row rectangles for the player name, indexed by result row (winners first), not by seat.
   */
  public final Rect[] nameRects = { new Rect(180, 281, 326, 311), new Rect(180, 208, 326, 238), new Rect(484, 281, 630, 311), new Rect(484, 208, 630, 238) };
  public final Rect[] pointRects = { new Rect(180, 255, 326, 281), new Rect(180, 184, 326, 210), new Rect(484, 255, 630, 281), new Rect(484, 184, 630, 210) };
  public final Rect[] extraRects = { new Rect(334, 255, 411, 295), new Rect(334, 184, 411, 208), new Rect(638, 255, 715, 279), new Rect(638, 184, 715, 208) };

  public final Point[] winMarkOrigins = { new Point(371, 292), new Point(371, 221), new Point(678, 292), new Point(678, 221) };
  public final Rect[] bonusRects = { new Rect(419, 270, 475, 296), new Rect(419, 199, 475, 225), new Rect(722, 270, 778, 296), new Rect(722, 199, 778, 225) };

  public final Point[] cardOrigins = { new Point(333, 279), new Point(333, 205), new Point(632, 279), new Point(632, 205) };
  public final Point[] tagOrigins = { new Point(228, 130), new Point(862, 155), new Point(810, 545), new Point(110, 513) };

  public final Point exitOrigin = new Point(565, 120);
  public final Point readyOrigin = new Point(715, 120);
  public IndexedBitmapLoader backgroundPack;
  public IndexedBitmapLoader winnerPack;
  public IndexedBitmapLoader cardPack;
  /**
   * Winner field copied from the last shown ChunkRecord.
   */
  public long winnerId;
  /**
   * Vertical scale applied to the whole scene root in show(); setScale() must be called before
   * show() to take effect.
   */
  public float scale = 1.0F;
  /**
   * Lock shared with GameHost; tick, hide and finish hold it while they touch scene nodes.
   */
  public final Object lock;
  public Activity activity;
  public TexturedSprite rootNode;

  /**
   * Stores the collaborators and opens the three image packs, each with an empty drawable as
   * fallback for missing entries. The winner pack name comes from AppUtil.networkType clamped to
   * 0..2, so networkType 5 opens winner0.pkg.
   */
  public WinnerScreen(BaseScene paramBaseScene, Activity paramActivity, SoundManager2 paramGameScene, Handler paramHandler)
  {
    this.stage = paramBaseScene;
    this.gameState = paramGameScene;
    this.handler = paramHandler;
    this.lock = GameHost.getLock();
    this.activity = paramActivity;
    this.winnerId = 0;
    this.backgroundPack = new IndexedBitmapLoader();
    this.backgroundPack.setFallbackResourceId(R.drawable.empty);
    this.backgroundPack.open2("wallpaper.pkg");
    this.winnerPack = new IndexedBitmapLoader();
    this.winnerPack.setFallbackResourceId(R.drawable.empty);
    int i = AppUtil.networkType;
    if ((i < 0) || (i > 2))
      i = 0;
    this.winnerPack.open2("winner" + i + ".pkg");

    this.cardPack = new IndexedBitmapLoader();
    this.cardPack.setFallbackResourceId(R.drawable.empty);
    this.cardPack.open2("wincard.pkg");

    for (int j = 0; j < 4; j++) {
      this.slots[j] = new PlayerSlot();
    }
  }

  /**
   * One countdown step. While the app is paused in offline mode it returns without decrementing,
   * and the runnable keeps reposting, so the count freezes. Above zero it rewrites the text node
   * keyed 8012. At zero it clears running, cancels the task and sends code 8007 with 8010 and 0,
   * the same message onTap sends.
   */
  public final void tick() {
    if ((AppHelper.offlineMode) && (MahjongGameScreen.appPaused))
    {
      return;
    }
    this.countdown -= 1;
    if (this.countdown > 0) {
      TexturedSprite localTexturedSprite = this.rootNode;
      if (localTexturedSprite == null) return;
      TextSprite localTextSprite = (TextSprite)localTexturedSprite.findChildByKey(8012L);
      if (localTextSprite == null) return;
      localTextSprite.setText(String.format(Locale.US, "%d", new Object[] { Integer.valueOf(this.countdown) }));
    } else {
      this.running = false;
      this.handler.removeCallbacks(this.countdownTask);
      Mj16App.sendMessage(8007, 8010, 0);
    }
  }

  public boolean isShowing() {
    return this.running;
  }

  /**
   * Moves focus between the buttons or activates the focused one. Key codes 21/29 and 22/32 are
   * Android's DPAD_LEFT/A and DPAD_RIGHT/D, and 23, 66 and 62 are DPAD_CENTER, ENTER and SPACE. It
   * returns true only when it handled the key and a focus cursor exists.
   */
  public boolean onKey(int paramInt) {
    int i = this.buttons.size();
    // Before show() has added buttons, every key is left to the caller.
    if (i == 0) return false;

    switch (paramInt) {
    case 21:
    case 29:
      // Moving left wraps around: from -1 or 0 it goes to the last index, so with two buttons the
      // first left press focuses the ready button.
      if (this.selectedIndex > 0) {
        this.selectedIndex -= 1;
      }
      else {
        this.selectedIndex = (i - 1);
      }
      break;

    case 32:
    case 22:
      // Moving right wraps back to 0; from -1 the first press focuses the exit button.
      if (this.selectedIndex < i - 1)
        this.selectedIndex += 1;
      else {
        this.selectedIndex = 0;
      }
      break;

    case 23:
    case 66:
    case 62:
      // Confirming with no focused button is passed on unhandled.
      if (this.selectedIndex == -1) {
        return false;
      }
      TexturedSprite localTexturedSprite = (TexturedSprite)this.stage.findChildByKey(9004L);
      if (localTexturedSprite != null) {
        localTexturedSprite.setVisible(false);
      }
      int j = this.selectedIndex;
      if ((j > -1) && (j < i)) {
        finish(((Button2)this.buttons.get(j)).getKeyInt());
      }
      // Focus is reset after activation so the next confirm press needs a new selection.
      this.selectedIndex = -1;
      return true;

    default:
      return false;
    }

    // After a move, the stage's cursor sprite keyed 9004 is placed on the focused button; if that
    // cursor does not exist the key is reported unhandled even though the index changed.
    int j = this.selectedIndex;
    if ((j > -1) && (j < i)) {
      TexturedSprite localTexturedSprite = (TexturedSprite)this.stage.findChildByKey(9004L);
      if (localTexturedSprite != null) {
        Button2 localButton2 = (Button2)this.buttons.get(j);
        PointF localPointF = new PointF();
        localPointF.set(localButton2.getPosition());
        localTexturedSprite.setPosition(localPointF);
        localTexturedSprite.setVisible(true);
        AppHelper.playSound();
        return true;
      }
    }
    return false;
  }

  /**
   * Adds the winner_ready mark to the result row whose slot matches paramInt, and also to every
   * row whose playerId is 65280 or above. resultShown stops a row from getting a second mark on
   * later calls. It does nothing before show() has built the scene.
   */
  public void showWinner(int paramInt)
  {
    if (this.rootNode == null) { return;
    }
    for (int i = 0; i < 4; i++) {
      if ((this.slots[i].playerId == paramInt) && (!this.slots[i].resultShown)) {
        this.slots[i].resultShown = true;
        TexturedSprite localTexturedSprite = new TexturedSprite(this.winnerPack.loadBitmap("winner_ready.png"));
        localTexturedSprite.setPosition(this.cardOrigins[i]);
        localTexturedSprite.setOwnsBitmap(true);
        localTexturedSprite.setAnchor(0.5F, 0.5F);
        this.rootNode.addChild(localTexturedSprite, 504);
      }

      if ((this.slots[i].playerId >= 65280) && (!this.slots[i].resultShown)) {
        this.slots[i].resultShown = true;
        TexturedSprite localTexturedSprite = new TexturedSprite(this.winnerPack.loadBitmap("winner_ready.png"));
        localTexturedSprite.setPosition(this.cardOrigins[i]);
        localTexturedSprite.setOwnsBitmap(true);
        localTexturedSprite.setAnchor(0.5F, 0.5F);
        this.rootNode.addChild(localTexturedSprite, 504);
      }
    }
  }

  public void setScale(float paramFloat) {
    this.scale = paramFloat;
  }

  /**
   * Rebuilds the whole result scene from one round record and starts the countdown. Any earlier
   * scene is destroyed first, so calling it again replaces rather than stacks. Each sprite gets a
   * z order: 500 for the root on the stage, 501 for the table and tag, 502 for the highlight card,
   * 503 for tiles and marks, 504 for texts and 506 for buttons.
   */
  public void show(ChunkRecord paramRoundResult)
  {
    if (this.rootNode != null) {
      this.rootNode.destroy();
      this.rootNode = null;
    }

    // The keyboard focus cursor from an earlier display is hidden; nothing is focused on a fresh
    // screen.
    TexturedSprite localCursor = (TexturedSprite)this.stage.findChildByKey(9004L);
    if (localCursor != null) {
      localCursor.setVisible(false);
    }

    // Background follows the local player's result: 0 won, 1 lost, 2 otherwise
    int backgroundIndex = 0;
    // Only the segment whose seat id equals the local seat decides the background. If no segment
    // matches, index 0 is used.
    for (int j = 0; j < 4; j++) {
      if (this.gameState.getSeatId((byte)j) != AppHelper.mySeatId) {
        continue;
      }
      int revision = paramRoundResult.segments[j].revision;
      if ((revision == 3) || (revision == 4))
        backgroundIndex = 1;
      else if ((revision != 1) && (revision != 2))
        backgroundIndex = 2;
      break;
    }

    this.rootNode = new TexturedSprite();
    this.rootNode.setPosition(0.0F, 0.0F);
    this.rootNode.setAnchor(0.0F, 0.0F);
    this.rootNode.setOwnsBitmap(true);
    this.rootNode.setKey(8000L);
    // Key 8000 identifies this root on the stage; tick and finish look up children by key 8012,
    // 8010 and 8011 under it.
    this.stage.addChild(this.rootNode, 500);

    this.rootNode.setScale(1.0F, this.scale);

    String backgroundName = String.format(Locale.US, "winnerbg%d.jpg", new Object[] { Integer.valueOf(backgroundIndex) });

    TexturedSprite background = new TexturedSprite(this.backgroundPack.loadBitmap(backgroundName));
    background.setPosition(0.0F, 0.0F);
    background.setAnchor(0.0F, 0.0F);
    background.setOwnsBitmap(true);
    // Stretches the background to the 960x640 layout space whatever the bitmap size; a 480x320
    // image gets scale 2 on both axes.
    float f1 = 960.0F / background.getWidth();
    float f2 = 640.0F / background.getHeight();
    background.setScaleAndPivot(f1, f2, 0.0F, 0.0F);

    this.rootNode.addChild(background, -1);

    this.winnerId = paramRoundResult.winner;

    TexturedSprite table = new TexturedSprite(AppUtil.loadAssetBitmap("winnertable.png"));
    table.setPosition(480.0F, 320.0F);
    table.setAnchor(0.5F, 0.5F);
    table.setOwnsBitmap(true);
    this.rootNode.addChild(table, 501);

    TexturedSprite localTexturedSprite1 = new TexturedSprite(this.winnerPack.loadBitmap("winnertag.png"));
    localTexturedSprite1.setPosition(557.0F, 321.0F);
    localTexturedSprite1.setAnchor(0.0F, 0.0F);
    localTexturedSprite1.setOwnsBitmap(true);
    this.rootNode.addChild(localTexturedSprite1, 501);

    // Seat position of the first segment with revision 1 or 2. It stays 0 when none has, so seat
    // 0's tiles are then measured for the highlight card.
    byte winnerSeat = 0;
    for (int j = 0; j < 4; j++) {
      LongRecord segment = paramRoundResult.segments[j];
      if ((segment.revision == 1) || (segment.revision == 2)) {
        winnerSeat = this.gameState.getPosition(segment.code);
        break;
      }
    }

    // Extent of the winner's tiles, used to size the highlight card
    int minPos = 65535;
    int maxPos = 0;
    // Running key counter shared by every tile and list sprite; tiles get 4000 + keyIndex, list
    // texts 5000 + keyIndex and 6000 + keyIndex.
    int keyIndex = 0;

    for (int seat = 0; seat <= 3; seat++) {
      if (seat == 1) {
        // Seat 1 is laid out from the last slot backwards
        for (int i = 7; i >= 0; i--) {
          // Bonus tiles are drawn upwards from handOrigins[1] = (854, 410): slot 7 at y 410, slot
          // 6 at y 382, and so on in steps of 28.
          int flower = this.bonusTiles[seat][i];
          if (flower == 0) {
            continue;
          }
          String name = String.format(Locale.US, "wf1%d.png", new Object[] { Integer.valueOf(flower) });
          TexturedSprite sprite = new TexturedSprite(this.cardPack.getBitmap(name));
          Point origin = this.handOrigins[seat];
          sprite.setPosition(origin.x, origin.y - this.meldSpacingX[seat] * (7 - i));
          sprite.setAnchor(0.5F, 0.5F);
          sprite.setOwnsBitmap(false);
          this.rootNode.addChild(sprite, 503);
        }

        // meldTiles is the number of handCards entries taken by melds; for example melds of kinds
        // 1 and 3 give 3 + 4 = 7.
        int meldTiles = 0;
        for (int i = 0; i < 5; i++) {
          byte kind = this.meldKinds[seat][i];
          if (kind == 0)
            break;
          if ((kind == 1) || (kind == 2)) {
            meldTiles += 3;
          } else if ((kind == 3) || (kind == 4)) {
            meldTiles += 4;
          }
        }

        // Counts nonzero tiles in indices 0..22. The count only anchors the y formula below, so a
        // zero entry in the middle shifts every tile above it.
        int tileCount = 0;
        for (int i = 0; i < 23; i++) {
          if (this.handCards[seat][i] != 0)
            tileCount++;
        }

        boolean firstTile = true;
        // Hand tiles are drawn from index 23 down to meldTiles + 1. Entries at or below meldTiles
        // are left for the meld loop.
        for (int i = 23; (i >= 1) && (i != meldTiles); i--) {
          int[] row = this.handCards[seat];
          int tile = row[i];
          if (tile == 0) {
            continue;
          }
          // Values above 100 have 100 removed, and the result is written back into handCards, so
          // the shared array changes after the first show.
          if (tile > 100) {
            tile -= 100;
            row[i] = tile;
          }
          int gap;
          // Only the first tile drawn for a winning seat 1, the highest filled index, is pushed by
          // gapOffsets[1] = 18.
          if ((winnerSeat == seat) && (firstTile)) {
            gap = this.gapOffsets[1];
            firstTile = false;
          } else {
            gap = 0;
          }
          String name = String.format(Locale.US, "wc1%d.png", new Object[] { Integer.valueOf(row[i]) });
          TexturedSprite sprite = new TexturedSprite(this.cardPack.getBitmap(name));
          Point origin = this.tileOrigins[seat];
          // With origin y 575 and step 28, tileCount 14 and i 14 give y = 575 - 0 - 5 = 570, and i
          // 13 gives 542; the -5 is rowGap[1].
          int y = origin.y - this.tileSpacingY[seat] * (tileCount - i) - this.rowGap[seat] + gap;
          // Only the winning seat's tile positions widen minPos and maxPos, which later size the
          // highlight card.
          if (winnerSeat == seat) {
            if (y > maxPos) maxPos = y;
            if (y < minPos) minPos = y;
          }
          sprite.setPosition(origin.x, y);
          sprite.setOwnsBitmap(false);
          sprite.setKey(keyIndex + 4000);
          sprite.setScale(1.1F, 1.1F);
          sprite.setAnchor(0.5F, 0.5F);
          this.rootNode.addChild(sprite, 503);
          keyIndex++;
        }

        // Melds are walked from the last kind back to the first. Each takes three tiles, or four
        // for kinds 3 and 4, from handCards[seat][meldTiles] downwards.
        for (int i = 4; i >= 0; i--) {
          if (this.meldKinds[seat][i] == 0) {
            continue;
          }
          for (int k = 0; k < 3; k++) {
            // handCards[seat][meldTiles] is read before meldTiles is decremented, so the first
            // meld tile drawn is the highest meld index.
            String name = String.format(Locale.US, "wc1%d.png", new Object[] { Integer.valueOf(this.handCards[seat][meldTiles]) });
            TexturedSprite sprite = new TexturedSprite(this.cardPack.getBitmap(name));
            Point origin = this.tileOrigins[seat];
            // All three tiles of one meld share the y computed from the current meldTiles, which
            // moves by 28 per tile as meldTiles drops.
            int y = origin.y - this.tileSpacingY[seat] * (tileCount - meldTiles + 1);
            if (winnerSeat == seat) {
              if (y > maxPos) maxPos = y;
              if (y < minPos) minPos = y;
            }
            sprite.setPosition(origin.x, y);
            sprite.setAnchor(0.5F, 0.5F);
            sprite.setOwnsBitmap(false);
            sprite.setKey(keyIndex + 4000);
            sprite.setScale(1.1F, 1.1F);
            this.rootNode.addChild(sprite, 503);
            keyIndex++;
            meldTiles--;
          }

          byte kind = this.meldKinds[seat][i];
          // A kong's fourth tile comes from the next lower index and is offset by rowInset[1] =
          // 15. It does not widen the highlight extent.
          if ((kind == 4) || (kind == 3)) {
            String name = String.format(Locale.US, "wc1%d.png", new Object[] { Integer.valueOf(this.handCards[seat][meldTiles]) });
            TexturedSprite sprite = new TexturedSprite(this.cardPack.getBitmap(name));
            Point origin = this.tileOrigins[seat];
            sprite.setPosition(origin.x, origin.y - this.tileSpacingY[seat] * (tileCount - meldTiles - 2) - this.rowInset[seat]);
            sprite.setAnchor(0.5F, 0.5F);
            sprite.setOwnsBitmap(false);
            sprite.setKey(keyIndex + 4000);
            sprite.setScale(1.1F, 1.1F);
            this.rootNode.addChild(sprite, 503);
            keyIndex++;
            meldTiles--;
          }
        }

      }
      else
      {
        // Seats 0, 2 and 3 read bonus tiles in order up to the first zero. Seat 3 steps down in y
        // by -28 per tile, the others along x; seat 0 from (280, 120) goes 280, 310, 340.
        for (int i = 0; (i < 8) && (this.bonusTiles[seat][i] != 0); i++) {
          String name = String.format(Locale.US, "wf%d%d.png", new Object[] { Byte.valueOf((byte)seat), Integer.valueOf(this.bonusTiles[seat][i]) });

          TexturedSprite sprite = new TexturedSprite(this.cardPack.getBitmap(name));
          if (seat == 3)
            sprite.setPosition(this.handOrigins[seat].x, this.handOrigins[seat].y + this.meldSpacingX[seat] * i);
          else {
            sprite.setPosition(this.handOrigins[seat].x + this.meldSpacingX[seat] * i, this.handOrigins[seat].y);
          }

          sprite.setAnchor(0.5F, 0.5F);
          sprite.setOwnsBitmap(false);
          this.rootNode.addChild(sprite, 503);
        }

        // Seat 3 runs along y, seats 0 and 2 along x
        int pos;
        // pos walks along the seat's axis. For seat 0 it starts at x 110, and the three meld tiles
        // land at 110, 153 and 196 with step 43.
        if (seat == 3) pos = this.tileOrigins[seat].y; else
          pos = this.tileOrigins[seat].x;

        // Index 0 of handCards is skipped for these seats; meld tiles start at index 1.
        int tileIndex = 1;
        for (int i = 0; (i < 5) && (this.meldKinds[seat][i] != 0); i++) {
          for (int k = 0; k < 3; k++) {
            String name = String.format(Locale.US, "wc%d%d.png", new Object[] { Byte.valueOf((byte)seat), Integer.valueOf(this.handCards[seat][tileIndex]) });
            TexturedSprite sprite = new TexturedSprite(this.cardPack.getBitmap(name));
            if (seat == 3)
              sprite.setPosition(this.tileOrigins[seat].x, pos);
            else {
              sprite.setPosition(pos, this.tileOrigins[seat].y);
            }
            if (winnerSeat == seat) {
              if (pos > maxPos) maxPos = pos;
              if (pos < minPos) minPos = pos;
            }
            sprite.setAnchor(0.5F, 0.5F);
            sprite.setOwnsBitmap(false);
            sprite.setKey(keyIndex + 4000);
            sprite.setScale(1.1F, 1.1F);
            this.rootNode.addChild(sprite, 503);
            int nextKey = keyIndex + 1;
            tileIndex++;

            byte kind = this.meldKinds[seat][i];
            // At the middle tile (k == 1) of a kind 3 or 4 meld, the next handCards entry is drawn
            // on top, shifted by rowInset, and uses key keyIndex + 4001. keyIndex then advances by
            // 2 and tileIndex by 1 extra, so a kong uses four entries but three steps of pos.
            if (((kind != 4) && (kind != 3)) || (k != 1)) {
              keyIndex = nextKey;
            } else {
              // Fourth tile of a kong is stacked on the middle one
              String extraName = String.format(Locale.US, "wc%d%d.png", new Object[] { Byte.valueOf((byte)seat), Integer.valueOf(this.handCards[seat][tileIndex]) });
              TexturedSprite extra = new TexturedSprite(this.cardPack.getBitmap(extraName));
              if (seat == 3)
                extra.setPosition(this.tileOrigins[seat].x, this.rowInset[seat] + pos);
              else {
                extra.setPosition(pos, this.tileOrigins[seat].y + this.rowInset[seat]);
              }
              extra.setAnchor(0.5F, 0.5F);
              extra.setOwnsBitmap(false);
              extra.setKey(keyIndex + 4001);
              extra.setScale(1.1F, 1.1F);
              this.rootNode.addChild(extra, 503);
              keyIndex += 2;
              tileIndex++;
            }
            pos += this.tileSpacingY[seat];
          }
        }

        // Hand tiles start one rowGap past the last meld slot; seat 0 after one meld starts at 239
        // + 10 = 249.
        int handPos = pos + this.rowGap[seat];

        // Hand tiles continue from the index after the melds up to the first zero, at most index
        // 23.
        for (; tileIndex < 24; tileIndex++) {
          int[] row = this.handCards[seat];
          if (row[tileIndex] == 0) {
            break;
          }
          // On the winning seat, the last tile (next entry zero) is pushed out by
          // gapOffsets[seat], for example 12 px more for seat 0.
          if ((winnerSeat == seat) && (row[tileIndex + 1] == 0)) {
            handPos += this.gapOffsets[seat];
          }
          String name = String.format(Locale.US, "wc%d%d.png", new Object[] { Byte.valueOf((byte)seat), Integer.valueOf(this.handCards[seat][tileIndex]) });
          TexturedSprite sprite = new TexturedSprite(this.cardPack.getBitmap(name));
          if (seat == 3)
            sprite.setPosition(this.tileOrigins[seat].x, handPos);
          else {
            sprite.setPosition(handPos, this.tileOrigins[seat].y);
          }
          if (winnerSeat == seat) {
            if (handPos > maxPos) maxPos = handPos;
            if (handPos < minPos) minPos = handPos;
          }
          sprite.setAnchor(0.5F, 0.5F);
          sprite.setOwnsBitmap(false);

          sprite.setKey(keyIndex + 4000);
          sprite.setScale(1.1F, 1.1F);
          this.rootNode.addChild(sprite, 503);
          keyIndex++;
          handPos += this.tileSpacingY[seat];
        }
      }
    }

    // The highlight card is stretched along the winner's tile extent plus a margin: 100 for side
    // seats, 150 for top and bottom. The other axis gets scale 2, negated for seats 1 and 2, which
    // mirrors the image. For seat 0 with minPos 110 and maxPos 600, span is 490, the stretch
    // numerator is 640 and the center is 355.
    if ((winnerSeat == 1) || (winnerSeat == 3)) {
      TexturedSprite card = new TexturedSprite(AppUtil.loadAssetBitmap("wincard1.png"));
      int span = maxPos - minPos;
      float scaleY = (span + 100) / card.getWidth();
      int center = span / 2 + minPos;
      card.setOwnsBitmap(true);
      card.setScale(winnerSeat == 3 ? 2.0F : -2.0F, scaleY);
      card.setPosition(this.cardAnchors[winnerSeat], center);
      card.setAnchor(0.5F, 0.5F);
      this.rootNode.addChild(card, 502);
    } else if ((winnerSeat == 0) || (winnerSeat == 2)) {
      TexturedSprite card = new TexturedSprite(AppUtil.loadAssetBitmap("wincard0.png"));
      int span = maxPos - minPos;
      float scaleX = (span + 150) / card.getWidth();
      int center = span / 2 + minPos;
      card.setOwnsBitmap(true);
      card.setScale(scaleX, winnerSeat == 0 ? 2.0F : -2.0F);
      card.setPosition(center, this.cardAnchors[winnerSeat]);
      card.setAnchor(0.5F, 0.5F);
      this.rootNode.addChild(card, 502);
    }

    int[] leftKeys = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    int[] rightKeys = { -1, -1, -1, -1, -1, -1, -1 };
    int totalTai = 0;

    // Each entry packs the style id in the high byte and its tai in the low byte
    int leftRow = 0;
    // Entries 6 to 14 of extras (up to nine) fill the left list, and entries 0 to 5 the right
    // list. The left y uses the entry index, so entry 6 sits at 239 + 96 = 335.
    for (int i7 = 6; (i7 < paramRoundResult.count) && (i7 < 15); ++i7) {
      int i8 = paramRoundResult.extras[i7];

      // For example 0x0305 is style 3 with a tai of 5. Both bytes are read as signed, so byte
      // values from 128 up count as negative.
      byte b9 = (byte)(i8 & 0xFF);
      byte b10 = (byte)(i8 >> 8);
      totalTai += b9;

      // Style ids past the end of AppHelper.tempTexts fall back to text 0.
      if (b10 >= AppHelper.tempTexts.length) {
        b10 = 0;
      }
      TextSprite localTextSprite = new TextSprite(AppHelper.tempTexts[b10]);
      localTextSprite.setPosition(this.leftListOrigin.x, this.leftListOrigin.y + 16 * i7);
      localTextSprite.setAnchor(0.0F, 0.5F);
      localTextSprite.setTextSize(16.0F);
      // Style ids 66 and 75 are shown in red, and both their name and value texts are colored the
      // same way.
      if ((b10 == 66) || (b10 == 75))
        localTextSprite.setTextColor(Color.rgb(255, 0, 0));
      else {
        localTextSprite.setTextColor(Color.rgb(0, 0, 0));
      }
      localTextSprite.setKey(keyIndex + 5000);
      this.rootNode.addChild(localTextSprite, 504);

      localTextSprite = new TextSprite(String.format(Locale.US, "%d %s", new Object[] { Byte.valueOf(b9), AppUtil.resources.getString(R.string.txt_styleunit) }));

      localTextSprite.setPosition(this.leftValueOrigin.x, this.leftValueOrigin.y + 16 * i7);
      localTextSprite.setAnchor(1.0F, 0.5F);
      localTextSprite.setTextSize(16.0F);
      if ((b10 == 66) || (b10 == 75))
        localTextSprite.setTextColor(Color.rgb(255, 0, 0));
      else {
        localTextSprite.setTextColor(Color.rgb(0, 0, 0));
      }
      localTextSprite.setKey(keyIndex + 6000);
      this.rootNode.addChild(localTextSprite, 504);

      leftKeys[leftRow] = keyIndex;

      keyIndex++;
      leftRow++;
    }

    // The right list holds entries 0 to 5 of extras; its value column is right-aligned at x 760
    // through anchor 1.0.
    int i9 = 0; for (int b11 = 0; (b11 < paramRoundResult.count) && (b11 < 6); ++b11) {
      int i10 = paramRoundResult.extras[b11];

      byte b12 = (byte)(i10 & 0xFF);
      byte b13 = (byte)(i10 >> 8);
      totalTai += b12;
      if (b13 >= AppHelper.tempTexts.length) {
        b13 = 0;
      }
      TextSprite localTextSprite = new TextSprite(AppHelper.tempTexts[b13]);
      localTextSprite.setPosition(this.rightListOrigin.x, this.rightListOrigin.y + 16 * b11);
      localTextSprite.setAnchor(0.0F, 0.5F);
      localTextSprite.setTextSize(16.0F);
      if ((b13 == 66) || (b13 == 75))
        localTextSprite.setTextColor(Color.rgb(255, 0, 0));
      else {
        localTextSprite.setTextColor(Color.rgb(0, 0, 0));
      }
      localTextSprite.setKey(keyIndex + 5000);
      this.rootNode.addChild(localTextSprite, 504);

      localTextSprite = new TextSprite(String.format(Locale.US, "%d %s", new Object[] { Byte.valueOf(b12), AppUtil.resources.getString(R.string.txt_styleunit) }));

      localTextSprite.setPosition(this.rightValueOrigin.x, this.rightValueOrigin.y + 16 * b11);
      localTextSprite.setAnchor(1.0F, 0.5F);
      localTextSprite.setTextSize(16.0F);
      if ((b13 == 66) || (b13 == 75))
        localTextSprite.setTextColor(Color.rgb(255, 0, 0));
      else {
        localTextSprite.setTextColor(Color.rgb(0, 0, 0));
      }
      localTextSprite.setKey(keyIndex + 6000);
      this.rootNode.addChild(localTextSprite, 504);

      rightKeys[i9] = keyIndex;

      keyIndex++;
      i9++;
    }

    // Only the upper end is clamped; a total below zero from signed bytes is shown as is.
    if (totalTai > 255) totalTai = 255;

    Rect2 localObject2 = new Rect2(this.totalScoreRect);
    TextSprite localTextSprite = new TextSprite(String.format(Locale.US, "%d", new Object[] { Integer.valueOf(totalTai) }), localObject2.getFont());

    localTextSprite.setPosition(localObject2.getCenterX(), localObject2.getCenterY());
    localTextSprite.setAnchor(0.5F, 0.5F);
    localTextSprite.setTextSize(26.0F);
    localTextSprite.setTextColor(Color.rgb(255, 255, 255));

    // The total's key is keyIndex + 6000 after the list loops have finished advancing keyIndex.
    keyIndex += 6000;
    localTextSprite.setKey(keyIndex);
    this.rootNode.addChild(localTextSprite, 504);

    // Opened even when online; the editor is used only in offline mode, and only when preferences
    // exist.
    SharedPreferences localSharedPreferences = this.activity.getSharedPreferences("Avector.iTWMJ", 0);
    SharedPreferences.Editor localEditor = localSharedPreferences == null ? null : localSharedPreferences.edit();
    // row counts result rows across the three loops below, so winners take the first rows, losers
    // the next, and all others the rest.
    int row = 0;
    for (int i13 = 0; i13 < 4; ++i13) {
      LongRecord localObject3 = paramRoundResult.segments[i13];
      if ((localObject3.revision != 1) && (localObject3.revision != 2)) {
        continue;
      }
      PlayerSlot slot = this.slots[row];
      slot.resultShown = false;
      slot.playerId = localObject3.code;

      // Stores the player's end points through AppUtil.encryptLong, the same encoding used for the
      // saved records.
      this.gameState.setPlayerPoint(localObject3.code, AppUtil.encryptLong(localObject3.endTime));
      Rect2 localObject4 = new Rect2(this.nameRects[row]);
      localTextSprite = new TextSprite(this.gameState.getPlayerName(paramRoundResult.segments[i13].code), localObject4.getFont());
      localTextSprite.setPosition(localObject4.getCenterX(), localObject4.getCenterY());
      localTextSprite.setAnchor(0.5F, 0.5F);
      localTextSprite.setTextSize(26.0F);
      localTextSprite.setTextColor(Color.rgb(0, 0, 0));
      localTextSprite.setAutoFitLimits(true, 12.0F);
      this.rootNode.addChild(localTextSprite, 504);

      Rect2 localObject7 = new Rect2(this.pointRects[row]);
      localTextSprite = new TextSprite(String.format(Locale.US, "%d", new Object[] { Long.valueOf(paramRoundResult.segments[i13].endTime) }), localObject7.getFont());

      localTextSprite.setPosition(localObject7.getCenterX(), localObject7.getCenterY());
      localTextSprite.setAnchor(0.5F, 0.5F);
      localTextSprite.setTextSize(26.0F);
      localTextSprite.setSize(186.0F, 30.0F);
      localTextSprite.setTextColor(Color.rgb(0, 0, 0));
      localTextSprite.setAutoFitLimits(true, 12.0F);
      this.rootNode.addChild(localTextSprite, 504);

      Rect2 localObject5 = new Rect2(this.extraRects[row]);
      localTextSprite = new TextSprite(String.format(Locale.US, "%d", new Object[] { Long.valueOf(paramRoundResult.segments[i13].startTime) }), localObject5.getFont());

      localTextSprite.setPosition(localObject5.getCenterX(), localObject5.getCenterY());
      localTextSprite.setAnchor(0.5F, 0.5F);
      localTextSprite.setTextSize(26.0F);
      localTextSprite.setAutoFitLimits(true, 12.0F);
      localTextSprite.setTextColor(Color.rgb(255, 0, 0));
      this.rootNode.addChild(localTextSprite, 504);

      // The span value is shown in blue only on winner rows, and only when it is positive.
      if (paramRoundResult.span > 0L) {
        Rect2 localObject6 = new Rect2(this.bonusRects[row]);
        localTextSprite = new TextSprite(String.format(Locale.US, "%d", new Object[] { Long.valueOf(paramRoundResult.span) }), localObject6.getFont());

        localTextSprite.setPosition(localObject6.getCenterX(), localObject6.getCenterY());
        localTextSprite.setAnchor(0.5F, 0.5F);
        localTextSprite.setTextSize(26.0F);
        localTextSprite.setTextColor(Color.rgb(0, 0, 255));
        localTextSprite.setAutoFitLimits(true, 12.0F);
        this.rootNode.addChild(localTextSprite, 504);
      }

      TexturedSprite localTexturedSprite4 = new TexturedSprite(this.winnerPack.loadBitmap("winner_win.png"));
      localTexturedSprite4.setPosition(this.winMarkOrigins[row]);
      localTexturedSprite4.setAnchor(0.5F, 0.5F);
      localTexturedSprite4.setOwnsBitmap(true);
      this.rootNode.addChild(localTexturedSprite4, 503);
      ArrayList localList = new ArrayList();
      // The win mark moves 5 right then 5 back, each step taking 400, and RepeatAction with -1
      // loops this for as long as the node exists.
      localList.add(new MoveByAction(5.0F, 0.0F, 400));
      localList.add(new MoveByAction(-5.0F, 0.0F, 400));
      localTexturedSprite4.addComponent(new RepeatAction(new SequenceAction(localList), -1));

      row++;

      // In offline mode the local winner's counters are updated: Zhimo for revision 1, Hu for
      // revision 2, plus the tai total, the won points and the current point total. Every other
      // winner stores only its end points under a role slot. Each counter is read with an empty
      // default, decoded, increased and encoded again.
      if ((AppHelper.offlineMode) && (localSharedPreferences != null))
        try {
          LongRecord segment = paramRoundResult.segments[i13];
          if (AppHelper.mySeatId == segment.code) {
            int i15 = segment.revision;
            if (i15 == 1) {
              localEditor.putString("SingleRecord_Zhimo", AppUtil.encryptLong(AppUtil.decodeLong(localSharedPreferences.getString("SingleRecord_Zhimo", "")) + 1L));
            } else if (i15 == 2) {
              localEditor.putString("SingleRecord_Hu", AppUtil.encryptLong(AppUtil.decodeLong(localSharedPreferences.getString("SingleRecord_Hu", "")) + 1L));
            }
            localEditor.putString("SingleRecord_WinTai", AppUtil.encryptLong(AppUtil.decodeLong(localSharedPreferences.getString("SingleRecord_WinTai", "")) + totalTai));

            localEditor.putString("SingleRecord_WinPoint", AppUtil.encryptLong(AppUtil.decodeLong(localSharedPreferences.getString("SingleRecord_WinPoint", "")) + paramRoundResult.segments[i13].startTime));

            localEditor.putString("SingleRecord_Point", AppUtil.encryptLong(paramRoundResult.segments[i13].endTime));

            localEditor.apply(); } else {
            int i15 = this.gameState.getRoleIndex(segment.code);
            // Role index 3 is saved under slot 10 instead of 3.
            i15 = i15 == 3 ? 10 : i15;
            localEditor.putString(String.format(Locale.US, "Single_RolePoint%d", new Object[] { Integer.valueOf(i15) }), AppUtil.encryptLong(paramRoundResult.segments[i13].endTime));

            localEditor.apply();
          }
        } catch (Exception localException1) {
          localException1.printStackTrace();
        }
    }

    for (int i13 = 0; i13 < 4; ++i13) {
      LongRecord localObject3 = paramRoundResult.segments[i13];
      if ((localObject3.revision != 3) && (localObject3.revision != 4)) {
        continue;
      }
      PlayerSlot slot = this.slots[row];
      slot.resultShown = false;
      slot.playerId = localObject3.code;

      this.gameState.setPlayerPoint(localObject3.code, AppUtil.encryptLong(localObject3.endTime));
      Rect2 localObject4 = new Rect2(this.nameRects[row]);
      localTextSprite = new TextSprite(this.gameState.getPlayerName(paramRoundResult.segments[i13].code), localObject4.getFont());
      localTextSprite.setPosition(localObject4.getCenterX(), localObject4.getCenterY());
      localTextSprite.setAnchor(0.5F, 0.5F);
      localTextSprite.setTextSize(26.0F);
      localTextSprite.setTextColor(Color.rgb(0, 0, 0));
      localTextSprite.setAutoFitLimits(true, 12.0F);
      this.rootNode.addChild(localTextSprite, 504);

      Rect2 localObject6 = new Rect2(this.pointRects[row]);
      localTextSprite = new TextSprite(String.format(Locale.US, "%d", new Object[] { Long.valueOf(paramRoundResult.segments[i13].endTime) }), localObject6.getFont());

      localTextSprite.setPosition(localObject6.getCenterX(), localObject6.getCenterY());
      localTextSprite.setAnchor(0.5F, 0.5F);
      localTextSprite.setTextSize(26.0F);
      localTextSprite.setTextColor(Color.rgb(0, 0, 0));
      localTextSprite.setAutoFitLimits(true, 12.0F);
      this.rootNode.addChild(localTextSprite, 504);

      Rect2 localObject7 = new Rect2(this.extraRects[row]);
      localTextSprite = new TextSprite(String.format(Locale.US, "%d", new Object[] { Long.valueOf(paramRoundResult.segments[i13].startTime) }), localObject7.getFont());

      localTextSprite.setPosition(localObject7.getCenterX(), localObject7.getCenterY());
      localTextSprite.setAnchor(0.5F, 0.5F);
      // Loser rows show the start value in green at 16 pt without auto-fit, unlike the red 26 pt
      // auto-fit text on winner rows.
      localTextSprite.setTextSize(16.0F);
      localTextSprite.setTextColor(Color.rgb(0, 200, 0));
      this.rootNode.addChild(localTextSprite, 504);

      TexturedSprite localTexturedSprite4 = new TexturedSprite(this.winnerPack.loadBitmap("winner_lose.png"));
      localTexturedSprite4.setPosition(this.winMarkOrigins[row]);
      localTexturedSprite4.setAnchor(0.5F, 0.5F);
      localTexturedSprite4.setOwnsBitmap(true);
      this.rootNode.addChild(localTexturedSprite4, 503);

      row++;

      if (!AppHelper.offlineMode) continue;

      // A loser left with fewer than 1000 points is topped up to 5000
      LongRecord loser = paramRoundResult.segments[i13];
      // The top-up changes the shared segment after setPlayerPoint and the point text used the old
      // value. Only the records saved below, and any later reader of the segment, see 5000.
      if (loser.endTime < 1000L) {
        loser.endTime = 5000L;
        if (AppHelper.mySeatId == loser.code) {
          // The toast is posted to the handler so that it runs through the Handler's queue instead
          // of inside show().
          this.handler.post(new Runnable()
          {
            @Override
            public void run() {
              AppHelper.showShortToast(WinnerScreen.this.activity, WinnerScreen.this.activity.getString(R.string.games_givepoint));
            }
          });
        }
      }

      if (localSharedPreferences == null) continue;
      try {
        LongRecord segment = paramRoundResult.segments[i13];
        if (AppHelper.mySeatId == segment.code)
        {
          int b5 = segment.revision;
          // Revision 3 increments the Lose counter and revision 4 the Gun counter. The round's
          // total tai and the start value are added to the loss totals.
          if (b5 == 3) {
            localEditor.putString("SingleRecord_Lose", AppUtil.encryptLong(AppUtil.decodeLong(localSharedPreferences.getString("SingleRecord_Lose", "")) + 1L));
          } else if (b5 == 4) {
            localEditor.putString("SingleRecord_Gun", AppUtil.encryptLong(AppUtil.decodeLong(localSharedPreferences.getString("SingleRecord_Gun", "")) + 1L));
          }
          localEditor.putString("SingleRecord_LoseTai", AppUtil.encryptLong(AppUtil.decodeLong(localSharedPreferences.getString("SingleRecord_LoseTai", "")) + totalTai));

          localEditor.putString("SingleRecord_LosePoint", AppUtil.encryptLong(AppUtil.decodeLong(localSharedPreferences.getString("SingleRecord_LosePoint", "")) + paramRoundResult.segments[i13].startTime));

          localEditor.putString("SingleRecord_Point", AppUtil.encryptLong(paramRoundResult.segments[i13].endTime));

          localEditor.apply();
        } else {
          int b5 = this.gameState.getRoleIndex(segment.code);
          b5 = b5 == 3 ? 10 : b5;
          localEditor.putString(String.format(Locale.US, "Single_RolePoint%d", new Object[] { Integer.valueOf(b5) }), AppUtil.encryptLong(paramRoundResult.segments[i13].endTime));

          localEditor.apply();
        }
      } catch (Exception localException2) {
        localException2.printStackTrace();
      }
    }

    for (int i8 = 0; i8 < 4; ++i8) {
      LongRecord localObject3 = paramRoundResult.segments[i8];
      // Rows for revision 0 show only the name and points, with no mark or record update.
      if (localObject3.revision != 0) continue;
      PlayerSlot slot = this.slots[row];
      slot.resultShown = false;
      slot.playerId = localObject3.code;

      this.gameState.setPlayerPoint(localObject3.code, AppUtil.encryptLong(localObject3.endTime));
      Rect2 localObject4 = new Rect2(this.nameRects[row]);
      localTextSprite = new TextSprite(this.gameState.getPlayerName(paramRoundResult.segments[i8].code), localObject4.getFont());
      localTextSprite.setPosition(localObject4.getCenterX(), localObject4.getCenterY());
      localTextSprite.setAnchor(0.5F, 0.5F);
      localTextSprite.setTextSize(26.0F);
      localTextSprite.setTextColor(Color.rgb(0, 0, 0));
      localTextSprite.setAutoFitLimits(true, 12.0F);
      this.rootNode.addChild(localTextSprite, 504);

      Rect2 localObject6 = new Rect2(this.pointRects[row]);
      localTextSprite = new TextSprite(String.format(Locale.US, "%d", new Object[] { Long.valueOf(paramRoundResult.segments[i8].endTime) }), localObject6.getFont());

      localTextSprite.setPosition(localObject6.getCenterX(), localObject6.getCenterY());
      localTextSprite.setAnchor(0.5F, 0.5F);
      localTextSprite.setTextSize(26.0F);
      localTextSprite.setTextColor(Color.rgb(0, 0, 0));
      localTextSprite.setAutoFitLimits(true, 12.0F);
      this.rootNode.addChild(localTextSprite, 504);

      row++;
    }
    // Once per offline round: bumps the round count, adds the seconds since startTime, stores the
    // current date formatted by AppUtil and flags the records as updated.
    if ((AppHelper.offlineMode) && (localSharedPreferences != null))
      try {
        localEditor.putString("SingleRecord_Round", AppUtil.encryptLong(AppUtil.decodeLong(localSharedPreferences.getString("SingleRecord_Round", "")) + 1L));

        localEditor.putString("SingleRecord_Time", AppUtil.encryptLong(AppUtil.decodeLong(localSharedPreferences.getString("SingleRecord_Time", "")) + (System.currentTimeMillis() - this.startTime) / 1000L));

        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(System.currentTimeMillis());
        localEditor.putString("SingleRecord_Last", AppUtil.formatDate(localCalendar));

        localEditor.putBoolean("SingleRecord_Update", true);

        localEditor.apply();
      } catch (Exception localException3) {
        localException3.printStackTrace();
      }
    String str;
    // Tags are placed by seat position, not by result row. Revisions 1, 2 and 3/4 pick different
    // images, other revisions get none, and positions outside 0..3 are skipped.
    for (int i10 = 0; i10 < 4; ++i10) {
      LongRecord localObject3 = paramRoundResult.segments[i10];
      switch (localObject3.revision) {
      case 1:
        str = "winnertag_zhimo.png";
        break;
      case 2:
        str = "winnertag_win.png";
        break;
      case 3:
      case 4:
        str = "winnertag_lose.png";
        break;
      default:
        continue;
      }

      byte tagSeat = this.gameState.getPosition(localObject3.code);
      if ((tagSeat <= -1) || (tagSeat >= 4)) continue;
      TexturedSprite localTexturedSprite3 = new TexturedSprite(this.winnerPack.loadBitmap(str));
      localTexturedSprite3.setPosition(this.tagOrigins[tagSeat]);
      localTexturedSprite3.setOwnsBitmap(true);
      localTexturedSprite3.setAnchor(0.5F, 0.5F);
      this.rootNode.addChild(localTexturedSprite3, 503);
      localTexturedSprite3.addComponent(new RepeatAction(new CircleAction(3, 3, 3000), -1));
    }

    this.buttons.clear();

    // Each button is given three sprites from winner_buttonexit, winner_buttonexito and
    // winner_buttonexitd; the same holds for the ready button below.
    TexturedSprite localObject8 = new TexturedSprite(this.winnerPack.loadBitmap("winner_buttonexit.png"));

    TexturedSprite localTexturedSprite4 = new TexturedSprite(this.winnerPack.loadBitmap("winner_buttonexito.png"));

    TexturedSprite localObject6 = new TexturedSprite(this.winnerPack.loadBitmap("winner_buttonexitd.png"));

    Button2 localButton2 = new Button2(localObject8, localTexturedSprite4, localObject6);
    localButton2.setKey(8011L);
    localButton2.setAnchor(0.5F, 0.5F);
    localButton2.setPosition(this.exitOrigin);
    // The click is deferred through the handler, so finish runs in a later message instead of
    // inside the touch dispatch.
    localButton2.setListener(new Button2.ButtonListener()
    {
      @Override
      public void onClick(final Button2 paramAnonymousButton2) {
        WinnerScreen.this.handler.post(new Runnable() {
          @Override
          public void run() {
            WinnerScreen.this.finish(paramAnonymousButton2.getKeyInt());
          }
        });
      }
    });
    this.buttons.add(localButton2);
    this.rootNode.addChild(localButton2, 506);

    localObject8 = new TexturedSprite(this.winnerPack.loadBitmap("winner_buttonready.png"));
    localTexturedSprite4 = new TexturedSprite(this.winnerPack.loadBitmap("winner_buttonreadyo.png"));

    localObject6 = new TexturedSprite(this.winnerPack.loadBitmap("winner_buttonreadyd.png"));

    localButton2 = new Button2(localObject8, localTexturedSprite4, localObject6);
    localButton2.setKey(8010L);
    localButton2.setAnchor(0.5F, 0.5F);
    localButton2.setPosition(this.readyOrigin);
    localButton2.setListener(new Button2.ButtonListener()
    {
      @Override
      public void onClick(final Button2 paramAnonymousButton2) {
        WinnerScreen.this.handler.post(new Runnable() {
          @Override
          public void run() {
            WinnerScreen.this.finish(paramAnonymousButton2.getKeyInt());
          }
        });
      }
    });
    this.buttons.add(localButton2);
    this.rootNode.addChild(localButton2, 506);

    // The countdown is halved when the local seat is on auto play, and then raised to at least 6.
    // For example flag 10 on auto play gives 5, then 6, with halfCountdown 3. The adjusted value
    // is written back into the record.
    if (this.gameState.isAutoPlay(AppHelper.mySeatId)) {
      paramRoundResult.flag /= 2;
    }
    if (paramRoundResult.flag < 6) {
      paramRoundResult.flag = 6;
    }
    this.halfCountdown = ((this.countdown = paramRoundResult.flag) / 2);
    Rect2 localObject9 = new Rect2(this.countdownRect);
    localTextSprite = new TextSprite(String.format(Locale.US, "%d", new Object[] { Integer.valueOf(this.countdown) }), localObject9.getFont());

    localTextSprite.setPosition(localObject9.getCenterX(), localObject9.getCenterY());
    localTextSprite.setAnchor(0.5F, 0.5F);
    localTextSprite.setTextSize(30.0F);
    localTextSprite.setTextColor(Color.rgb(255, 255, 255));

    localTextSprite.setKey(8012L);
    this.rootNode.addChild(localTextSprite, 504);

    SceneNode localEffect = AppHelper.createParticleEffect();
    this.rootNode.addChild(localEffect);
    // Marks the row whose player id is 0, plus any with an id of 65280 or above, right away.
    showWinner(0);
    // running is set only after the scene is complete, so tick, onTap and finish cannot act on a
    // half-built screen; the first tick comes 1000 ms later.
    this.running = true;
    this.handler.postDelayed(this.countdownTask, 1000L);
  }

  /**
   * Stops the timer before taking the lock to destroy the scene, so a queued tick that runs
   * afterwards finds rootNode null and returns. The parameter is not read.
   */
  public void hide(boolean paramBoolean) {
    this.running = false;
    this.handler.removeCallbacks(this.countdownTask);
    synchronized (this.lock) {
      if (this.rootNode != null) {
        this.rootNode.destroy();
        this.rootNode = null;
      }
    }
  }

  /**
   * Ends the screen early only in the second half of the countdown. With countdown 6 and
   * halfCountdown 3, taps at 6, 5 or 4 are ignored and taps at 3 down to 1 send the same message
   * as a timeout.
   */
  public void onTap() {
    if ((this.running) && (this.countdown >= 1) && (this.countdown <= this.halfCountdown))
    {
      this.running = false;
      this.handler.removeCallbacks(this.countdownTask);
      this.countdown = 0;
      Mj16App.sendMessage(8007, 8010, 0);
    }
  }

  /**
   * Sends the result of a button choice once: paramInt is the button key, and ready is 1 only for
   * 8010. After the first call running is false, so a second click or a late key press returns
   * without sending. Under the lock it hides the countdown and disables both buttons so the screen
   * stays visible but inert until hide().
   */
  public final void finish(int paramInt)
  {
    if (!this.running) {
      return;
    }
    int ready = 0;
    this.running = false;
    this.handler.removeCallbacks(this.countdownTask);
    this.countdown = 0;
    synchronized (this.lock) {
      if (this.rootNode != null) {
        TextSprite localTextSprite = (TextSprite)this.rootNode.findChildByKey(8012L);
        if (localTextSprite != null) {
          localTextSprite.setVisible(false);
        }
        Button2 localButton21 = (Button2)this.rootNode.findChildByKey(8010L);
        if (localButton21 != null) {
          localButton21.setEnabled(false);
        }
        Button2 localButton22 = (Button2)this.rootNode.findChildByKey(8011L);
        if (localButton22 != null) {
          localButton22.setEnabled(false);
        }
        if (paramInt == 8010) {
          ready = 1;
        }
      }
    }

    Mj16App.sendMessage(8007, paramInt, ready);
  }

  /**
   * Offers the touch to each button in list order and stops at the first one that reports handling
   * it; the button's listener then schedules finish.
   */
  public boolean onTouch(float paramFloat1, float paramFloat2, int paramInt)
  {
    for (Object localObject : this.buttons) {
      Button2 localButton2 = (Button2)localObject;
      if (localButton2.onTouch(paramFloat1, paramFloat2, paramInt))
        return true;
    }
    return false;
  }

  /**
   * Result row state: the player code shown in the row and whether showWinner() has already placed
   * its ready mark.
   */
  public static class PlayerSlot
  {
    public int playerId = 0;
    public boolean resultShown = false;

    public PlayerSlot()
    {
    }
  }
}
