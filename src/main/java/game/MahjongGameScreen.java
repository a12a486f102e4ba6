package game;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;

import com.ralvenex.itw.itwmj16.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.gfx.Button2;
import app.gfx.ColorSprite;
import app.gfx.MenuCloser;
import app.gfx.MenuGrid;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.gfx.TextSprite;
import app.core.AppUtil;
import app.core.IndexedBitmapLoader;
import app.lobby.AppHelper;
import app.lobby.BaseScene;
import app.lobby.IndexFlag;
import app.lobby.IntRecord;
import app.lobby.IntStringRecord;
import app.lobby.NameRecord;
import app.lobby.StatusMessage;
import app.lobby.TimedRecord;
import app.lobby.Session;
import app.message.FlagMessage;
import app.message.CountersMessage;
import app.message.ChatMessage;
import app.message.Segment;
import app.message.SlotMessage;
import app.message.IntTripleMessage;
import app.message.ProfileMessage;
import app.message.ByteRecord;
import app.message.SingleByteReportMessage;
import app.message.SingleByteMessage;
import app.message.CodeMessage;
import app.message.DrawReply;
import app.message.ByteIntMessage;
import app.message.LongArrayMessage;
import app.message.ByteOnlyMessage;
import app.message.TableMessage;
import app.message.ArrayRecord;
import app.message.Header;
import app.message.TextMessage;
import app.message.NamedRecord;
import app.message.ByteTailRecord;
import app.message.OfflineServer;
import app.message.LongFieldsMessage;
import app.message.TripleIntMessage;
import app.message.LongRecord;
import app.message.LongIntRecord;
import app.message.IntByteMessage;
import app.message.IntCodeMessage;
import app.message.ArrayMessage;
import app.message.FlagRecord;
import app.message.CompositeMessage;
import app.message.WideRecord;
import app.message.ChunkRecord;
import app.message.RevealMessage;
import app.message.PairRecord;
import app.message.ArrayIntRecord;
import app.message.PackedRecord;
import app.message.SlotRecord;
import app.message.SimpleRecord;
import app.message.TaggedRecord;
import app.message.IntOnlyMessage;
import app.message.IntValueMessage;
import ads.AdManager;
import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.MoveToAction;
import animation.RepeatAction;
import animation.SequenceAction;
import ui.SpeedSetting;

public abstract class MahjongGameScreen extends BaseScene {
	public static boolean appPaused;
	public static CardNumberDrawer sharedEffect;
	public final int visibleHandTileCount;
	public final boolean debugFlag;
	public final long[] reactionThresholds;
	public final Point menuButtonPos;
	public final Point chatButtonPos;
	public final Point cancelAutoButtonPos;
	public final List pendingMessages;
	public final List outgoingMessages;
	public MenuGrid popupMenu;
	public LiveWallpaperScene wallpaperScene;
	public WinScene winScene;
	public CountdownTimer countdownTimer;
	public DiceAnimator diceAnimator;
	public WinnerScreen winnerScreen;
	public BoardController tileWall;
	public TileWall discardPool;
	public CoinScene actionPanel;
	public SoundManager2 board;
	public PaymentScene handSummary;
	public WinAnimator winAnimator;
	public OfflineServer offlineServer;
	public Button2 cancelAutoButton;
	public Button2 menuButton;
	public Button2 chatButton;
	public int focusedButton;
	public int gameState;
	public int busyCount;
	public long lastMessageTime;
	public boolean confirmPending;
	public long stakePoints;
	public boolean pointsInsufficient;
	public int turnSerial;
	public boolean gameRunning;
	public long discardPromptTime;
	public boolean touchActive;
	public boolean awaitingDiscard;
	public boolean discardPending;
	public byte kongFlowerStep;
	public String currentPacket;
	public int animationStep;
	public float lastTouchX;
	public int swipeCount;
	public PointF lastTouchPoint;
	public int touchedTileIndex;
	public byte idleCount;
	public float gameSpeed;
	public long lastBotChatTime;
	public boolean abnormalExit;
	public boolean leaving;
	public int roundsPlayed;
	public String pendingPoints;
	public int requiredPoints;
	public int highlightedSeat;
	public byte[] winningTiles;
	public byte winnerPosition;
	public boolean finished;
	public long lastReactionTime;
	public boolean initialized;
	public long lastTickTime;
	public int flowerIndex;
	public int revealIndex;
	public long lastPacketTime;
	public byte missedKeepAlives;
	public int pendingVoiceSeat;
	public int pendingVoiceId;
	public long lastVoiceTime;
	public byte maxClaimLevel;
	public long lastChatSendTime;
	public int actionCount;
	public boolean adReady;
	public byte adCountdown;
	public int debugKeyStep;
	public boolean bannerRetryAllowed;
	public ProfileMessage dealMessage;
	public ArrayMessage redealMessage;
	public PairRecord roundStartMessage;
	public TableMessage goMessage;
	public LongArrayMessage flowerMessage;
	public RevealMessage revealMessage;
	public Runnable sendTask;
	public Runnable keepAliveTask;
	public Runnable updateTask;
	public final Runnable voiceTask;
	public final Runnable releaseTask;
	public final Runnable dealTask;
	public final Runnable roundStartTask;
	public final Runnable redealTask;
	public final Runnable goTask;
	public final Runnable flowerTask;
	public final Runnable kongFlowerTask;
	public final Runnable revealTask;

	public MahjongGameScreen() {
		visibleHandTileCount = 15;
		debugFlag = false;
		reactionThresholds = new long[] { 1600L, 1300L, 1000L, 700L, 400L };
		menuButtonPos = new Point(960, 310);
		chatButtonPos = new Point(0, 310);
		cancelAutoButtonPos = new Point(725, 180);
		pendingMessages = new LinkedList<>();
		outgoingMessages = new LinkedList<>();
		popupMenu = null;
		wallpaperScene = null;
		winScene = null;
		countdownTimer = null;
		diceAnimator = null;
		winnerScreen = null;
		tileWall = null;
		discardPool = null;
		actionPanel = null;
		board = null;
		handSummary = null;
		winAnimator = null;
		offlineServer = null;
		cancelAutoButton = null;
		menuButton = null;
		chatButton = null;
		focusedButton = -1;
		gameState = 0;
		busyCount = 0;
		lastMessageTime = 0L;
		confirmPending = false;
		stakePoints = 0L;
		pointsInsufficient = false;
		turnSerial = 0;
		gameRunning = false;
		discardPromptTime = 0L;
		touchActive = false;
		awaitingDiscard = false;
		discardPending = false;
		kongFlowerStep = 0;
		currentPacket = "";
		animationStep = 0;
		lastTouchX = 0.0F;
		swipeCount = 0;
		lastTouchPoint = new PointF();
		touchedTileIndex = 0;
		idleCount = 0;
		gameSpeed = 1.0F;
		lastBotChatTime = 0L;
		abnormalExit = false;
		leaving = false;
		roundsPlayed = 0;
		pendingPoints = "";
		requiredPoints = 0;
		highlightedSeat = 0;
		winningTiles = new byte[16];
		winnerPosition = 0;
		finished = false;
		lastReactionTime = 0L;
		initialized = false;
		lastTickTime = 0L;
		flowerIndex = 0;
		revealIndex = 0;
		lastPacketTime = 0L;
		missedKeepAlives = 0;
		pendingVoiceSeat = 0;
		pendingVoiceId = 0;
		lastVoiceTime = 0L;
		maxClaimLevel = 0;
		lastChatSendTime = 0L;
		actionCount = 0;
		adReady = false;
		adCountdown = AppHelper.adInterstitialFrequency;
		debugKeyStep = -1;
		bannerRetryAllowed = true;
		dealMessage = null;
		redealMessage = null;
		roundStartMessage = null;
		goMessage = null;
		flowerMessage = null;
		revealMessage = null;
		// hands queued packets to the offline server one at a time
		sendTask = new Runnable() {
			@Override
			public void run() {
				String packet;
				synchronized (outgoingMessages) {
					if (!outgoingMessages.isEmpty()) {
						packet = (String) outgoingMessages.remove(0);
					} else {
						packet = null;
					}
				}
				if (packet != null) {
					offlineServer.receive(packet);
				}
				if (!finished && !outgoingMessages.isEmpty()) {
					MahjongGameScreen.this.getHandler().postDelayed(this, 100L);
				}
			}
		};
		keepAliveTask = new Runnable() {
			@Override
			public void run() {
				sendKeepAlive();
				if (!finished) {
					MahjongGameScreen.this.getHandler().postDelayed(this, AppHelper.keepAliveInterval / 2);
				}
			}
		};
		updateTask = new Runnable() {
			@Override
			public void run() {
				synchronized (MahjongGameScreen.this.getGameLock()) {
					updateGame();
				}
				if (!finished) {
					MahjongGameScreen.this.getHandler().postDelayed(this, 100L);
				}
			}
		};
		voiceTask = new Runnable() {
			@Override
			public void run() {
				playPendingVoice();
			}
		};
		releaseTask = new Runnable() {
			@Override
			public void run() {
				releaseBusy();
			}
		};
		dealTask = new Runnable() {
			@Override
			public void run() {
				synchronized (MahjongGameScreen.this.getGameLock()) {
					playDeal();
					return;
				}
			}
		};
		roundStartTask = new Runnable() {
			@Override
			public void run() {
				synchronized (MahjongGameScreen.this.getGameLock()) {
					playRoundStart();
					return;
				}
			}
		};
		redealTask = new Runnable() {
			@Override
			public void run() {
				synchronized (MahjongGameScreen.this.getGameLock()) {
					playRedeal();
					return;
				}
			}
		};
		goTask = new Runnable() {
			@Override
			public void run() {
				synchronized (MahjongGameScreen.this.getGameLock()) {
					playGo();
					return;
				}
			}
		};
		flowerTask = new Runnable() {
			@Override
			public void run() {
				synchronized (MahjongGameScreen.this.getGameLock()) {
					playFlowers();
					return;
				}
			}
		};
		kongFlowerTask = new Runnable() {
			@Override
			public void run() {
				synchronized (MahjongGameScreen.this.getGameLock()) {
					playKongFlowers();
					return;
				}
			}
		};
		revealTask = new Runnable() {
			@Override
			public void run() {
				synchronized (MahjongGameScreen.this.getGameLock()) {
					playReveal();
					return;
				}
			}
		};
	}

	private void updateGame() {
		long l = System.currentTimeMillis();
		if (!AppUtil.debug && !AppHelper.offlineMode) {
			if (l - lastTickTime > 20000L) {
				abnormalExit = false;
				busyCount = 999;
				exitGame();
				return;
			}
			lastTickTime = l;
		}
		if (AppHelper.offlineMode && appPaused) {
			return;
		}
		showBotChat(l);
		if (finished) {
			return;
		}
		if (!AppHelper.offlineMode) {
			int lagging = l - lastMessageTime <= 25000L && lastReactionTime < 3000L && missedKeepAlives <= 0
					&& (actionCount <= 0 || l - lastPacketTime <= AppHelper.keepAliveInterval * 2) ? 0 : 1;
			board.setLagWarning(gameRunning && lagging != 0);
		}
		if (busyCount <= 0 && gameState == 100) {
			String packet;
			synchronized (pendingMessages) {
				if (pendingMessages.isEmpty()) {
					return;
				}
				packet = (String) pendingMessages.remove(0);
				if (packet == null) {
					return;
				}
			}
			lastMessageTime = l;
			busyCount++;
			Header localHeader = new Header();
			localHeader.parseHeader(packet);
			lastPacketTime = l - (long) ((l - lastPacketTime) / 1.2F);
			switch (localHeader.major) {
				case 2251: {
					NamedRecord kick = new NamedRecord();
					kick.parseNamed(packet);
					String text;
					if (kick.flag == 0) {
						board.playSound(10102);
						text = "".equals(kick.name) ? AppUtil.resources.getString(R.string.games_kick)
								: String.format(Locale.US,
										AppUtil.resources.getString(R.string.games_kickreson), kick.name);
					} else {
						text = AppUtil.resources.getString(R.string.games_serverclose);
					}
					showToastOnUi(text);
					break;
				}
				case 2252: {
					ArrayIntRecord seatUpdate = new ArrayIntRecord();
					seatUpdate.parseWeights(packet);
					board.setConnected(0, false);
					for (int i = 0; i < 4; i++) {
						int seatId = seatUpdate.channelData[i];
						if (seatId != 0) {
							board.setConnected(seatId, true);
						}
					}
					board.refreshSeat(0);
					break;
				}
				case 3001: {
					SlotRecord localMjContinue = new SlotRecord();
					localMjContinue.parseSlots(packet);
					stakePoints = requiredPoints = localMjContinue.compactSize;
					board.clearPlayers();
					byte myPosition = 0;
					for (byte j = 0; j < 4; j++) {
						int seatId = localMjContinue.slots[j].subListLong;
						int mySeat = AppHelper.mySeatId;
						if (seatId != mySeat) {
							continue;
						}
						board.setPlayer(mySeat, AppHelper.userId, (byte) 0);
						board.setAvatar(AppHelper.mySeatId, AppHelper.toAvatarId(localMjContinue.slots[j].subName));
						board.setWindInfo(AppHelper.mySeatId, (byte) -1, (byte) -1, (byte) 0);
						board.setStatus(AppHelper.mySeatId, (byte) 0, false);
						PackedRecord slot = localMjContinue.slots[j];
						board.setProfile(AppHelper.mySeatId, slot.subFilteredData, AppUtil.encryptLong(slot.subTime),
								slot.subRssi, slot.subTxPowerMax);
						board.setRank(AppHelper.mySeatId, localMjContinue.slots[j].subRssi);
						if (localMjContinue.slots[j].subSet == 1) {
							board.setMaster(AppHelper.mySeatId);
						}
						myPosition = localMjContinue.slots[j].subListVar;
						break;
					}
					byte nextPosition = (byte) ((myPosition + 1) % 4);
					byte order = 1;
					for (byte k = 1; k < 4; k++) {
						for (int j2 = 0; j2 < 4; j2++) {
							PackedRecord slot = localMjContinue.slots[j2];
							int seatId = slot.subListLong;
							if (seatId == AppHelper.mySeatId || slot.subListVar != nextPosition) {
								continue;
							}
							board.setPlayer(seatId, slot.subOffset, order);
							board.setAvatar(seatId, AppHelper.toAvatarId(localMjContinue.slots[j2].subName));
							board.setWindInfo(seatId, (byte) -1, (byte) -1, (byte) 0);
							board.setStatus(seatId, (byte) 0, false);
							PackedRecord other = localMjContinue.slots[j2];
							board.setProfile(seatId, other.subFilteredData, AppUtil.encryptLong(other.subTime),
									other.subRssi, other.subTxPowerMax);
							board.setRank(seatId, localMjContinue.slots[j2].subRssi);
							if (localMjContinue.slots[j2].subSet == 1) {
								board.setMaster(seatId);
							}
							order++;
							nextPosition = (byte) ((nextPosition + 1) % 4);
							break;
						}
					}
					pointsInsufficient = false;
					board.refreshSeat(0);
					board.setTurnIndicator(0, true, true);
					if (board.isMaster(AppHelper.mySeatId)) {
						Header localMjSendDRJListS = new Header();
						localMjSendDRJListS.major = 3003;
						localMjSendDRJListS.patch = AppHelper.mySeatId;
						sendPacket(localMjSendDRJListS.formatHeader());
					}
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							MahjongGameScreen.this.sendMjEvent(8014, 0, 0);
						}
					}, 1000L);
					SceneNode waitText = findChildByKey(9007L);
					if (waitText != null) {
						waitText.removeFromParent();
					}
					addComponent(new AlphaAction(255, 500, true));
					break;
				}
				case 3006: {
					winnerScreen.hide(false);
					animationStep = 0;
					currentPacket = packet;
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							MahjongGameScreen.this.sendMjEvent(8014, 0, 0);
						}
					}, 1000L);
					SceneNode waitText = findChildByKey(9007L);
					if (waitText != null) {
						waitText.removeFromParent();
					}
					kongTask(dealTask, 500);
					return;
				}
				case 3007: {
					Header turn = new Header();
					turn.parseHeader(packet);
					turnSerial = turn.minor;
					if (turn.patch == AppHelper.mySeatId) {
						Header reply = new Header();
						reply.major = 3008;
						reply.patch = AppHelper.mySeatId;
						reply.minor = turn.minor;
						sendPacket(reply.formatHeader());
					}
					break;
				}
				case 3009: {
					new ArrayMessage().decode(packet);
					discardPool.clear();
					board.myHand().clear();
					board.rightHand().clear();
					board.oppositeHand().clear();
					board.leftHand().clear();
					animationStep = 0;
					currentPacket = packet;
					setNetworkListener(true);
					kongTask(redealTask, 500);
					return;
				}
				case 3011: {
					TableMessage localMjRequestGo = new TableMessage();
					localMjRequestGo.decode(packet);
					gameRunning = true;
					refreshNetworkState();
					if (localMjRequestGo.patch == AppHelper.mySeatId) {
						animationStep = 0;
						currentPacket = packet;
						kongTask(goTask, 500);
						return;
					}
					break;
				}
				case 3012:
					animationStep = 0;
					currentPacket = packet;
					kongTask(flowerTask, 500);
					return;
				case 3013: {
					LongArrayMessage kongFlowers = new LongArrayMessage();
					kongFlowers.decode(packet);
					board.setCurrentTurn(kongFlowers.patch);
					animationStep = 0;
					currentPacket = packet;
					kongFlowerStep = 1;
					kongTask(kongFlowerTask, 500);
					return;
				}
				case 3014: {
					SingleByteMessage localMjClaim = new SingleByteMessage();
					localMjClaim.decode(packet);
					awaitingDiscard = false;
					discardPending = true;
					board.setCurrentTurn(localMjClaim.patch);
					turnSerial = localMjClaim.minor;
					int seat = localMjClaim.patch;
					int mySeat = AppHelper.mySeatId;
					if (seat == mySeat) {
						awaitingDiscard = true;
						gameState = 103;
						board.setTurnIndicator(mySeat, false, false);
						byte level = localMjClaim.value;
						if (level > maxClaimLevel) {
							maxClaimLevel = level;
						}
						if (!board.isReadyHand(AppHelper.mySeatId) && !board.isAutoPlay(AppHelper.mySeatId)) {
							board.myHand().setDiscardMode(true);
							countdownTimer.start(localMjClaim.value, 103);
						} else {
							onTimeout(103);
						}
						return;
					} else if (maxClaimLevel > 0 && !AppHelper.offlineMode && seat < 65280) {
						byte position = board.getPosition(seat);
						countdownTimer.showOpponent(maxClaimLevel, position);
					}
					break;
				}
				case 3016: {
					IntValueMessage localMjDiscardTile = new IntValueMessage();
					localMjDiscardTile.decode(packet);
					awaitingDiscard = false;
					int seat = localMjDiscardTile.patch;
					int mySeat = AppHelper.mySeatId;
					if (seat == mySeat) {
						actionCount++;
						if (discardPending) {
							board.playVoice(mySeat, SoundBank.mapCode(localMjDiscardTile.tile));
							discardPool.addTile(localMjDiscardTile.tile, true);
							SoundManager2 boardView = board;
							boardView.showDiscard(localMjDiscardTile.patch, localMjDiscardTile.tile,
									boardView.myHand().getTilePosition(localMjDiscardTile.tile));
							board.setCurrentTurn(localMjDiscardTile.patch);
							board.myHand().setDiscardMode(false);
							board.myHand().removeTile(localMjDiscardTile.tile, true);
							board.myHand().sortTiles();
							board.myHand().refresh(2, false);
							board.setTurnIndicator(AppHelper.mySeatId, true, false);
						}
					} else {
						board.playVoice(seat, SoundBank.mapCode(localMjDiscardTile.tile));
						discardPool.addTile(localMjDiscardTile.tile, true);
						board.showDiscard(localMjDiscardTile.patch, localMjDiscardTile.tile, new PointF(0.0F, 0.0F));
						board.setCurrentTurn(localMjDiscardTile.patch);
						FlowerGame hand = board.getHand(localMjDiscardTile.patch);
						if (hand != null) {
							hand.onDiscard();
							hand.refresh(2, false);
						}
					}
					int highlighted = highlightedSeat;
					if (highlighted != 0) {
						FlowerGame hand = board.getHand(highlighted);
						if (hand != null) {
							hand.setHighlight(false);
							highlightedSeat = 0;
						}
					}
					countdownTimer.reset();
					kongTask(releaseTask, 200);
					return;
				}
				case 3017: {
					IntValueMessage localMjDrawTile = new IntValueMessage();
					localMjDrawTile.decode(packet);
					awaitingDiscard = false;
					board.playVoice(localMjDrawTile.patch, SoundBank.mapCode(localMjDrawTile.tile));
					discardPool.addTile(localMjDrawTile.tile, true);
					PointF l3 = new PointF(0.0F, 0.0F);
					if (localMjDrawTile.patch == AppHelper.mySeatId) {
						actionCount++;
						l3 = board.myHand().getTilePosition(localMjDrawTile.tile);
						board.myHand().setDiscardMode(false);
					}
					board.showDiscard(localMjDrawTile.patch, localMjDrawTile.tile, l3);
					board.setCurrentTurn(localMjDrawTile.patch);
					int seat = localMjDrawTile.patch;
					if (seat != AppHelper.mySeatId) {
						FlowerGame hand = board.getHand(seat);
						if (hand != null) {
							hand.onDiscard();
							hand.refresh(2, false);
						}
					} else {
						board.myHand().removeTile(localMjDrawTile.tile, true);
						board.myHand().sortTiles();
						board.myHand().refresh(2, false);
					}
					kongTask(releaseTask, 200);
					return;
				}
				case 3018: {
					SingleByteReportMessage localMjDeclarationFlag = new SingleByteReportMessage();
					localMjDeclarationFlag.decode(packet);
					awaitingDiscard = false;
					if (board.isAutoPlay(AppHelper.mySeatId)) {
						Header localMjSendHuaI = new Header();
						localMjSendHuaI.major = 3034;
						localMjSendHuaI.patch = AppHelper.mySeatId;
						localMjSendHuaI.minor = localMjDeclarationFlag.minor;
						sendPacket(localMjSendHuaI.formatHeader());
						break;
					}
					if (localMjDeclarationFlag.patch == AppHelper.mySeatId) {
						board.playSound(10106);
						SlotMessage request = new SlotMessage();
						request.size = 8;
						request.major = 3018;
						request.patch = localMjDeclarationFlag.patch;
						request.minor = localMjDeclarationFlag.minor;
						turnSerial = localMjDeclarationFlag.minor;
						gameState = 107;
						confirmPending = true;
						animationStep = 0;
						currentPacket = request.encode();
						actionPanel.showOptions(8);
						countdownTimer.start(localMjDeclarationFlag.value, 107);
						return;
					}
					break;
				}
				case 3020: {
					Header localMjDeclaredList = new Header();
					localMjDeclaredList.parseHeader(packet);
					awaitingDiscard = false;
					turnSerial = localMjDeclaredList.minor;
					board.setCurrentTurn(localMjDeclaredList.patch);
					if (localMjDeclaredList.patch == AppHelper.mySeatId) {
						discardPromptTime = l;
						tileWall.takeFromFront((byte) 1);
						DrawReply localMjConfirmWulong = new DrawReply();
						localMjConfirmWulong.major = 3021;
						int seat = localMjConfirmWulong.patch = AppHelper.mySeatId;
						localMjConfirmWulong.minor = turnSerial;
						localMjConfirmWulong.handState = board.getHandState(seat);
						sendPacket(localMjConfirmWulong.encode());
					}
					break;
				}
				case 3022:
					board.setCurrentTurn(localHeader.patch);
					if (localHeader.patch == AppHelper.mySeatId) {
						tileWall.takeFromFront((byte) 1);
						board.showDiscard(0, 0, new PointF(0.0F, 0.0F));
					}
					break;
				case 3023: {
					CodeMessage localMjBuHuaRsp = new CodeMessage();
					localMjBuHuaRsp.decode(packet);
					awaitingDiscard = false;
					board.setCurrentTurn(localMjBuHuaRsp.patch);
					board.playSound(10004);
					board.showDiscard(0, 0, new PointF(0.0F, 0.0F));
					int seat = localMjBuHuaRsp.patch;
					int mySeat = AppHelper.mySeatId;
					if (seat == mySeat) {
						actionCount++;
						long promptTime = discardPromptTime;
						if (promptTime > 0L) {
							long elapsed = l - promptTime;
							lastReactionTime = elapsed;
							long[] thresholds = reactionThresholds;
							int reactionLevel = 4;
							if (elapsed > thresholds[0]) {
								reactionLevel = 5;
							} else if (elapsed <= thresholds[1]) {
								reactionLevel = elapsed > thresholds[2] ? 3 : elapsed > thresholds[3] ? 2
										: elapsed > thresholds[4] ? 1 : 0;
							}
							board.setReaction(mySeat, (byte) reactionLevel);
							discardPromptTime = 0L;
						}
						if (localMjBuHuaRsp.level == 0) {
							tileWall.takeFromBack();
						}
						boolean readyHand = board.isReadyHand(AppHelper.mySeatId);
						board.myHand().setLocked(readyHand);
						board.myHand().addTile(localMjBuHuaRsp.count, true);
						board.myHand().refresh(2, false);
						board.setTurnIndicator(AppHelper.mySeatId, false, false);
						if (readyHand) {
							return;
						}
					} else {
						if (localMjBuHuaRsp.level == 0) {
							tileWall.takeFromBack();
						} else {
							tileWall.takeFromFront((byte) 1);
						}
						FlowerGame hand = board.getHand(localMjBuHuaRsp.patch);
						if (hand != null) {
							hand.onDraw();
							hand.refresh(2, false);
						}
						int drawer = localMjBuHuaRsp.patch;
						if (drawer < 65280) {
							FlowerGame drawerHand = board.getHand(drawer);
							if (drawerHand != null) {
								drawerHand.setHighlight(true);
								highlightedSeat = localMjBuHuaRsp.patch;
							}
						}
						if (maxClaimLevel > 0 && !AppHelper.offlineMode) {
							int other = localMjBuHuaRsp.patch;
							if (other < 65280) {
								byte position = board.getPosition(other);
								countdownTimer.showOpponent(maxClaimLevel, position);
							}
						}
					}
					kongTask(releaseTask, 200);
					return;
				}
				case 3026: {
					SlotMessage localMjRequestRule = new SlotMessage();
					localMjRequestRule.decode(packet);
					awaitingDiscard = false;
					int seat = localMjRequestRule.patch;
					int mySeat = AppHelper.mySeatId;
					if (seat == mySeat) {
						if (board.isAutoPlay(mySeat)) {
							Header localMjSendDRJListS = new Header();
							localMjSendDRJListS.major = 3034;
							localMjSendDRJListS.patch = AppHelper.mySeatId;
							localMjSendDRJListS.minor = localMjRequestRule.minor;
							sendPacket(localMjSendDRJListS.formatHeader());
							break;
						}
						board.playSound(10106);
						board.setTurnIndicator(AppHelper.mySeatId, false, false);
						gameState = 107;
						animationStep = 0;
						currentPacket = packet;
						confirmPending = false;
						turnSerial = localMjRequestRule.minor;
						actionPanel.showOptions(localMjRequestRule.size);
						countdownTimer.start(localMjRequestRule.kind, 107);
						return;
					}
					break;
				}
				case 3028: {
					IntTripleMessage localMjRequestRuleResult = new IntTripleMessage();
					localMjRequestRuleResult.decode(packet);
					awaitingDiscard = false;
					int claimType = localMjRequestRuleResult.claimType;
					if (claimType == 0) {
						break;
					}
					if (claimType != 8) {
						board.showDiscard(0, 0, new PointF(0.0F, 0.0F));
					}
					board.setCurrentTurn(localMjRequestRuleResult.patch);
					countdownTimer.reset();
					int[] arrayOfInt8 = { 0, 0, 0, 0 };
					int i14 = 0;
					for (byte k = 0; k < 4; k++) {
						if ((arrayOfInt8[i14] = board.getSeatId(k)) != localMjRequestRuleResult.patch) {
							i14++;
						}
					}
					int i10;
					if (i14 > 0) {
						i10 = arrayOfInt8[AppHelper.random.nextInt(i14)];
					} else {
						i10 = 0;
					}
					Random random = AppHelper.random;
					switch (localMjRequestRuleResult.claimType) {
						case 1: {
							board.setExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 1 : 6);
							board.setExpression(localMjRequestRuleResult.targetSeat, random.nextBoolean() ? 3 : 2);
							board.playVoice(localMjRequestRuleResult.patch, 1001);
							board.showActionLabel(localMjRequestRuleResult.patch, 0);
							discardPool.removeLast();
							FlowerGame hand = board.getHand(localMjRequestRuleResult.patch);
							if (hand != null) {
								hand.addMeld((byte) 1, localMjRequestRuleResult.tiles, false);
								if (localMjRequestRuleResult.patch == AppHelper.mySeatId) {
									board.myHand().sortTiles();
									actionCount++;
								}
								hand.refresh(2, false);
							}
							board.playSound(10005);
							int highlighted = highlightedSeat;
							if (highlighted != 0) {
								FlowerGame previous = board.getHand(highlighted);
								if (previous != null) {
									previous.setHighlight(false);
									highlightedSeat = 0;
								}
							}
							int claimer = localMjRequestRuleResult.patch;
							if (claimer < 65280) {
								FlowerGame claimerHand = board.getHand(claimer);
								if (claimerHand != null) {
									claimerHand.setHighlight(true);
									highlightedSeat = localMjRequestRuleResult.patch;
								}
							}
							promptAction(localMjRequestRuleResult.patch, new int[] { 1, 6, 4, 1001 },
									localMjRequestRuleResult.targetSeat, new int[] { 5, 2, 3, 4, 1012 });
							if (maxClaimLevel > 0 && !AppHelper.offlineMode) {
								int other = localMjRequestRuleResult.patch;
								if (other < 65280) {
									byte position = board.getPosition(other);
									countdownTimer.showOpponent(maxClaimLevel, position);
								}
							}
							kongTask(releaseTask, 1000);
							return;
						}
						case 2: {
							board.setExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 1 : 6);
							board.setExpression(localMjRequestRuleResult.targetSeat, random.nextBoolean() ? 3 : 2);
							board.playVoice(localMjRequestRuleResult.patch, 1002);
							board.showActionLabel(localMjRequestRuleResult.patch, 1);
							discardPool.removeLast();
							FlowerGame hand = board.getHand(localMjRequestRuleResult.patch);
							if (hand != null) {
								hand.addMeld((byte) 2, localMjRequestRuleResult.tiles, false);
								if (localMjRequestRuleResult.patch == AppHelper.mySeatId) {
									board.myHand().sortTiles();
									actionCount++;
								}
								hand.refresh(2, false);
							}
							board.playSound(10005);
							int highlighted = highlightedSeat;
							if (highlighted != 0) {
								FlowerGame previous = board.getHand(highlighted);
								if (previous != null) {
									previous.setHighlight(false);
									highlightedSeat = 0;
								}
							}
							int claimer = localMjRequestRuleResult.patch;
							if (claimer < 65280) {
								FlowerGame claimerHand = board.getHand(claimer);
								if (claimerHand != null) {
									claimerHand.setHighlight(true);
									highlightedSeat = localMjRequestRuleResult.patch;
								}
							}
							promptAction(localMjRequestRuleResult.patch, new int[] { 1, 6, 4, 1002 },
									localMjRequestRuleResult.targetSeat, new int[] { 5, 2, 3, 4, 1013 });
							if (maxClaimLevel > 0 && !AppHelper.offlineMode) {
								int other = localMjRequestRuleResult.patch;
								if (other < 65280) {
									byte position = board.getPosition(other);
									countdownTimer.showOpponent(maxClaimLevel, position);
								}
							}
							kongTask(releaseTask, 1000);
							return;
						}
						case 4: {
							board.setExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 1 : 6);
							int claimer = localMjRequestRuleResult.patch;
							int target = localMjRequestRuleResult.targetSeat;
							if (claimer != target) {
								board.setExpression(target, random.nextBoolean() ? 3 : 2);
							}
							board.playVoice(localMjRequestRuleResult.patch, 1003);
							board.showActionLabel(localMjRequestRuleResult.patch, 4);
							int[] values = localMjRequestRuleResult.tiles;
							if (values[2] == 2 && values[0] < 100) {
								discardPool.removeLast();
							}
							FlowerGame hand = board.getHand(localMjRequestRuleResult.patch);
							if (hand != null) {
								int[] tiles = localMjRequestRuleResult.tiles;
								if (tiles[1] == 1) {
									hand.addMeld((byte) 3, tiles, false);
								} else {
									int first = tiles[0];
									if (first > 100) {
										tiles[0] = first - 100;
										hand.addMeld((byte) 4, tiles, false);
									} else {
										hand.addMeld((byte) 3, tiles, true);
									}
								}
								if (localMjRequestRuleResult.patch == AppHelper.mySeatId) {
									board.myHand().sortTiles();
									actionCount++;
								}
								hand.refresh(2, false);
							}
							board.playSound(10005);
							int highlighted = highlightedSeat;
							if (highlighted != 0) {
								FlowerGame previous = board.getHand(highlighted);
								if (previous != null) {
									previous.setHighlight(false);
									highlightedSeat = 0;
								}
							}
							int kongSeat = localMjRequestRuleResult.patch;
							if (kongSeat < 65280) {
								FlowerGame claimerHand = board.getHand(kongSeat);
								if (claimerHand != null) {
									claimerHand.setHighlight(true);
									highlightedSeat = localMjRequestRuleResult.patch;
								}
							}
							promptAction(localMjRequestRuleResult.patch, new int[] { 1, 6, 4, 1003 },
									localMjRequestRuleResult.targetSeat, new int[] { 5, 2, 3, 4, 1013 });
							if (maxClaimLevel > 0 && !AppHelper.offlineMode) {
								int other = localMjRequestRuleResult.patch;
								if (other < 65280) {
									byte position = board.getPosition(other);
									countdownTimer.showOpponent(maxClaimLevel, position);
								}
							}
							kongTask(releaseTask, 1000);
							return;
						}
						case 8: {
							board.setExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 1 : 6);
							board.setOthersExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 5 : 2);
							board.showActionLabel(localMjRequestRuleResult.patch, 6);
							board.setReadyHand(localMjRequestRuleResult.patch, true);
							board.playSound(10050);
							if (localMjRequestRuleResult.patch == AppHelper.mySeatId) {
								board.myHand().setReadyHand(true);
							}
							promptAction(localMjRequestRuleResult.patch, new int[] { 1, 6, 1004 }, i10,
									new int[] { 5, 2, 3, 4 });
							kongTask(releaseTask, 1000);
							return;
						}
						case 16: {
							if (AppHelper.mySeatId == localMjRequestRuleResult.targetSeat) {
								shakeScreen();
							}
							board.setExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 6 : 1);
							board.setExpression(localMjRequestRuleResult.targetSeat, random.nextBoolean() ? 3 : 2);
							for (byte k = 0; k < 4; k++) {
								int seatId = board.getSeatId(k);
								if (seatId != localMjRequestRuleResult.targetSeat && seatId != localMjRequestRuleResult.patch) {
									SoundManager2 boardView = board;
									boardView.setExpression(seatId, boardView.isReadyHand(seatId) ? 2 : 7);
								}
							}
							int winner = localMjRequestRuleResult.patch;
							if (winner == AppHelper.mySeatId) {
								board.myHand().addTile(localMjRequestRuleResult.tiles[0], true);
								actionCount++;
							} else {
								FlowerGame hand = board.getHand(winner);
								if (hand != null) {
									hand.addTiles((byte) 1);
								}
							}
							board.setWinner(localMjRequestRuleResult.patch, true);
							board.showActionLabel(localMjRequestRuleResult.targetSeat, 7);
							discardPool.removeLast();
							board.setTurnIndicator(AppHelper.mySeatId, true, false);
							byte position = board.getPosition(localMjRequestRuleResult.patch);
							if (position > -1) {
								winAnimator.play(position, false);
							} else {
								board.showActionLabel(localMjRequestRuleResult.patch, 2);
							}
							promptAction(localMjRequestRuleResult.patch, new int[] { 1, 6, 1005 },
									localMjRequestRuleResult.targetSeat, new int[] { 5, 2, 3, 4, 1015 });
							kongTask(releaseTask, 2000);
							return;
						}
						case 32: {
							if (AppHelper.mySeatId != localMjRequestRuleResult.patch) {
								shakeScreen();
							}
							board.setExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 6 : 1);
							board.setOthersExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 3 : 2);
							board.setWinner(localMjRequestRuleResult.patch, true);
							byte position = board.getPosition(localMjRequestRuleResult.patch);
							if (position > -1) {
								winAnimator.play(position, true);
							} else {
								board.showActionLabel(localMjRequestRuleResult.patch, 3);
							}
							board.setTurnIndicator(AppHelper.mySeatId, true, false);
							promptAction(localMjRequestRuleResult.patch, new int[] { 1, 6, 1006 }, i10,
									new int[] { 5, 2, 3, 4, 1014 });
							kongTask(releaseTask, 2000);
							return;
						}
						case 71: {
							if (AppHelper.mySeatId != localMjRequestRuleResult.patch) {
								shakeScreen();
							}
							board.setExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 6 : 1);
							board.setOthersExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 3 : 2);
							board.setWinner(localMjRequestRuleResult.patch, true);
							board.showActionLabel(localMjRequestRuleResult.patch, 8);
							board.setTurnIndicator(AppHelper.mySeatId, true, false);
							promptAction(localMjRequestRuleResult.patch, new int[] { 1, 6, 1006 }, i10,
									new int[] { 5, 2, 3, 4, 1014 });
							kongTask(releaseTask, 2000);
							return;
						}
						case 72: {
							if (AppHelper.mySeatId == localMjRequestRuleResult.targetSeat) {
								shakeScreen();
							}
							board.setExpression(localMjRequestRuleResult.patch, random.nextBoolean() ? 6 : 1);
							board.setExpression(localMjRequestRuleResult.targetSeat, random.nextBoolean() ? 3 : 2);
							for (byte k = 0; k < 4; k++) {
								int seatId = board.getSeatId(k);
								if (localMjRequestRuleResult.patch != seatId && seatId != localMjRequestRuleResult.targetSeat) {
									if (board.isReadyHand(seatId)) {
										board.setExpression(seatId, AppHelper.random.nextBoolean() ? 3 : 2);
									} else {
										board.setExpression(seatId, 7);
									}
								}
							}
							board.setWinner(localMjRequestRuleResult.patch, true);
							board.showActionLabel(localMjRequestRuleResult.patch, 9);
							board.showActionLabel(localMjRequestRuleResult.targetSeat, 7);
							board.setTurnIndicator(AppHelper.mySeatId, true, false);
							promptAction(localMjRequestRuleResult.patch, new int[] { 1, 6, 1005 },
									localMjRequestRuleResult.targetSeat, new int[] { 5, 2, 3, 4, 1015 });
							kongTask(releaseTask, 2000);
							return;
						}
						default:
							break;
					}
					break;
				}
				case 3035: {
					ByteOnlyMessage localMjTileBuHua = new ByteOnlyMessage();
					localMjTileBuHua.decode(packet);
					board.showDiscard(0, 0, new PointF(0.0F, 0.0F));
					gameRunning = false;
					byte endType = localMjTileBuHua.value;
					int soundId;
					switch (endType) {
						case 1:
							soundId = 10014;
							break;
						case 2:
							soundId = 10015;
							break;
						case 3:
							soundId = 10013;
							break;
						case 4:
							soundId = 10011;
							break;
						case 5:
							soundId = 10016;
							break;
						default:
							soundId = 10012;
							break;
					}
					board.playSound(soundId);
					winScene.show(localMjTileBuHua.value, true);
					adjustDifficulty();
					long playSeconds = (System.currentTimeMillis() - winnerScreen.startTime) / 1000L;
					try {
						FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
						Bundle params = new Bundle();
						params.putString("result", "gameover");
						params.putString("time", String.valueOf(playSeconds));
						analytics.logEvent(AppHelper.offlineMode ? "game_offline" : "game_online", params);
					} catch (Exception localException8) {
						localException8.printStackTrace();
					}
					if (AppHelper.offlineMode) {
						SharedPreferences localSharedPreferences2 = getActivity()
								.getSharedPreferences("Avector.iTWMJ", 0);
						if (localSharedPreferences2 != null) {
							try {
								SharedPreferences.Editor localEditor7 = localSharedPreferences2.edit();
								localEditor7.putString("SingleRecord_Round", AppUtil.encryptLong(AppUtil.decodeLong(
										localSharedPreferences2.getString("SingleRecord_Round", "")) + 1L));
								localEditor7.putString("SingleRecord_Time", AppUtil.encryptLong(AppUtil.decodeLong(
										localSharedPreferences2.getString("SingleRecord_Time", ""))
										+ (l - winnerScreen.startTime) / 1000L));
								Calendar localCalendar2 = Calendar.getInstance();
								localCalendar2.setTimeInMillis(System.currentTimeMillis());
								localEditor7.putString("SingleRecord_Last", AppUtil.formatDate(localCalendar2));
								localEditor7.putBoolean("SingleRecord_Update", true);
								localEditor7.apply();
							} catch (Exception localException9) {
								localException9.printStackTrace();
							}
						}
					}
					kongTask(releaseTask, 2000);
					return;
				}
				case 3036: {
					gameRunning = false;
					int highlighted = highlightedSeat;
					if (highlighted != 0) {
						FlowerGame hand = board.getHand(highlighted);
						if (hand != null) {
							hand.setHighlight(false);
							highlightedSeat = 0;
						}
					}
					gameState = 100;
					roundsPlayed++;
					animationStep = 0;
					currentPacket = packet;
					kongTask(revealTask, 1000);
					return;
				}
				case 3037: {
					discardPool.clear();
					tileWall.reset();
					for (byte i2 = 0; i2 <= 3; i2++) {
						SoundManager2 boardView = board;
						WinnerScreen screen = winnerScreen;
						boardView.setScore(i2, screen.handCards[i2], screen.bonusTiles[i2], screen.meldKinds[i2]);
					}
					board.myHand().clear();
					board.rightHand().clear();
					board.oppositeHand().clear();
					board.leftHand().clear();
					board.setWinner(0, false);
					adjustDifficulty();
					cancelAutoButton.setVisible(false);
					menuButton.setVisible(false);
					SceneNode chat = chatButton;
					if (chat != null) {
						chat.setVisible(false);
					}
					winAnimator.stop();
					ChunkRecord localMjEndInfo = new ChunkRecord();
					localMjEndInfo.parseChunk(packet);
					logRoundResult(localMjEndInfo);
					if (checkInterstitial()) {
						animationStep = 0;
						currentPacket = packet;
					} else {
						wallpaperScene.pause();
						gameState = 109;
						turnSerial = localMjEndInfo.minor;
						winnerScreen.show(localMjEndInfo);
						if (leaving) {
							exitGame();
						}
					}
					return;
				}
				case 3039: {
					CountersMessage localMjPointObject = new CountersMessage();
					localMjPointObject.decode(packet);
					for (byte re = 0; re < 4; re++) {
						if (localMjPointObject.levels[re] == 1) {
							winnerScreen.showWinner(localMjPointObject.counts[re]);
						}
					}
					break;
				}
				case 3040:
					showToastOnUi(AppUtil.resources.getString(R.string.games_passwater));
					break;
				case 3042: {
					ByteTailRecord localMjRequestSetFengQuan = new ByteTailRecord();
					localMjRequestSetFengQuan.parseByteTail(packet);
					int masterSeat = board.resolveSeatId(localMjRequestSetFengQuan.tail);
					if (masterSeat == 0) {
						break;
					}
					board.setMaster(masterSeat);
					board.refreshSeat(0);
					String masterName = board.getPlayerName(masterSeat);
					String message;
					if (masterSeat == AppHelper.mySeatId) {
						message = AppUtil.resources.getString(R.string.games_tobemaster);
						AppHelper.isMaster = true;
					} else {
						message = String.format(Locale.US, AppUtil.resources.getString(R.string.games_masterchanged), masterName);
						AppHelper.isMaster = false;
					}
					showToastOnUi(message);
					break;
				}
				case 3044:
					board.playSound(10105);
					showToastOnUi(AppUtil.resources.getString(R.string.games_banfeng));
					wallpaperScene.reset();
					tileWall.reset();
					board.myHand().setReadyHand(false);
					board.setReadyHand(0, false);
					board.setWindInfo(0, (byte) -1, (byte) -1, (byte) 0);
					board.refreshSeat(0);
					winScene.hide();
					discardPool.clear();
					board.myHand().clear();
					board.rightHand().clear();
					board.oppositeHand().clear();
					board.leftHand().clear();
					break;
				case 3046: {
					TripleIntMessage localMjPlayerJoinSlotRsp = new TripleIntMessage();
					localMjPlayerJoinSlotRsp.decode(packet);
					int newMaster = localMjPlayerJoinSlotRsp.first;
					if (newMaster > 0) {
						board.setMaster(newMaster);
					}
					String leavingName = "";
					for (byte i6 = 1; i6 < 4; i6++) {
						int seatId = board.getSeatId(i6);
						int leaving = localMjPlayerJoinSlotRsp.patch;
						if (seatId != leaving) {
							continue;
						}
						leavingName = board.getPlayerName(leaving);
						int leftSeat = localMjPlayerJoinSlotRsp.patch;
						board.replacePlayer(leftSeat, localMjPlayerJoinSlotRsp.second, 0xffff0000 | leftSeat);
						board.setAvatar(localMjPlayerJoinSlotRsp.second, 0);
						board.playSound(10107);
						break;
					}
					showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.games_userexit), leavingName));
					board.refreshSeat(0);
					break;
				}
				case 3047: {
					LongFieldsMessage localMjPlayerJoinSlot = new LongFieldsMessage();
					localMjPlayerJoinSlot.decode(packet);
					byte i10 = 1;
					while (true) {
						if (i10 >= 4) {
							AppUtil.logDebug("Session Join Replace NetworkID not found [" + localMjPlayerJoinSlot.timeA
									+ "] " + localMjPlayerJoinSlot.label);
							break;
						}
						long seatId = board.getSeatId(i10);
						long replaced = localMjPlayerJoinSlot.timeA;
						if (seatId != replaced) {
							i10++;
							continue;
						}
						board.replacePlayer((int) replaced, localMjPlayerJoinSlot.patch, localMjPlayerJoinSlot.timeB);
						board.setProfile(localMjPlayerJoinSlot.patch, localMjPlayerJoinSlot.label,
								AppUtil.encryptLong(localMjPlayerJoinSlot.timeC), localMjPlayerJoinSlot.levelA,
								localMjPlayerJoinSlot.levelB);
						board.setStatus(localMjPlayerJoinSlot.patch, (byte) 0, false);
						board.setAvatar(localMjPlayerJoinSlot.patch, AppHelper.toAvatarId(localMjPlayerJoinSlot.count));
						board.setSlotFlag(localMjPlayerJoinSlot.patch, false);
						showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.games_userjoin),
								localMjPlayerJoinSlot.label));
						board.playSound(10108);
						break;
					}
					board.refreshSeat(0);
					break;
				}
				case 3050: {
					new PairRecord().parsePair(packet);
					winnerScreen.hide(false);
					actionCount = 0;
					Arrays.fill(winningTiles, (byte) 0);
					wallpaperScene.reset();
					gameRunning = true;
					winnerScreen.startTime = l;
					board.myHand().setReadyHand(false);
					board.setReadyHand(0, false);
					tileWall.init(true);
					winScene.hide();
					board.setTurnIndicator(0, true, true);
					board.refreshSeat(0);
					discardPool.clear();
					board.myHand().clear();
					board.rightHand().clear();
					board.oppositeHand().clear();
					board.leftHand().clear();
					animationStep = 0;
					currentPacket = packet;
					kongTask(roundStartTask, 600);
					return;
				}
				case 3053: {
					IntCodeMessage localMjChoiceNoticeList = new IntCodeMessage();
					localMjChoiceNoticeList.decode(packet);
					board.setCurrentTurn(localMjChoiceNoticeList.count);
					board.setReaction(localMjChoiceNoticeList.count, localMjChoiceNoticeList.level);
					board.refreshSeat(localMjChoiceNoticeList.count);
					kongTask(releaseTask, 500);
					return;
				}
				case 3505:
				case 3508:
				case 3509: {
					Header localError = new Header();
					localError.parseHeader(packet);
					AppUtil.logDebug("Session Error: " + localError.minor);
					showToastOnUi(AppUtil.resources.getString(R.string.games_error) + " (" + localError.minor + ")");
					abnormalExit = true;
					exitGame();
					break;
				}
				case 4003: {
					IntByteMessage rankMessage = new IntByteMessage();
					rankMessage.decode(packet);
					board.setRank(rankMessage.count, rankMessage.level);
					board.refreshSeat(rankMessage.count);
					break;
				}
				default:
					break;
			}
			busyCount--;
			return;
		}
		if (!AppHelper.offlineMode && !AppUtil.debug && l - lastMessageTime > 30000L) {
			abnormalExit = true;
			busyCount = 999;
			exitGame();
		}
	}

	public final String cardName(int card) {
		int suit = card / 10;
		int rank = card % 10;
		String name;
		switch (suit) {
			case 1:
				name = String.format(Locale.US, "%s%s", numberName(rank),
						AppUtil.resources.getString(R.string.card_flower_1));
				break;
			case 2:
				name = String.format(Locale.US, "%s%s", numberName(rank),
						AppUtil.resources.getString(R.string.card_flower_2));
				break;
			case 3:
				name = String.format(Locale.US, "%s%s", numberName(rank),
						AppUtil.resources.getString(R.string.card_flower_3));
				break;
			case 4:
				name = "";
				if (rank == 1) {
					name = AppUtil.resources.getString(R.string.card_flower_4);
				} else if (rank == 2) {
					name = AppUtil.resources.getString(R.string.card_flower_5);
				} else if (rank == 3) {
					name = AppUtil.resources.getString(R.string.card_flower_6);
				} else if (rank == 4) {
					name = AppUtil.resources.getString(R.string.card_flower_7);
				}
				break;
			case 5:
				name = "";
				if (rank == 1) {
					name = AppUtil.resources.getString(R.string.card_flower_8);
				} else if (rank == 2) {
					name = AppUtil.resources.getString(R.string.card_flower_9);
				} else if (rank == 3) {
					name = AppUtil.resources.getString(R.string.card_flower_10);
				}
				break;
			default:
				name = "";
				break;
		}
		return name;
	}

	public final String numberName(int number) {
		int resId;
		switch (number) {
			case 1:
				resId = R.string.card_num_1;
				break;
			case 2:
				resId = R.string.card_num_2;
				break;
			case 3:
				resId = R.string.card_num_3;
				break;
			case 4:
				resId = R.string.card_num_4;
				break;
			case 5:
				resId = R.string.card_num_5;
				break;
			case 6:
				resId = R.string.card_num_6;
				break;
			case 7:
				resId = R.string.card_num_7;
				break;
			case 8:
				resId = R.string.card_num_8;
				break;
			case 9:
				resId = R.string.card_num_9;
				break;
			default:
				resId = 0;
				break;
		}
		if (resId == 0) {
			return "";
		}
		return AppUtil.resources.getString(resId);
	}

	public final void confirmExit() {
		synchronized (getGameLock()) {
			int noHumans = 1;
			boolean anyReadyHand = false;
			int manyTurns = 0;
			for (byte i = 0; i < 4; i++) {
				int seatId = board.getSeatId(i);
				int mySeat = AppHelper.mySeatId;
				if (seatId != mySeat && seatId < 65280) {
					if (!anyReadyHand) {
						anyReadyHand = board.isReadyHand(seatId);
					}
					if (manyTurns == 0) {
						if (board.getTurnCount(seatId) > 2) {
							manyTurns = 1;
						} else {
							manyTurns = 0;
						}
					}
					noHumans = 0;
				} else if (seatId == mySeat && manyTurns == 0) {
					if (board.getTurnCount(seatId) > 2) {
						manyTurns = 1;
					} else {
						manyTurns = 0;
					}
				}
			}
			String logoutMessage = AppUtil.resources.getString(R.string.games_exitlogoutmsg);
			postEvent(8018, !AppHelper.offlineMode && noHumans == 0
					? !AppHelper.freeExit && roundsPlayed < AppHelper.minRounds
							? String.format(Locale.US, AppUtil.resources.getString(R.string.games_exitgamround),
									Integer.valueOf(AppHelper.minRounds - roundsPlayed), Long.valueOf(stakePoints))
							: gameRunning
									? String.format(Locale.US,
											AppUtil.resources.getString(R.string.games_exitgamesescape),
											Long.valueOf(stakePoints))
									: AppUtil.resources.getString(R.string.games_backlobby)
					: logoutMessage);
		}
	}

	public final void submitChoice(int packedChoice) {
		if (gameState != 108) {
			return;
		}
		gameState = 100;
		countdownTimer.stopTimers();
		actionPanel.hideMeldMenu();
		new SlotMessage().decode(currentPacket);
		int[] picked = { 0, 0, 0 };
		int type = packedChoice >> 24;
		if (type != 1) {
			if (type != 4) {
				type = 0;
			} else {
				picked[0] = (packedChoice & 0xff0000) >> 16;
			}
		} else {
			picked[0] = (0xff0000 & packedChoice) >> 16;
			picked[1] = (0xff00 & packedChoice) >> 8;
			picked[2] = packedChoice & 0xff;
		}
		int claimType = picked[0] + picked[1] + picked[2] == 0 && (type == 1 || type == 4) ? 0 : type;
		IntTripleMessage reply = new IntTripleMessage();
		reply.major = 3027;
		reply.patch = AppHelper.mySeatId;
		reply.minor = turnSerial;
		reply.claimType = claimType;
		int[] tiles = reply.tiles;
		tiles[0] = picked[0];
		tiles[1] = picked[1];
		tiles[2] = picked[2];
		sendPacket(reply.encode());
		currentPacket = "";
		busyCount--;
	}

	public final void discardTile(int tile, boolean animate) {
		if (gameState != 103) {
			return;
		}
		gameState = 100;
		countdownTimer.stopTimers();
		board.myHand().setDiscardMode(false);
		board.playVoice(AppHelper.mySeatId, SoundBank.mapCode(tile));
		discardPool.addTile(tile, true);
		board.myHand().removeTile(tile, true);
		board.myHand().sortTiles();
		if (animate && !board.isReadyHand(AppHelper.mySeatId)) {
			board.myHand().playDiscardAnim();
		} else {
			board.myHand().refresh(2, false);
		}
		board.setTurnIndicator(AppHelper.mySeatId, true, false);
		SoundManager2 boardView = board;
		boardView.showDiscard(AppHelper.mySeatId, tile, boardView.myHand().getSelectedPosition());
		IntOnlyMessage message = new IntOnlyMessage();
		message.major = 3015;
		message.patch = AppHelper.mySeatId;
		message.minor = turnSerial;
		message.count = tile;
		sendPacket(message.encode());
		awaitingDiscard = false;
		discardPending = false;
		busyCount--;
	}

	public final void submitClaim(byte claimType) {
		if (gameState != 107) {
			return;
		}
		gameState = 100;
		countdownTimer.stopTimers();
		actionPanel.hideActionMenu();
		if (confirmPending) {
			confirmPending = false;
			ByteRecord reply = new ByteRecord();
			reply.major = 3019;
			reply.patch = AppHelper.mySeatId;
			reply.minor = turnSerial;
			reply.flag = claimType;
			sendPacket(reply.formatByte());
			currentPacket = "";
			busyCount--;
			return;
		}
		SlotMessage request = new SlotMessage();
		request.decode(currentPacket);
		int[] picked = { 0, 0, 0 };
		for (byte i = 0; i < request.count; i++) {
			Segment choice = request.segments[i];
			int type = choice.type;
			if (type == claimType) {
				if (type != 1) {
					if (type == 4) {
						if (choice.count > 1) {
							Segment current = request.segments[i];
							for (int j = 0; j < current.count; j++) {
								if (current.tiles[j] > 100) {
									current.tiles[j] -= 100;
								}
							}
							actionPanel.showChoices(false, current.count, current.tiles);
							countdownTimer.start(request.kind, 108);
							gameState = 108;
							return;
						}
						int[] tiles = choice.tiles;
						if (tiles[0] > 100) {
							tiles[0] -= 100;
						}
						picked[0] = tiles[0];
					}
				} else {
					int count = choice.count;
					if (count > 1) {
						actionPanel.showChoices(true, count, choice.tiles);
						countdownTimer.start(request.kind, 108);
						gameState = 108;
						return;
					}
					int[] tiles = choice.tiles;
					picked[0] = tiles[0];
					picked[1] = tiles[1];
					picked[2] = tiles[2];
				}
			}
		}
		byte finalType = picked[0] + picked[1] + picked[2] == 0 && (claimType == 1 || claimType == 4) ? (byte) 0
				: claimType;
		IntTripleMessage reply = new IntTripleMessage();
		reply.major = 3027;
		reply.patch = AppHelper.mySeatId;
		reply.minor = turnSerial;
		reply.claimType = finalType;
		int[] tiles = reply.tiles;
		tiles[0] = picked[0];
		tiles[1] = picked[1];
		tiles[2] = picked[2];
		sendPacket(reply.encode());
		currentPacket = "";
		busyCount--;
	}

	public final void onResultClosed(int button, int autoFlag) {
		if (gameState != 109) {
			return;
		}
		gameState = 100;
		SceneNode pointer = (TexturedSprite) findChildByKey(9004L);
		if (pointer != null) {
			pointer.setVisible(false);
		}
		Header header = new Header();
		header.major = 3038;
		header.minor = turnSerial;
		header.patch = AppHelper.mySeatId;
		sendPacket(header.formatHeader());
		if (button == 8011) {
			abnormalExit = true;
			exitGame();
			return;
		}
		if (AppHelper.offlineMode && AppUtil.networkType == 0 && AppHelper.forceNetwork) {
			showToastOnUi(AppUtil.resources.getString(R.string.games_nointernet));
			exitGame();
			return;
		}
		if (pointsInsufficient) {
			AppHelper.balance = pendingPoints;
			AppHelper.needsPoints = true;
			showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.games_pointnoenought),
					Integer.valueOf(requiredPoints)));
			exitGame();
			return;
		}
		busyCount--;
		if (autoFlag == 1 && board.isAutoPlay(AppHelper.mySeatId)) {
			setAutoPlay(false);
		}
	}

	public final void playPendingVoice() {
		int seat = pendingVoiceSeat;
		if (seat != 0) {
			int voice = pendingVoiceId;
			if (voice != 0) {
				board.playVoice(seat, voice);
				pendingVoiceSeat = 0;
				pendingVoiceId = 0;
			}
		}
	}

	public final void playDeal() {
		if (finished) {
			return;
		}
		if (dealMessage == null) {
			if ("".equals(currentPacket)) {
				abnormalExit = true;
				exitGame();
				return;
			}
			(dealMessage = new ProfileMessage()).decode(currentPacket);
			currentPacket = "";
		}
		animationStep++;
		SoundManager2 boardView = this.board;
		if (boardView != null && boardView.myHand() != null && AppHelper.adSlotA != null) {
			int step = animationStep;
			switch (step) {
				case 1: {
					this.board.myHand().showDealTiles(true, dealMessage.counts);
					DiceAnimator dice = diceAnimator;
					byte[] values = dealMessage.codes;
					dice.roll(values[0], values[1], values[2]);
					kongTask(dealTask, 300);
					break;
				}
				case 2:
				case 3:
				case 4:
				case 5: {
					int index = step - 2;
					ProfileMessage deal = dealMessage;
					int seatId = deal.offsets[index];
					this.board.setWind(seatId, deal.levels[index], (byte) 0);
					this.board.refreshSeat(seatId);
					this.board.myHand().showDealWind(true, (byte) index, (byte) (dealMessage.levels[index] + 41));
					this.board.playSound(dealMessage.levels[index] + 10021);
					kongTask(dealTask, 500);
					break;
				}
				case 6:
					this.board.finishDeal();
					this.board.refreshSeat(0);
					kongTask(dealTask, 300);
					break;
				default: {
					this.board.myHand().showDealTiles(false, null);
					for (byte i = 0; i < 4; i++) {
						this.board.myHand().showDealWind(false, i, 0);
					}
					dealMessage = null;
					busyCount--;
					long now = System.currentTimeMillis();
					lastPacketTime = now - (long) ((now - lastPacketTime) / 1.5F);
					break;
				}
			}
			return;
		}
		abnormalExit = true;
		exitGame();
	}

	public final void playKongFlowers() {
		if (finished) {
			return;
		}
		if (flowerMessage == null) {
			if ("".equals(currentPacket)) {
				abnormalExit = true;
				exitGame();
				return;
			}
			(flowerMessage = new LongArrayMessage()).decode(currentPacket);
			currentPacket = null;
		}
		int step = animationStep + 1;
		animationStep = step;
		if (step != 1) {
			if (step != 2) {
				if (step == 3) {
					flowerMessage = null;
					busyCount--;
					long now = System.currentTimeMillis();
					lastPacketTime = now - (long) ((now - lastPacketTime) / 1.5F);
				}
			} else {
				LongArrayMessage message = flowerMessage;
				int tile = (int) ((0xff00L & message.values[kongFlowerStep]) >> 8);
				int seat = message.patch;
				if (seat == AppHelper.mySeatId) {
					CardTable hand = board.myHand();
					if (hand != null) {
						hand.removeTile(tile, true);
						hand.addFlower(tile);
						hand.sortTiles();
						hand.refresh(2, false);
					}
				} else {
					FlowerGame hand = board.getHand(seat);
					if (hand != null) {
						hand.onDiscard();
						hand.addFlower(tile);
						hand.refresh(2, false);
					}
				}
				if (kongFlowerStep == 1) {
					board.playVoice(flowerMessage.patch, 1007);
				} else {
					board.playVoice(flowerMessage.patch, 1010);
				}
				tileWall.takeFromBack();
				if (++kongFlowerStep <= flowerMessage.values[0]) {
					animationStep = 0;
				}
				kongTask(kongFlowerTask, 500);
			}
		} else {
			byte index = kongFlowerStep;
			long[] entries = flowerMessage.values;
			if (index <= entries[0]) {
				int tile = (int) ((entries[index] & 0xff00L) >> 8);
				board.playSound(10004);
				board.showActionLabel(flowerMessage.patch, 5);
				int seat = flowerMessage.patch;
				if (seat == AppHelper.mySeatId) {
					CardTable hand = board.myHand();
					if (hand != null) {
						hand.addTile(tile, true);
						hand.sortTiles();
						hand.refresh(2, false);
					}
				} else {
					FlowerGame hand = board.getHand(seat);
					if (hand != null) {
						hand.onDraw();
						hand.refresh(2, false);
					}
				}
			}
			kongTask(kongFlowerTask, 300);
		}
	}

	public final void playGo() {
		if (finished) {
			return;
		}
		if (goMessage == null) {
			if ("".equals(currentPacket)) {
				abnormalExit = true;
				exitGame();
				return;
			}
			(goMessage = new TableMessage()).decode(currentPacket);
			currentPacket = "";
		}
		int step = animationStep + 1;
		animationStep = step;
		if (step != 1) {
			if (step != 2) {
				if (step != 3) {
					if (step != 4) {
						if (step == 5) {
							board.myHand().sortTiles();
							board.myHand().refresh(2, false);
							board.rightHand().refresh(2, false);
							board.oppositeHand().refresh(2, false);
							board.leftHand().refresh(2, false);
							board.playSound(10005);
							goMessage = null;
							busyCount--;
							long now = System.currentTimeMillis();
							lastPacketTime = now - (long) ((now - lastPacketTime) / 1.5F);
						}
					} else {
						board.myHand().refresh(0, false);
						board.rightHand().refresh(0, false);
						board.oppositeHand().refresh(0, false);
						board.leftHand().refresh(0, false);
						board.playSound(10006);
						kongTask(goTask, 200);
					}
				} else {
					board.myHand().setTiles(goMessage.counts, 17, null, 0);
					board.myHand().refresh(2, false);
					board.rightHand().refresh(2, false);
					board.oppositeHand().refresh(2, false);
					board.leftHand().refresh(2, false);
					board.playSound(10005);
					kongTask(goTask, 200);
				}
			} else {
				kongTask(goTask, 50);
				if (tileWall.isAnimating()) {
					animationStep--;
					board.playSound(10004);
					return;
				}
			}
		} else {
			BoardController wall = tileWall;
			byte[] dice = goMessage.codes;
			wall.setDice(dice[0], dice[1], dice[2]);
			tileWall.setShown(true);
			kongTask(goTask, 50);
		}
	}

	public final void releaseBusy() {
		busyCount--;
	}

	public final void playReveal() {
		if (finished) {
			return;
		}
		if (revealMessage == null) {
			if ("".equals(currentPacket)) {
				abnormalExit = true;
				exitGame();
				return;
			}
			(revealMessage = new RevealMessage()).decode(currentPacket);
			currentPacket = "";
			revealIndex = 0;
		}
		int step = animationStep + 1;
		animationStep = step;
		if (step != 1) {
			if (step != 2) {
				if (step != 3) {
					if (step == 4) {
						checkCardCounts();
						setPosition(0.0F, 0.0F);
						revealMessage = null;
						busyCount--;
						handSummary.stopEffect();
						long now = System.currentTimeMillis();
						lastPacketTime = now - (long) ((now - lastPacketTime) / 1.5F);
					}
				} else {
					if (!handSummary.isIdle() && !leaving) {
						animationStep--;
					}
					kongTask(revealTask, 50);
				}
			} else {
				for (int i = 0; i < 2; i++) {
					if (revealIndex >= revealMessage.tileCount) {
						tileWall.reset();
						board.setTurnIndicator(0, false, true);
						kongTask(revealTask, 1500);
						return;
					}
					tileWall.takeFromFront((byte) 1);
					discardPool.addTile(revealMessage.tiles[revealIndex], false);
					revealIndex++;
				}
				animationStep--;
				kongTask(revealTask, 10);
			}
		} else {
			revealIndex = 0;
			board.setCurrentTurn(0);
			board.showDiscard(0, 0, new PointF(0.0F, 0.0F));
			board.playSound(10006);
			for (int i = 0; i < 4; i++) {
				FlowerGame hand = board.getHand(revealMessage.hands[i].chunkLong);
				if (hand != null) {
					ArrayRecord reveal = revealMessage.hands[i];
					hand.setTiles(reveal.chunks, 24, reveal.chunkSeries, 5);
					hand.refresh(1, false);
				}
			}
			discardPool.addTile(0, false);
			if (!leaving) {
				handSummary.show(winnerPosition, winningTiles);
			}
			kongTask(revealTask, 500);
		}
	}

	public final void playRedeal() {
		if (finished) {
			return;
		}
		if (redealMessage == null) {
			if ("".equals(currentPacket)) {
				abnormalExit = true;
				exitGame();
				return;
			}
			(redealMessage = new ArrayMessage()).decode(currentPacket);
			currentPacket = "";
		}
		int step = animationStep + 1;
		animationStep = step;
		if (step != 1) {
			if (step == 2) {
				for (int i = 0; i < 4; i++) {
					SoundManager2 boardView = this.board;
					ArrayMessage message = redealMessage;
					boardView.setWindMarker(message.counts[i], message.levels[i]);
				}
				this.board.refreshSeat(0);
				redealMessage = null;
				busyCount--;
				long now = System.currentTimeMillis();
				lastPacketTime = now - (long) ((now - lastPacketTime) / 1.5F);
			}
		} else {
			DiceAnimator dice = diceAnimator;
			byte[] values = redealMessage.codes;
			dice.roll(values[0], values[1], values[2]);
			kongTask(redealTask, 500);
		}
	}

	public final void playRoundStart() {
		if (finished) {
			return;
		}
		if (roundStartMessage == null) {
			if ("".equals(currentPacket)) {
				abnormalExit = true;
				exitGame();
				return;
			}
			(roundStartMessage = new PairRecord()).parsePair(currentPacket);
			currentPacket = "";
		}
		int step = animationStep + 1;
		animationStep = step;
		if (step != 1) {
			if (step != 2) {
				if (step != 3) {
					return;
				}
				this.board.playSound(10103);
				roundStartMessage = null;
				busyCount--;
				long now = System.currentTimeMillis();
				lastPacketTime = now - (long) ((now - lastPacketTime) / 1.5F);
				return;
			}
		} else {
			diceAnimator.hide();
			winScene.show(roundStartMessage.requested, true);
			byte windRound = roundStartMessage.requested;
			int soundIndex = (windRound / 10 - 1) * 4 + (windRound % 10 - 1);
			this.board.playSound(soundIndex + 10031);
			menuButton.setVisible(true);
			SceneNode chat = chatButton;
			if (chat != null) {
				chat.setVisible(true);
			}
			animationStep++;
		}
		int dealerPosition = (byte) (roundStartMessage.requested % 10 - 1);
		for (byte i = 0; i < 4; i++) {
			int seatId = this.board.getSeatId(i);
			byte wind = this.board.getWindAt(i);
			byte dealerCount = wind == dealerPosition ? roundStartMessage.actual : (byte) 0;
			this.board.setWind(seatId, wind, dealerCount);
			this.board.setWindMarker(seatId, (byte) -1);
		}
		this.board.refreshSeat(0);
		if (roundStartMessage.actual > 1) {
			SoundManager2 boardView = this.board;
			dealerPosition += 10021;
			boardView.playSound(dealerPosition);
			kongTask(roundStartTask, 800);
		} else {
			roundStartMessage = null;
			busyCount--;
		}
	}

	public final void playFlowers() {
		if (finished) {
			return;
		}
		if (flowerMessage == null) {
			if ("".equals(currentPacket)) {
				abnormalExit = true;
				exitGame();
				return;
			}
			(flowerMessage = new LongArrayMessage()).decode(currentPacket);
			currentPacket = null;
			this.flowerIndex = 1;
		}
		int step = animationStep + 1;
		animationStep = step;
		if (step != 1) {
			if (step != 2) {
				if (step != 3) {
					if (step == 4) {
						int seat = (int) (flowerMessage.values[1] >> 16);
						this.board.setCurrentTurn(seat);
						cancelAutoButton.setVisible(this.board.isAutoPlay(AppHelper.mySeatId));
						flowerMessage = null;
						busyCount--;
					}
				} else {
					long now = System.currentTimeMillis();
					lastPacketTime = now - (long) ((now - lastPacketTime) / 1.5F);
					int index = this.flowerIndex;
					long[] entries = flowerMessage.values;
					if (index <= entries[0]) {
						long entry = entries[index];
						int seat = (int) (entry >> 16);
						int tile = (int) ((0xff00L & entry) >> 8);
						int replacement = (int) (entry & 0xffL);
						this.board.setCurrentTurn(seat);
						if (tile != 0 && tile != 1 && tile != 2 && tile != 3 && tile != 4 && tile != 5) {
							tileWall.takeFromBack();
							FlowerGame hand = this.board.getHand(seat);
							if (hand != null) {
								hand.addFlower(tile);
							}
							this.board.playSound(10004);
							this.board.showActionLabel(seat, 5);
							if (seat == AppHelper.mySeatId) {
								this.board.myHand().replaceFlower(tile, replacement);
								this.board.myHand().sortTiles();
								this.board.myHand().refresh(2, false);
							}
						}
						if (tile == 1 || tile == 2 || tile == 3 || tile == 4 || tile == 5) {
							SoundManager2 boardView = this.board;
							tile += 1006;
							boardView.playVoice(seat, tile);
						}
						this.flowerIndex++;
						animationStep--;
					}
					kongTask(flowerTask, 400);
				}
			} else {
				kongTask(flowerTask, 300);
				if (winScene.isBusy()) {
					animationStep--;
					return;
				}
			}
		} else {
			diceAnimator.hide();
			this.flowerIndex = 1;
			winScene.show(7, true);
			animationStep++;
			kongTask(flowerTask, 400);
		}
	}

	public final void logRoundResult(ChunkRecord result) {
		long score = 0L;
		String outcome = "";
		for (int i = 0; i < 4; i++) {
			LongRecord player = result.segments[i];
			if (player.code != AppHelper.mySeatId) {
				continue;
			}
			switch (player.revision) {
				case 1:
					score = player.startTime;
					outcome = "zhimo";
					break;
				case 2:
					score = player.startTime;
					outcome = "hu";
					break;
				case 3:
					score = -player.startTime;
					outcome = "lose";
					break;
				case 4:
					score = -player.startTime;
					outcome = "gun";
					break;
				default:
					outcome = "none";
					break;
			}
			break;
		}
		long seconds = (System.currentTimeMillis() - winnerScreen.startTime) / 1000L;
		try {
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
			Bundle bundle = new Bundle();
			bundle.putString("result", outcome);
			bundle.putString("score", String.valueOf(score));
			bundle.putString("time", String.valueOf(seconds));
			analytics.logEvent(AppHelper.offlineMode ? "game_offline" : "game_online", bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setupScene() {
		TexturedSprite pointer = new TexturedSprite(AppUtil.loadBitmap("pointer.png"));
		pointer.setVisible(false);
		pointer.setAnchor(0.0F, 1.0F);
		pointer.setInteractive(false);
		pointer.setKey(9004L);
		addChild(pointer, 2002);
		if (AppUtil.networkType == 2) {
			sharedEffect = new CardNumberDrawer();
		}
		winScene = new WinScene(this);
		countdownTimer = new CountdownTimer(this, getHandler());
		diceAnimator = new DiceAnimator(this);
		actionPanel = new CoinScene(this, getHandler());
		discardPool = new TileWall(this);
		winAnimator = new WinAnimator(this);
		handSummary = new PaymentScene(this);
		board = new SoundManager2(this, getHandler());
		winnerScreen = new WinnerScreen(this, getActivity(), board, getHandler());
		tileWall = new BoardController(this, board, getHandler());
		(wallpaperScene = new LiveWallpaperScene(this, getHandler())).reset();
		AppHelper.needsPoints = false;
		this.finished = false;
		idleCount = 0;
		gameState = 100;
		busyCount = 0;
		stakePoints = 0L;
		gameRunning = false;
		currentPacket = "";
		animationStep = 0;
		pointsInsufficient = false;
		awaitingDiscard = false;
		touchActive = false;
		kongFlowerStep = 0;
		confirmPending = false;
		touchedTileIndex = 0;
		this.gameSpeed = 0.5F;
		long now = System.currentTimeMillis();
		this.lastBotChatTime = now;
		lastTickTime = now;
		lastVoiceTime = now;
		lastMessageTime = now;
		this.highlightedSeat = 0;
		abnormalExit = false;
		this.leaving = false;
		this.roundsPlayed = 0;
		this.pendingPoints = AppHelper.balance;
		requiredPoints = 0;
		IndexedBitmapLoader misc = new IndexedBitmapLoader();
		misc.setFallbackResourceId(R.drawable.empty);
		misc.open2("misc.pkg");
		IndexedBitmapLoader miscLevel = new IndexedBitmapLoader();
		miscLevel.setFallbackResourceId(R.drawable.empty);
		int level = AppUtil.networkType;
		miscLevel.open2("misc" + (level < 0 || level > 2 ? 0 : level) + ".pkg");
		if (!AppHelper.offlineMode) {
			TexturedSprite sayNormal = new TexturedSprite(misc.getBitmap("game_button_say.png"));
			TexturedSprite sayPressed = new TexturedSprite(misc.getBitmap("game_button_say2.png"));
			(chatButton = new Button2(sayNormal, sayPressed)).setKey(9001L);
			chatButton.setAnchor(0.0F, 0.5F);
			chatButton.setPosition(chatButtonPos);
			chatButton.setOnClickListener(new Button2.ButtonListener() {
				@Override
				public void onClick(Button2 button) {
					MahjongGameScreen.this.sendMjEvent(8017, 0, 0);
				}
			});
			addChild(chatButton, 2000);
		}
		TexturedSprite menuNormal = new TexturedSprite(misc.getBitmap("game_button_menu.png"));
		TexturedSprite menuPressed = new TexturedSprite(misc.getBitmap("game_button_menu2.png"));
		(menuButton = new Button2(menuNormal, menuPressed)).setKey(9002L);
		menuButton.setAnchor(1.0F, 0.5F);
		menuButton.setPosition(menuButtonPos);
		menuButton.setOnClickListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 button) {
				MahjongGameScreen.this.getHandler().post(new Runnable() {
					@Override
					public void run() {
						MahjongGameScreen.this.toggleMenu();
					}
				});
			}
		});
		addChild(menuButton, 2000);
		TexturedSprite cancelNormal = new TexturedSprite(miscLevel.getBitmap("cancelauto.png"));
		TexturedSprite cancelPressed = new TexturedSprite(miscLevel.getBitmap("cancelauto2.png"));
		(cancelAutoButton = new Button2(cancelNormal, cancelPressed)).setKey(9000L);
		cancelAutoButton.setAnchor(0.5F, 0.5F);
		cancelAutoButton.setPosition(cancelAutoButtonPos);
		cancelAutoButton.setVisible(false);
		cancelAutoButton.applyAlpha(168, false);
		cancelAutoButton.setOnClickListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 button) {
				MahjongGameScreen.this.getHandler().post(new Runnable() {
					@Override
					public void run() {
						MahjongGameScreen.this.setAutoPlay(false);
					}
				});
			}
		});
		addChild(cancelAutoButton, 2000);
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Avector.iTWMJ", 0);
		try {
			AppHelper.soundOn = sharedPreferences.getBoolean("Sound", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppHelper.offlineMode) {
			OfflineServer server = new OfflineServer();
			offlineServer = server;
			server.singlePlayer = true;
			server.networked = false;
			AppHelper.aiThinkDelay = 100L;
			server.thinkDelay = 100L;
			AppHelper.aiActionDelay = 50L;
			server.actionDelay = 50L;
			class BotSlot {
				public int seatId = 0;
				public long userId = 0L;
				public String nickname = "";
				public int role = 0;
				public long points = 0L;
			}
			BotSlot[] slots = { new BotSlot(), new BotSlot(), new BotSlot(), new BotSlot() };
			// every seat gets a different role; a duplicate draws again
			for (byte i = 0; i < 4; i++) {
				slots[i].role = AppHelper.randomRoleId();
				for (int j = 0; j < 4; j++) {
					if (j != i && slots[i].role == slots[j].role) {
						i--;
						break;
					}
				}
			}
			long points = 10000L;
			try {
				if ((this.gameSpeed = sharedPreferences.getFloat("SingleGameSpeed", 1.0F)) < 0.5F) {
					this.gameSpeed = 0.5F;
				}
				if (this.gameSpeed > 1.5F) {
					this.gameSpeed = 1.5F;
				}
				countdownTimer.setSpeed(this.gameSpeed);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				points = AppUtil.decodeLong(sharedPreferences.getString("SingleRecord_Point", AppUtil.encryptLong(10000L)));
				if (points <= 1000L) {
					points = 5000L;
					editor.putString("SingleRecord_Point", AppUtil.encryptLong(5000L));
					showToastOnUi(String.format(Locale.US, AppUtil.resources.getString(R.string.games_givepoint),
							Integer.valueOf(5000)));
				}
				slots[0].points = points;
				editor.putString("SingleRecord_Game",
						AppUtil.encryptLong(AppUtil.decodeLong(sharedPreferences.getString("SingleRecord_Game", "")) + 1L));
				editor.apply();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppHelper.mySeatId = slots[0].seatId = 1;
			BotSlot mySlot = slots[0];
			mySlot.userId = mySlot.seatId;
			slots[0].nickname = AppHelper.nickname;
			slots[0].points = points;
			// computer players use seat ids from 65280 up
			for (byte i = 1; i < 4; i++) {
				slots[i].seatId = 65280 + i;
				BotSlot slot = slots[i];
				slot.userId = slot.seatId;
				int role = slots[i].role;
				int nameId = R.string.nickname1;
				switch (role) {
					case 2:
						nameId = R.string.nickname2;
						break;
					case 3:
						nameId = R.string.nickname3;
						break;
					case 4:
						nameId = R.string.nickname4;
						break;
					case 5:
						nameId = R.string.nickname5;
						break;
					case 6:
						nameId = R.string.nickname6;
						break;
					case 7:
						nameId = R.string.nickname7;
						break;
					case 8:
						nameId = R.string.nickname8;
						break;
					case 9:
						nameId = R.string.nickname9;
						break;
					case 10:
						nameId = R.string.nickname10;
						break;
					case 11:
						nameId = R.string.nickname11;
						break;
					default:
						break;
				}
				slots[i].nickname = AppUtil.resources.getString(nameId);
				slots[i].points = 100000L;
				int roleKey = slots[i].role;
				try {
					if (roleKey == 3) {
						roleKey = 10;
					}
					Locale locale = Locale.US;
					String stored = sharedPreferences.getString(String.format(locale,
							"Single_RolePoint%d", Integer.valueOf(roleKey)), "");
					if ("".equalsIgnoreCase(stored)) {
						slots[i].points = 100000L;
					} else {
						slots[i].points = AppUtil.decodeLong(stored);
					}
					if (slots[i].points <= 1000L) {
						slots[i].points = 10000L;
					}
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(String.format(locale, "Single_RolePoint%d", Integer.valueOf(roleKey)),
							AppUtil.encryptLong(slots[i].points));
					editor.apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			board.setOffline(true);
			board.clearPlayers();
			for (byte i = 0; i < 4; i++) {
				board.setPlayer(slots[i].seatId, slots[i].userId, i);
				board.setProfile(slots[i].seatId, slots[i].nickname, AppUtil.encryptLong(slots[i].points), (byte) 1,
						(byte) 1);
				board.setWindInfo(slots[i].seatId, (byte) -1, (byte) -1, (byte) 0);
				board.setAvatar(slots[i].seatId, slots[i].role);
			}
			board.setMaster(AppHelper.mySeatId);
			board.refreshSeat(0);
			board.setTurnIndicator(0, true, true);
			for (byte i = 0; i < 4; i++) {
				TextMessage join = new TextMessage();
				join.major = 3002;
				join.start = slots[i].userId;
				join.patch = slots[i].seatId;
				join.kind = i;
				join.end = slots[i].points;
				join.level = (byte) (i == 0 ? 1 : 0);
				join.name = slots[i].nickname;
				join.label = slots[i].nickname;
				sendPacket(join.encode());
			}
		} else {
			TextSprite waitText = new TextSprite(AppUtil.resources.getString(R.string.games_wait));
			waitText.setTextColor(-16777216);
			waitText.setAnchor(0.5F, 0.5F);
			waitText.setTextSize(36.0F);
			waitText.setAutoFitLimits(true, 20.0F);
			waitText.setShadow(1.0F, 0.0F, 1.0F, -1);
			waitText.setPosition(480.0F, 100.0F);
			waitText.setKey(9007L);
			addChild(waitText, 99999);
		}
	}

	public final void promptAction(int actorSeat, int[] actorVoices, int targetSeat, int[] targetVoices) {
		long cooldown;
		if (board.isAutoPlay(AppHelper.mySeatId)) {
			cooldown = 10000L;
		} else {
			cooldown = 7000L;
		}
		long now = System.currentTimeMillis();
		if (actorSeat > 0 && actorVoices != null) {
			int voice = actorVoices[AppHelper.random.nextInt(actorVoices.length)];
			if (voice > 0) {
				if (voice <= 7) {
					if (now - lastVoiceTime > cooldown) {
						lastVoiceTime = now;
						board.playVoice(actorSeat, voice);
					}
				} else {
					board.playVoice(actorSeat, voice);
				}
			}
		}
		if (actorSeat != targetSeat && targetSeat != 0 && targetVoices != null) {
			int voice = targetVoices[AppHelper.random.nextInt(targetVoices.length)];
			if (voice == 0) {
				return;
			}
			if (voice <= 7) {
				if (now - lastVoiceTime <= cooldown) {
					return;
				}
				lastVoiceTime = now;
			}
			this.pendingVoiceSeat = targetSeat;
			pendingVoiceId = voice;
			getHandler().removeCallbacks(voiceTask);
			getHandler().postDelayed(voiceTask, 1000L);
		}
	}

	public final void kongTask(Runnable runnable, int delay) {
		getHandler().removeCallbacks(runnable);
		getHandler().postDelayed(runnable, (int) (delay * gameSpeed));
	}

	public final void refreshNetworkState() {
		if (AppHelper.offlineMode && !adReady && (AppHelper.adShowLocation & 0x10000L) != 0L) {
			AppUtil.networkType = AppUtil.getNetworkType(getActivity());
			adReady = false;
			AdManager.loadInterstitial(getActivity(), false);
		}
	}

	@Override
	public void showToastOnUi(final String message) {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				AppHelper.showToast(MahjongGameScreen.this.getActivity(), message, false);
			}
		});
	}

	public final void showBotChat(long now) {
		if (AppHelper.offlineMode && gameRunning) {
			int interval = AppHelper.sayTextTimeSec;
			if (AppUtil.networkType == 0) {
				interval /= 2;
			}
			if (interval > 0 && now - this.lastBotChatTime > interval * 1000) {
				this.lastBotChatTime = now;
				int size = AppHelper.sayTexts.size();
				String line;
				if (AppUtil.networkType == 0 && AppHelper.random.nextBoolean()) {
					line = AppUtil.resources.getString(R.string.games_nonetwork);
				} else if (size > 0) {
					line = (String) AppHelper.sayTexts.get(AppHelper.random.nextInt(size));
				} else {
					line = "";
				}
				if ("".equals(line)) {
					return;
				}
				int seatId = board.getSeatId((byte) (AppHelper.random.nextInt(3) + 1));
				if (seatId > 0) {
					board.showChat(seatId, line);
				}
			}
		}
	}

	public final void handlePacket(String packet) {
		lastPacketTime = System.currentTimeMillis();
		this.missedKeepAlives = 0;
		String[] parts = packet.split("\u0001");
		int code;
		if (parts.length > 1) {
			code = Integer.parseInt(parts[0], 16);
			// below 3000 only these session codes are handled here
			if (code < 3000 && code != 1516 && code != 1703 && code != 1710) {
				switch (code) {
					case 2251:
					case 2252:
					case 2253:
					case 2501:
					case 2502:
					case 2503:
						break;
					default:
						return;
				}
			}
		} else {
			code = 0;
		}
		if (code == 0) {
			try {
				code = Integer.parseInt(packet, 16);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		switch (code) {
			case 1516:
				this.abnormalExit = true;
				this.leaving = true;
				exitGame();
				break;
			case 1703: {
				IntRecord ping = new IntRecord();
				ping.value = 1703;
				sendPacket(ping.formatValue());
				break;
			}
			case 1710:
				break;
			case 2251: {
				NamedRecord kick = new NamedRecord();
				kick.parseNamed(packet);
				String text;
				if (kick.flag == 0) {
					board.playSound(10102);
					text = "".equals(kick.name) ? AppUtil.resources.getString(R.string.games_kick)
							: String.format(Locale.US, AppUtil.resources.getString(R.string.games_kickreson),
									kick.name);
				} else {
					text = AppUtil.resources.getString(R.string.games_serverclose);
				}
				showToastOnUi(text);
				this.abnormalExit = true;
				exitGame();
				break;
			}
			case 3031:
				new FlagMessage().decode(packet);
				break;
			case 3033:
				break;
			case 3041: {
				IntStringRecord info = new IntStringRecord();
				info.parse(packet);
				boolean noteChanged = false;
				if (!AppHelper.deviceCode.equalsIgnoreCase(info.text)) {
					AppHelper.deviceCode = info.text;
					noteChanged = true;
				}
				if (!AppHelper.localeName.equalsIgnoreCase(info.label)) {
					AppHelper.localeName = info.label;
				} else if (!noteChanged) {
					return;
				}
				if (!AppHelper.isMaster) {
					showToastOnUi(AppUtil.resources.getString(R.string.games_changenotepass));
				}
				break;
			}
			case 3043:
				restoreGame(packet);
				break;
			case 3054:
				new TaggedRecord().parseTagged(packet);
				break;
			case 4005: {
				ChatMessage chat = new ChatMessage();
				chat.decode(packet);
				if (!AppHelper.isFlagSet(5)) {
					board.showChat(chat.patch, chat.text);
				}
				break;
			}
			case 2501: {
				NameRecord notice = new NameRecord();
				notice.parse(packet);
				enqueueDelayedCall(notice.count, notice.title, notice.detail);
				break;
			}
			case 2502: {
				TimedRecord update = new TimedRecord();
				update.parse(packet);
				AppHelper.balance = AppUtil.encryptLong(update.timestamp);
				board.setPlayerPoint(AppHelper.mySeatId, AppHelper.balance);
				board.refreshSeat(AppHelper.mySeatId);
				break;
			}
			case 3024:
			case 3025:
				break;
			case 3051: {
				LongIntRecord shortMessage = new LongIntRecord();
				shortMessage.parseStamped(packet);
				pointsInsufficient = true;
				pendingPoints = AppUtil.encryptLong(shortMessage.longInt);
				requiredPoints = shortMessage.trailingInt;
				break;
			}
			case 3052:
				new SimpleRecord().parseSimple(packet);
				break;
			case 4001: {
				ByteIntMessage expression = new ByteIntMessage();
				expression.decode(packet);
				board.setExpression(expression.count, expression.kind);
				break;
			}
			case 4002:
				break;
			default:
				synchronized (pendingMessages) {
					if (code == 3037) {
						Arrays.fill(this.winningTiles, (byte) 0);
						ChunkRecord result = new ChunkRecord();
						result.parseChunk(packet);
						winnerPosition = 0;
						for (int i = 0; i < 4; i++) {
							LongRecord player = result.segments[i];
							int type = player.revision;
							if (type == 1 || type == 2) {
								winnerPosition = board.getPosition(player.code);
							}
						}
						for (int i = 0; i < result.count; i++) {
							this.winningTiles[i] = (byte) (result.extras[i] >> 8);
						}
					}
					this.pendingMessages.add(packet);
				}
				break;
		}
	}

	public final boolean navigateButtons(int keyCode) {
		boolean[] visible = { false, false, false, false };
		visible[0] = menuButton.isVisible();
		SceneNode chat = chatButton;
		if (chat != null) {
			visible[1] = chat.isVisible();
		}
		boolean autoVisible = visible[2] = cancelAutoButton.isVisible();
		if (!visible[0] && !visible[1] && !autoVisible) {
			return false;
		}
		if (focusedButton != -1) {
			switch (keyCode) {
				case 19:
				case 21:
				case 29:
				case 51:
					for (int i = 0; i < 3; i++) {
						if (--focusedButton < 0) {
							focusedButton = 2;
						}
						if (visible[focusedButton]) {
							break;
						}
					}
					break;
				case 20:
				case 22:
				case 32:
				case 47:
					for (int i = 0; i < 3; i++) {
						if (++focusedButton > 2) {
							focusedButton = 0;
						}
						if (visible[focusedButton]) {
							break;
						}
					}
					break;
				case 23:
				case 62:
				case 66: {
					SceneNode pointer = (TexturedSprite) findChildByKey(9004L);
					if (pointer != null) {
						pointer.setVisible(false);
					}
					int focus = focusedButton;
					if (focus == 0) {
						toggleMenu();
					} else if (focus == 1) {
						sendMjEvent(8017, 0, 0);
					} else if (focus == 2) {
						setAutoPlay(false);
					}
					return true;
				}
				default:
					break;
			}
		} else {
			switch (keyCode) {
				case 29:
					focusedButton = 1;
					break;
				case 32:
					focusedButton = 0;
					break;
				case 47:
					focusedButton = 2;
					break;
				case 51:
					focusedButton = 0;
					break;
				case 19:
				case 22:
					focusedButton = 0;
					break;
				case 20:
					focusedButton = 2;
					break;
				case 21:
					focusedButton = 1;
					break;
				default:
					break;
			}
		}
		int focus = focusedButton;
		if (focus > 2 || focus < 0) {
			focusedButton = 0;
		}
		for (int i = 0; i < 3; i++) {
			int current = focusedButton;
			if (visible[current]) {
				break;
			}
			focusedButton = (current + 1) % 3;
		}
		SceneNode pointer = (TexturedSprite) findChildByKey(9004L);
		if (pointer == null) {
			return false;
		}
		AppHelper.playSound();
		pointer.setVisible(true);
		int current = focusedButton;
		if (current != 0) {
			if (current != 1) {
				if (current != 2) {
					return false;
				}
				pointer.setPosition(cancelAutoButton.getPosition());
				return true;
			}
			if (chatButton != null) {
				PointF location = new PointF();
				location.set(chatButton.getPosition());
				location.offset(chatButton.getWidth() / 2.0F, 0.0F);
				pointer.setPosition(location);
			}
			return true;
		}
		PointF location = new PointF();
		location.set(menuButton.getPosition());
		location.offset(-menuButton.getWidth() / 2.0F, 0.0F);
		pointer.setPosition(location);
		return true;
	}

	public final void sendPacket(String packet) {
		if (offlineServer != null) {
			synchronized (outgoingMessages) {
				outgoingMessages.add(packet);
			}
			getHandler().postDelayed(sendTask, 100L);
		} else {
			AppHelper.sendPacket(packet);
		}
	}

	public final void setAutoPlay(boolean enabled) {
		synchronized (getGameLock()) {
			board.setSlotFlag(AppHelper.mySeatId, enabled);
			if (!enabled) {
				idleCount = 0;
				SceneNode pointer = (TexturedSprite) findChildByKey(9004L);
				if (pointer != null) {
					pointer.setVisible(false);
				}
			} else {
				idleCount = 10;
			}
			FlagMessage message = new FlagMessage();
			message.major = 3030;
			message.patch = AppHelper.mySeatId;
			message.value = (byte) (enabled ? 1 : 0);
			sendPacket(message.encode());
			if (enabled) {
				int state = gameState;
				if (state != 100) {
					onTimeout(state);
				}
			}
			cancelAutoButton.setVisible(enabled);
			cancelAutoButton.applyAlpha(168, false);
		}
	}

	@Override
	public boolean onTouch(float x, float y, int action) {
		if (!initialized) {
			return false;
		}
		MenuGrid menu = this.popupMenu;
		if (menu != null) {
			menu.onTouch(x, y, action);
			return true;
		}
		if (cancelAutoButton.onTouch(x, y, action)) {
			return true;
		}
		if (menuButton.onTouch(x, y, action)) {
			return true;
		}
		Button2 chat = chatButton;
		if (chat != null && chat.onTouch(x, y, action)) {
			return true;
		}
		CoinScene panel = actionPanel;
		if (panel != null && panel.onTouch(x, y, action)) {
			return true;
		}
		WinnerScreen screen = winnerScreen;
		if (screen != null && screen.onTouch(x, y, action)) {
			return true;
		}
		if (action != 0) {
			if (action != 1) {
				if (action == 2) {
					onTouchMove(x, y);
				}
			} else {
				onTouchUp(x, y);
			}
		} else {
			onTouchDown(x, y);
		}
		return false;
	}

	public void setGameSpeed(float speed) {
		try {
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Avector.iTWMJ", 0);
			this.gameSpeed = speed;
			countdownTimer.setSpeed(speed);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putFloat("SingleGameSpeed", speed);
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void adjustDifficulty() {
		if (offlineServer == null) {
			return;
		}
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Avector.iTWMJ", 0);
		if (sharedPreferences != null) {
			try {
				long points = AppUtil.decodeLong(sharedPreferences.getString("SingleRecord_Point", ""));
				String config = AppHelper.tempTextE;
				String[] parts = config.split(",", 4);
				if (parts.length == 4) {
					long lowLimit = Long.parseLong(parts[0]);
					int level = 1;
					if (points < lowLimit && Long.parseLong(parts[0]) > 0L) {
						float ratio = points / Float.parseFloat(parts[0]);
						Random random = AppHelper.random;
						if (random.nextInt(100) > Long.parseLong(parts[1]) + 100.0F * ratio) {
							if (ratio < 0.05F) {
								level = !random.nextBoolean() ? 3 : 4;
							} else if (ratio < 0.1F) {
								level = !random.nextBoolean() ? 2 : 3;
							} else if (ratio < 0.4F) {
								level = !random.nextBoolean() ? 1 : 2;
							} else if (!(ratio < 0.7F)) {
								level = 0;
							}
							offlineServer.setHandicap(0, level, false);
						}
					} else if (points > Long.parseLong(parts[2]) && Long.parseLong(parts[2]) > 0L) {
						float ratio = Float.parseFloat(parts[2]) / points;
						if (AppHelper.random.nextInt(100) > Long.parseLong(parts[3]) + 100.0F * ratio) {
							int tier = 1;
							int strength = 1;
							for (int i = 1; i <= 6 && ratio < i * 0.166F; i++) {
								int step = i - 1;
								tier = step / 2 + 1;
								strength = step % 2 + 2;
								if (strength == 3 && AppHelper.random.nextBoolean()) {
									strength = 2;
								}
							}
							offlineServer.setHandicap(tier, strength, false);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void shakeScreen() {
		ArrayList moves = new ArrayList<>();
		moves.add(new MoveToAction(-5.0F, 0.0F, 20));
		moves.add(new MoveToAction(0.0F, 0.0F, 20));
		moves.add(new MoveToAction(5.0F, 0.0F, 20));
		SequenceAction shake = new SequenceAction(moves);
		ArrayList steps = new ArrayList<>();
		steps.add(new RepeatAction(shake, 3));
		steps.add(new CallbackAction(new Callback() {
			@Override
			public void invoke(SceneNode node) {
				node.setPosition(0.0F, 0.0F);
			}
		}));
		addComponent(new SequenceAction(steps));
	}

	public final void setNetworkListener(boolean show) {
		if (AppHelper.offlineMode && AppHelper.usingSmartBanner) {
			if (show) {
				if (!AdManager.isBannerLoaded()) {
					AdManager.bannerCallback = new AdManager.BannerCallback() {
						@Override
						public void onBannerLayout(int left, int top, int width, int height) {
							synchronized (MahjongGameScreen.this.getGameLock()) {
								float bannerHeight = height;
								int offset = (int) (bannerHeight / AppUtil.screenHeight * 640.0F);
								MahjongGameScreen.this.board.setBannerOffset(offset);
								MahjongGameScreen.this.winnerScreen.setScale(1.0F - bannerHeight / AppUtil.screenHeight);
								TexturedSprite mask = (ColorSprite) MahjongGameScreen.this.findChildByKey(98765L);
								if (mask == null) {
									SceneNode node = new ColorSprite(960.0F, offset, -16777216);
									node.setAnchor(0.0F, 1.0F);
									node.setPosition(0.0F, 640.0F);
									node.setKey(98765L);
									MahjongGameScreen.this.addChild(node, 99999);
								} else {
									mask.setSize(960.0F, offset);
								}
							}
						}

						@Override
						public void onStatus(int result, int code) {
							if (result == -1 && (code == 1 || code == 3) && MahjongGameScreen.this.bannerRetryAllowed) {
								MahjongGameScreen.this.bannerRetryAllowed = false;
								AdManager.loadSmartBannerAd(MahjongGameScreen.this.getActivity(),
										MahjongGameScreen.this.getContentLayout(), AppHelper.admobBanner, false);
							}
							super.onStatus(result, code);
						}
					};
					AdManager.loadSmartBannerAd(getActivity(), getContentLayout(), AppHelper.admobSmart, true);
					AdManager.setBannerGravity(32);
				}
			} else {
				AdManager.bannerCallback = null;
				AdManager.postDestroyBanner(getContentLayout());
				board.setBannerOffset(0);
				winnerScreen.setScale(1.0F);
				if (findChildByKey(98765L) != null) {
					removeByTag(98765L);
				}
			}
		}
	}

	public final boolean checkInterstitial() {
		if (AppHelper.offlineMode && adReady && AppHelper.adInterstitialFrequency != 0
				&& (AppHelper.adShowLocation & 0x10000L) != 0L) {
			if (--adCountdown > 0) {
				return false;
			}
			adReady = false;
			adCountdown = AppHelper.adInterstitialFrequency;
			AdManager.showInterstitial(getActivity());
			return true;
		}
		return false;
	}

	public void sendChat(String text) {
		synchronized (getGameLock()) {
			board.showChat(AppHelper.mySeatId, text);
		}
		if (AppHelper.offlineMode) {
			return;
		}
		if (System.currentTimeMillis() - lastChatSendTime < 10000L) {
			return;
		}
		lastChatSendTime = System.currentTimeMillis();
		if (!AppHelper.isFlagSet(4)) {
			ChatMessage chat = new ChatMessage();
			chat.major = 4005;
			chat.patch = AppHelper.mySeatId;
			chat.text = text;
			sendPacket(chat.encode());
		}
	}

	@Override
	public void onEnter() {
		if (AppHelper.abortGame) {
			sendMjEvent(8012, 0, 0);
			return;
		}
		try {
			setupScene();
		} catch (Exception e) {
			e.printStackTrace();
			sendMjEvent(8012, 0, 0);
			return;
		}
		initialized = true;
		if (AppHelper.offlineMode) {
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MahjongGameScreen.this.adjustDifficulty();
					Header header = new Header();
					header.major = 3003;
					header.patch = AppHelper.mySeatId;
					MahjongGameScreen.this.sendPacket(header.formatHeader());
				}
			}, 500L);
			applyAlpha(0, true);
			addComponent(new AlphaAction(255, 500, true));
		} else {
			getHandler().postDelayed(keepAliveTask, AppHelper.keepAliveInterval / 2);
		}
		getHandler().postDelayed(updateTask, 100L);
		lastTickTime = System.currentTimeMillis();
	}

	public final void debugKey(int keyCode) {
		if (keyCode != 8) {
			if (keyCode == 9) {
				SoundManager2 boardView = this.board;
				boardView.showChat(boardView.getSeatId((byte) (debugKeyStep %= 4)), "This is a Test");
			}
		} else {
			countdownTimer.showOpponent(9, (debugKeyStep %= 3) + 1);
		}
		debugKeyStep++;
	}

	@Override
	public void onResume() {
		exitGame();
		System.gc();
	}

	public final void onTouchDown(float x, float y) {
		touchedTileIndex = board.myHand().handleTouch(x, y, false);
		lastTouchPoint.set(x, y);
		lastTouchX = x;
		swipeCount = 0;
		touchActive = true;
		SceneNode pointer = (TexturedSprite) findChildByKey(9004L);
		if (pointer != null) {
			pointer.setVisible(true);
		}
	}

	@Override
	public void initContent() {
		if (debugKeyStep < 0) {
			super.onStart();
		}
		if (AppHelper.offlineMode) {
			AdManager.interstitialCallback = new AdManager.InterstitialCallback() {
				@Override
				public void onStatus(int result, int code) {
					if (result != -2 && result != -1) {
						if (result == 6) {
							if (!"".equals(MahjongGameScreen.this.currentPacket)) {
								synchronized (MahjongGameScreen.this.getGameLock()) {
									MahjongGameScreen.this.wallpaperScene.pause();
									MahjongGameScreen.this.gameState = 109;
									ChunkRecord resultMessage = new ChunkRecord();
									resultMessage.parseChunk(MahjongGameScreen.this.currentPacket);
									MahjongGameScreen.this.turnSerial = resultMessage.minor;
									MahjongGameScreen.this.winnerScreen.show(resultMessage);
									MahjongGameScreen.this.currentPacket = "";
								}
							} else {
								MahjongGameScreen.this.exitGame();
							}
						}
					} else {
						MahjongGameScreen.this.adReady = false;
					}
				}

				@Override
				public void onReady(boolean loaded) {
					if (loaded) {
						MahjongGameScreen.this.adReady = true;
					}
				}
			};
			AdManager.setInterstitialAdUnitId(AppHelper.admobInterstitial);
		}
	}

	public final void onTouchUp(float x, float y) {
		touchActive = false;
		PointF point = new PointF(x, y);
		if (!gameRunning) {
			winnerScreen.onTap();
		}
		if (Math.abs((int) (lastTouchX - point.x)) < 30) {
			if (Math.abs(point.y - lastTouchPoint.y) >= 15.0F) {
				swipeCount++;
			}
			if (swipeCount >= 3 && touchedTileIndex >= 0) {
				board.myHand().selectTile(touchedTileIndex);
				return;
			}
		}
		swipeCount = 0;
	}

	@Override
	public void onExit() {
		if (AppHelper.offlineMode) {
			AdManager.interstitialCallback = null;
			setNetworkListener(false);
		}
	}

	public final void onTouchMove(float x, float y) {
		if (!touchActive) {
			return;
		}
		int tileIndex = board.myHand().handleTouch(x, y, true);
		if (tileIndex > 0) {
			touchedTileIndex = tileIndex;
		}
		if (Math.abs((int) (lastTouchX - x)) < 30) {
			if (Math.abs(y - lastTouchPoint.y) >= 15.0F) {
				swipeCount++;
			}
		} else {
			swipeCount = 0;
		}
		lastTouchX = x;
		PointF point = lastTouchPoint;
		point.x = x;
		point.y = y;
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		if (debugKeyStep > -1) {
			debugKey(keyCode);
			return true;
		}
		if (!initialized) {
			return false;
		}
		if (keyCode != 4) {
			if (keyCode != 29 && keyCode != 32 && keyCode != 47 && keyCode != 51 && keyCode != 62 && keyCode != 66) {
				if (keyCode == 82) {
					toggleMenu();
					return true;
				}
				switch (keyCode) {
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
						break;
					default:
						return false;
				}
			}
			if (popupMenu != null) {
				TexturedSprite pointer = (TexturedSprite) findChildByKey(9004L);
				if (popupMenu.onKey(keyCode, pointer)) {
					return true;
				}
			}
			CoinScene panel = actionPanel;
			if (panel != null && panel.onKeyPressed(keyCode)) {
				return true;
			}
			if (!board.isAutoPlay(AppHelper.mySeatId)) {
				CardTable hand = board.myHand();
				if (hand != null && hand.onKey(keyCode)) {
					return true;
				}
			}
			WinnerScreen screen = winnerScreen;
			if (screen != null && screen.isShowing() && winnerScreen.onKey(keyCode)) {
				return true;
			}
			return navigateButtons(keyCode);
		}
		if (popupMenu != null) {
			TexturedSprite pointer = (TexturedSprite) findChildByKey(9004L);
			if (popupMenu.onKey(keyCode, pointer)) {
				return true;
			}
		}
		confirmExit();
		return true;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 8001:
				idleCount++;
				onTimeout(message.arg1);
				return;
			case 8002: {
				board.setExpression(0, 7);
				int[] others = { 0, 0, 0, 0 };
				int count = 0;
				for (byte i = 0; i < 4; i++) {
					if ((others[count] = board.getSeatId(i)) != AppHelper.mySeatId) {
						count++;
					}
				}
				promptAction(0, null, others[AppHelper.random.nextInt(count)], new int[] { 7 });
				break;
			}
			case 8003:
				busyCount--;
				break;
			case 8004:
				idleCount = 0;
				discardTile(message.arg1, true);
				break;
			case 8005:
				idleCount = 0;
				submitClaim((byte) message.arg1);
				break;
			case 8006:
				idleCount = 0;
				submitChoice(message.arg1);
				break;
			case 8007:
				onResultClosed(message.arg1, message.arg2);
				break;
			case 8008:
				board.setCurrentTurn(0);
				break;
			case 8009: {
				LiveWallpaperScene scene = this.wallpaperScene;
				if (scene != null) {
					scene.handleEvent(message.arg1, message.arg2);
				}
				break;
			}
			case 8010:
				showToastOnUi(message.arg2 == 0
						? String.format(Locale.US, AppUtil.resources.getString(R.string.games_noallowcard1),
								cardName(message.arg1))
						: String.format(Locale.US, AppUtil.resources.getString(R.string.games_noallowcard2),
								cardName(message.arg1), cardName(message.arg2)));
				break;
			case 8011:
				handlePacket((String) message.obj);
				break;
			default:
				break;
		}
		super.handleMessage(message);
	}

	@Override
	public void resumeBackgroundMusic() {
		SoundManager2 boardView = this.board;
		if (boardView != null) {
			boardView.pause();
		}
		if (AppHelper.offlineMode) {
			appPaused = true;
			return;
		}
		if (initialized) {
			setAutoPlay(true);
		}
		AppHelper.soundOn = false;
		abnormalExit = false;
		leaving = true;
	}

	@Override
	public void onPause() {
		SoundManager2 boardView = this.board;
		if (boardView != null) {
			boardView.resume();
		}
		try {
			AppHelper.soundOn = getActivity().getSharedPreferences("Avector.iTWMJ", 0).getBoolean("Sound", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!AppHelper.offlineMode && initialized) {
			setAutoPlay(false);
		}
		leaving = false;
		appPaused = false;
	}

	public final void onTimeout(int state) {
		countdownTimer.stopTimers();
		if (state != 103) {
			if (state != 107) {
				if (state != 108) {
					return;
				}
				submitChoice(0);
			} else {
				submitClaim((byte) 0);
			}
		} else if (board.isAutoPlay(AppHelper.mySeatId)) {
			Header header = new Header();
			header.major = 3034;
			header.patch = AppHelper.mySeatId;
			header.minor = turnSerial;
			sendPacket(header.formatHeader());
			gameState = 100;
			busyCount--;
		} else if (awaitingDiscard) {
			discardTile(board.myHand().autoDiscardTile(), false);
		}
		if (AppHelper.offlineMode) {
			return;
		}
		byte idle = idleCount;
		if (idle != 0 && idle != 1) {
			if (idle != 2) {
				if (idle != 3) {
					idleCount = 10;
				} else {
					showToastOnUi(AppUtil.resources.getString(R.string.games_idletoauto2));
					setAutoPlay(true);
				}
			} else {
				showToastOnUi(AppUtil.resources.getString(R.string.games_idletoauto1));
			}
		}
	}

	public final void toggleMenu() {
		synchronized (getGameLock()) {
			MenuGrid existing = (MenuGrid) findChildByKey(9003L);
			popupMenu = existing;
			if (existing == null) {
				(popupMenu = new MenuGrid(new MenuCloser() {
					@Override
					public void onClosed() {
						if (MahjongGameScreen.this.popupMenu != null) {
							MahjongGameScreen.this.popupMenu = null;
						}
					}
				}, 960)).setKey(9003L);
				addChild(popupMenu, 2001);
				Bitmap bitmap;
				Bitmap bitmap1;
				if (!AppHelper.musicOn) {
					bitmap = AppUtil.loadBitmap("menu_musicon.png");
					bitmap1 = AppUtil.loadBitmap("menu_musicon2.png");
				} else {
					bitmap = AppUtil.loadBitmap("menu_musicoff.png");
					bitmap1 = AppUtil.loadBitmap("menu_musicoff2.png");
				}
				popupMenu.addItem(AppHelper.musicOn ? AppUtil.resources.getString(R.string.menu_txt_musicoff)
						: AppUtil.resources.getString(R.string.menu_txt_musicon), bitmap, bitmap1, null,
						new Button2.ButtonListener() {
							@Override
							public void onClick(Button2 button) {
								MahjongGameScreen.this.getHandler().post(new Runnable() {
									@Override
									public void run() {
										AppHelper.setMusicEnabled(MahjongGameScreen.this.getActivity(),
												!AppHelper.musicOn);
									}
								});
							}
						});
				Bitmap bitmap2;
				Bitmap bitmap3;
				if (!AppHelper.soundOn) {
					bitmap2 = AppUtil.loadBitmap("menu_soundon.png");
					bitmap3 = AppUtil.loadBitmap("menu_soundon2.png");
				} else {
					bitmap2 = AppUtil.loadBitmap("menu_soundoff.png");
					bitmap3 = AppUtil.loadBitmap("menu_soundoff2.png");
				}
				popupMenu.addItem(AppHelper.soundOn ? AppUtil.resources.getString(R.string.menu_txt_soundoff)
						: AppUtil.resources.getString(R.string.menu_txt_soundon), bitmap2, bitmap3, null,
						new Button2.ButtonListener() {
							@Override
							public void onClick(Button2 button) {
								MahjongGameScreen.this.getHandler().post(new Runnable() {
									@Override
									public void run() {
										AppHelper.soundOn ^= true;
										MahjongGameScreen.this.board.refreshSound();
										try {
											SharedPreferences.Editor editor = MahjongGameScreen.this.getActivity()
													.getSharedPreferences("Avector.iTWMJ", 0).edit();
											editor.putBoolean("Sound", AppHelper.soundOn);
											editor.apply();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						});
				Bitmap bitmap4 = AppUtil.loadBitmap("menu_option.png");
				Bitmap bitmap5 = AppUtil.loadBitmap("menu_option2.png");
				popupMenu.addItem(AppUtil.resources.getString(R.string.menu_txt_option), bitmap4, bitmap5, null,
						new Button2.ButtonListener() {
							@Override
							public void onClick(Button2 button) {
								MahjongGameScreen.this.getHandler().post(new Runnable() {
									@Override
									public void run() {
										MahjongGameScreen screen = MahjongGameScreen.this;
										screen.postEvent(8016, new SpeedSetting(screen.gameSpeed));
									}
								});
							}
						});
				if (gameRunning) {
					boolean autoPlay = board.isAutoPlay(AppHelper.mySeatId);
					Bitmap bitmap6;
					Bitmap bitmap7;
					if (!autoPlay) {
						bitmap6 = AppUtil.loadBitmap("menu_autoon.png");
						bitmap7 = AppUtil.loadBitmap("menu_autoon2.png");
					} else {
						bitmap6 = AppUtil.loadBitmap("menu_autooff.png");
						bitmap7 = AppUtil.loadBitmap("menu_autooff2.png");
					}
					popupMenu.addItem(autoPlay ? AppUtil.resources.getString(R.string.menu_txt_autooff)
							: AppUtil.resources.getString(R.string.menu_txt_autoon), bitmap6, bitmap7, null,
							new ToggleListener(this, autoPlay));
				}
				Bitmap bitmap6 = AppUtil.loadBitmap("menu_exit.png");
				Bitmap bitmap7 = AppUtil.loadBitmap("menu_exit2.png");
				popupMenu.addItem(AppUtil.resources.getString(R.string.menu_txt_exit), bitmap6, bitmap7, null,
						new Button2.ButtonListener() {
							@Override
							public void onClick(Button2 button) {
								MahjongGameScreen.this.getHandler().post(new Runnable() {
									@Override
									public void run() {
										MahjongGameScreen.this.confirmExit();
									}
								});
							}
						});
				popupMenu.setColumns(6);
				popupMenu.show();
			} else if (existing.isShowing()) {
				popupMenu.slideOut();
			}
		}
	}

	public final void sendKeepAlive() {
		if (AppHelper.offlineMode) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastPacketTime >= AppHelper.keepAliveInterval) {
			lastPacketTime = now;
			IntRecord ping = new IntRecord();
			ping.value = 1710;
			AppHelper.sendPacket(ping.formatValue());
			byte maxMissed = AppHelper.keepAliveTries;
			if (maxMissed > 0 && missedKeepAlives++ >= maxMissed) {
				abnormalExit = false;
				busyCount = 999;
				synchronized (getGameLock()) {
					exitGame();
				}
			}
		}
	}

	public final void checkCardCounts() {
		IndexFlag[] counts = { new IndexFlag(11, 4), new IndexFlag(12, 4), new IndexFlag(13, 4), new IndexFlag(14, 4),
				new IndexFlag(15, 4), new IndexFlag(16, 4), new IndexFlag(17, 4), new IndexFlag(18, 4),
				new IndexFlag(19, 4), new IndexFlag(21, 4), new IndexFlag(22, 4), new IndexFlag(23, 4),
				new IndexFlag(24, 4), new IndexFlag(25, 4), new IndexFlag(26, 4), new IndexFlag(27, 4),
				new IndexFlag(28, 4), new IndexFlag(29, 4), new IndexFlag(31, 4), new IndexFlag(32, 4),
				new IndexFlag(33, 4), new IndexFlag(34, 4), new IndexFlag(35, 4), new IndexFlag(36, 4),
				new IndexFlag(37, 4), new IndexFlag(38, 4), new IndexFlag(39, 4), new IndexFlag(41, 4),
				new IndexFlag(42, 4), new IndexFlag(43, 4), new IndexFlag(44, 4), new IndexFlag(51, 4),
				new IndexFlag(52, 4), new IndexFlag(53, 4), new IndexFlag(61, 1), new IndexFlag(62, 1),
				new IndexFlag(63, 1), new IndexFlag(64, 1), new IndexFlag(65, 1), new IndexFlag(66, 1),
				new IndexFlag(67, 1), new IndexFlag(68, 1), new IndexFlag(0, 0) };
		for (byte i = 0; i < 4; i++) {
			FlowerGame hand = board.getHandAt(i);
			if (hand != null) {
				hand.countTiles(counts);
			}
		}
		discardPool.countTiles(counts);
		for (int i = 0; i < 42; i++) {
			IndexFlag count = counts[i];
			if (count.flag != 0) {
				AppUtil.logDebug(String.format(Locale.US, "Debug Check Card Count Error: %d -> %d",
						Integer.valueOf(count.code), Byte.valueOf(counts[i].flag)));
			}
		}
	}

	public final void restoreGame(String packet) {
		this.board.clearPlayers();
		wallpaperScene.reset();
		CompositeMessage restore = new CompositeMessage();
		restore.decode(packet);
		winScene.show(restore.kind, false);
		stakePoints = requiredPoints = (int) restore.stamp;
		gameRunning = true;
		actionCount = 0;
		byte myPosition = 0;
		for (byte i = 0; i < 4; i++) {
			int seatId = restore.players[i].count;
			int mySeat = AppHelper.mySeatId;
			if (seatId != mySeat) {
				continue;
			}
			this.board.setPlayer(mySeat, AppHelper.userId, (byte) 0);
			this.board.setAvatar(AppHelper.mySeatId, AppHelper.toAvatarId(restore.players[i].servicesLength));
			WideRecord player = restore.players[i];
			this.board.setWindInfo(AppHelper.mySeatId, player.port, player.flag, player.blueId);
			this.board.setStatus(AppHelper.mySeatId, (byte) 0, false);
			WideRecord profile = restore.players[i];
			this.board.setProfile(AppHelper.mySeatId, profile.name, AppUtil.encryptLong(profile.time),
					profile.rssi, profile.firstService);
			this.board.setRank(AppHelper.mySeatId, restore.players[i].rssi);
			if (restore.players[i].stat == 1) {
				this.board.setMaster(AppHelper.mySeatId);
			}
			if (restore.players[i].lastDisconnect == 1) {
				this.board.myHand().setReadyHand(true);
				this.board.setReadyHand(AppHelper.mySeatId, true);
			}
			myPosition = restore.players[i].flag;
			break;
		}
		byte nextPosition = (byte) ((myPosition + 1) % 4);
		for (byte order = 1; order < 4; order++) {
			for (byte j = 0; j < 4; j++) {
				WideRecord player = restore.players[j];
				int seatId = player.count;
				if (seatId == AppHelper.mySeatId || nextPosition != player.flag) {
					continue;
				}
				this.board.setPlayer(seatId, player.ident, order);
				this.board.setAvatar(seatId, AppHelper.toAvatarId(restore.players[j].servicesLength));
				WideRecord windPlayer = restore.players[j];
				this.board.setWindInfo(seatId, windPlayer.port, windPlayer.flag, windPlayer.blueId);
				this.board.setStatus(seatId, (byte) 0, false);
				WideRecord profile = restore.players[j];
				this.board.setProfile(seatId, profile.name, AppUtil.encryptLong(profile.time), profile.rssi,
						profile.firstService);
				this.board.setRank(seatId, restore.players[j].rssi);
				if (restore.players[j].stat == 1) {
					this.board.setMaster(seatId);
				}
				if (restore.players[j].lastDisconnect == 1) {
					this.board.setReadyHand(seatId, true);
				}
				nextPosition = (byte) ((nextPosition + 1) % 4);
				break;
			}
		}
		for (byte i = 0; i < 4; i++) {
			byte position = this.board.getPosition(restore.hands[i].deviceCount);
			FlowerGame hand;
			if (position == 0) {
				hand = this.board.myHand();
			} else if (position == 1) {
				hand = this.board.rightHand();
			} else if (position == 2) {
				hand = this.board.oppositeHand();
			} else if (position == 3) {
				hand = this.board.leftHand();
			} else {
				continue;
			}
			FlagRecord restoredHand = restore.hands[i];
			hand.setTiles(restoredHand.clientList, restoredHand.bleChange, restoredHand.serviceList, restoredHand.serviceCount);
			if (position > 0) {
				FlagRecord last = restore.hands[i];
				hand.setLastAction(last.leScanResult, last.gattStatus);
			}
			for (byte j = 0; j < restore.hands[i].discSource; j++) {
				hand.addFlower(restore.hands[i].uuidList[j]);
			}
			hand.refresh(2, false);
		}
		tileWall.init(false);
		BoardController wall = tileWall;
		byte[] dice = restore.flags;
		wall.setDice(dice[0], dice[1], dice[2]);
		tileWall.setRange(restore.width, restore.height);
		for (byte i = 0; i < restore.location.count; i++) {
			discardPool.addTile(restore.location.tiles[i], false);
		}
		this.board.refreshSeat(0);
		this.board.setTurnIndicator(0, true, true);
		addComponent(new AlphaAction(255, 500, true));
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MahjongGameScreen.this.sendMjEvent(8014, 0, 0);
			}
		}, 1000L);
		SceneNode waitText = findChildByKey(9007L);
		if (waitText != null) {
			waitText.removeFromParent();
		}
	}

	public void exitGame() {
		if (finished) {
			return;
		}
		finished = true;
		getHandler().removeCallbacksAndMessages(null);
		setNetworkListener(false);
		setVisible(false);
		SoundManager2 boardView = this.board;
		if (boardView != null) {
			boardView.stop();
		}
		WinnerScreen screen = winnerScreen;
		if (screen != null) {
			screen.hide(true);
		}
		CountdownTimer timer = countdownTimer;
		if (timer != null) {
			timer.stopCountdown();
		}
		BoardController wall = tileWall;
		if (wall != null) {
			wall.release();
		}
		DiceAnimator dice = diceAnimator;
		if (dice != null) {
			dice.recycleFrames();
		}
		SoundManager2 boardToRelease = this.board;
		if (boardToRelease != null) {
			boardToRelease.release();
		}
		CoinScene panel = actionPanel;
		if (panel != null) {
			panel.hideActionMenu();
			actionPanel.hideMeldMenu();
		}
		WinScene scene = this.winScene;
		if (scene != null) {
			scene.removeTagged(65535);
		}
		synchronized (getGameLock()) {
			PaymentScene summary = this.handSummary;
			if (summary != null) {
				summary.stopEffect();
			}
		}
		TileWall pool = discardPool;
		if (pool != null) {
			pool.clear();
		}
		LiveWallpaperScene wallpaper = this.wallpaperScene;
		if (wallpaper != null) {
			wallpaper.release();
		}
		WinAnimator animator = winAnimator;
		if (animator != null) {
			animator.stop();
		}
		CardNumberDrawer effect = sharedEffect;
		if (effect != null) {
			effect.recycle();
			sharedEffect = null;
		}
		if (AppHelper.offlineMode) {
			sendMjEvent(8012, 0, 0);
		} else {
			StatusMessage leave = new StatusMessage();
			leave.value = 1512;
			leave.level = (byte) (abnormalExit ? 1 : 0);
			sendPacket(leave.toText());
			if (!leaving) {
				// remember when this table was left while other people were still seated
				for (byte i = 0; i < 4; i++) {
					int seatId = this.board.getSeatId(i);
					if (seatId != AppHelper.mySeatId && seatId < 65280) {
						Iterator iterator = AppHelper.sessions.iterator();
						Session visit;
						do {
							if (!iterator.hasNext()) {
								Session added = new Session();
								added.sequence = AppHelper.retryCounter;
								added.createdAt = System.currentTimeMillis();
								AppHelper.sessions.add(added);
								sendMjEvent(8013, 0, 0);
								return;
							}
							visit = (Session) iterator.next();
						} while (visit.sequence != AppHelper.retryCounter);
						visit.createdAt = System.currentTimeMillis();
						break;
					}
				}
				sendMjEvent(8013, 0, 0);
				return;
			}
			sendMjEvent(8012, 0, 0);
		}
	}
}
