/*
 * Keeps four player seats and routes each channel's game events to the right display object. Each
 * seat is a Slot that binds a channel, a start time, a position (playerId 0 to 3) and a wave id to
 * its own SeatInfoPanel. Most methods find the seat by scanning the slots for a matching channel
 * and stop at the first hit, and many treat channel 0 as every seat. Seats are filled by
 * setPlayer, placed by finishDeal and emptied by clearPlayers. It also owns five SoundPools: pools
 * 0 to 3 back the SoundBank tracks that ensureTrack loads on demand, and pool 4 backs sfxPlayer.
 */
package game;

import android.graphics.PointF;
import android.media.SoundPool;
import android.os.Handler;

import app.core.AppUtil;
import app.lobby.AppHelper;
import app.lobby.BaseScene;

import java.util.Locale;

public class SoundManager2 {
	/**
	 * Each seat's panel is created once in the constructor and kept; clearPlayers resets only the
	 * Slot fields, never the panel.
	 */
	public Slot[]         slots         = new Slot[4];
	/**
	 * Indexed by position minus 1, so positions 1 to 3 each have a ReelView and position 0 has
	 * none.
	 */
	public ReelView[]     waves         = new ReelView[3];
	/**
	 * Track i is loaded into pools[i]; a null entry is free for ensureTrack to fill.
	 */
	public SoundBank[]       tracks        = new SoundBank[4];
	/**
	 * Entries 0 to 3 pair with tracks by index and entry 4 belongs to sfxPlayer; release() nulls
	 * them, after which track loads, pause and resume skip them.
	 */
	public SoundPool[]    pools         = new SoundPool[5];
	public TableOverlay     channelControl;
	public CardTable       sequencer;
	public HandBoard         synth;
	public PlayerHand         pcm;
	public PlayerHandLayout         waveHandler;
	public game.BaseScene sfxPlayer;
	/**
	 * Wave id of the seat most recently handed over by replacePlayer; ensureTrack reads it to
	 * choose which track to free, then resets it to 0.
	 */
	public int            lastWaveId;

	public SoundManager2(BaseScene scene, Handler handler) {

		slots[0] = new Slot();
		slots[0].engine = new SeatInfoPanel(scene);
		slots[1] = new Slot();
		slots[1].engine = new SeatInfoPanel(scene);
		slots[2] = new Slot();
		slots[2].engine = new SeatInfoPanel(scene);
		slots[3] = new Slot();
		slots[3].engine = new SeatInfoPanel(scene);
		
		waves[0] = new ReelView(scene, handler);
		waves[1] = new ReelView(scene, handler);
		waves[2] = new ReelView(scene, handler);
		
		channelControl = new TableOverlay(scene, handler);
		sequencer = new CardTable(scene, handler);
		synth = new HandBoard(scene);
		pcm = new PlayerHand(scene);
		waveHandler = new PlayerHandLayout(scene);
		tracks[0] = null;
		tracks[1] = null;
		tracks[2] = null;
		tracks[3] = null;
		for (int i=0; i<5; i++) {
			pools[i] = AppUtil.createSoundPool(4);
		}
		sfxPlayer = new game.BaseScene();
		sfxPlayer.load(pools[4]);
		lastWaveId = 0;
	}
	
	/**
	 * Worked example: with a local home index of 2, position 1 goes to the seat with home index 3,
	 * position 2 to home index 0 and position 3 to home index 1. A home index held by no other
	 * seat leaves that position and its ReelView unassigned.
	 */
	public void finishDeal() {
		// Assign seats 1..3 to the other players, in order after the local player's home index
		int mChl;
		int mHomeIdx;
		int i, j;
		// If no seat holds the local channel this is -1, and the first increment makes the search
		// start at home index 0.
		mHomeIdx = getSlotChannel(AppHelper.mySeatId);
		// slots[0] is given position 0 without checking which channel it holds.
		Slot.setPlayerId(slots[0], (byte)0);
		for (i=0; i<3; i++) {
			mHomeIdx = (byte)(mHomeIdx+1);
			if (mHomeIdx >= 4) mHomeIdx = 0;
			
			for (j=0; j<4; j++) {
				// Skips the local seat so it cannot take positions 1 to 3.
				if (Slot.getChannel(slots[j]) == AppHelper.mySeatId) continue;
				mChl = getSlotChannel(Slot.getChannel(slots[j]));
				if (mChl == mHomeIdx) {
					slots[j].engine.setSeat((byte)(i+1));
					
					waves[i].start(Slot.getWaveId(slots[j]),
								i+1,
								Slot.getStartTime(slots[j]));
					
					Slot.setPlayerId(slots[j], (byte)(i+1));
					// Only the first seat with the wanted home index gets the position.
					break;
				}
			}
		}
	}
	
	/**
	 * Releases the loaded tracks and sfxPlayer but leaves the entries in tracks non-null and the
	 * pools open; release() is what closes the pools.
	 */
	public void stop() {
		for (int i=0; i<4; i++) {
			if (tracks[i] != null) {
				tracks[i].release();
			}
		}
		if (sfxPlayer != null) sfxPlayer.release();
	}
	
	/**
	 * Hands the seat holding fromChl over to toChl, keeping its position and wave, and records
	 * that wave in lastWaveId so the next ensureTrack can free its track. Returns false, changing
	 * nothing, when no seat holds fromChl.
	 */
	public boolean replacePlayer(int fromChl, int toChl, long startTime) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == fromChl) {
				Slot.setStartTime(slots[i], startTime);
				Slot.setChannel(slots[i], toChl);
				lastWaveId = Slot.getWaveId(slots[i]);
				// Channels at or above 0xFF00 make the panel call showComputer.
				if (toChl >= 0xFF00) {
					slots[i].engine.showComputer();
				}
				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Setting every channel to 0 marks all four seats free for setPlayer.
	 */
	public void clearPlayers() {
		Slot.setStartTime(slots[0], (long)0);
		Slot.setChannel(slots[0], 0);
		Slot.setPlayerId(slots[0], (byte)0);
		Slot.setWaveId(slots[0], 0);
		Slot.setStartTime(slots[1], (long)0);
		Slot.setChannel(slots[1], 0);
		Slot.setPlayerId(slots[1], (byte)0);
		Slot.setWaveId(slots[1], 0);
		Slot.setStartTime(slots[2], (long)0);
		Slot.setChannel(slots[2], 0);
		Slot.setPlayerId(slots[2], (byte)0);
		Slot.setWaveId(slots[2], 0);
		Slot.setStartTime(slots[3], (long)0);
		Slot.setChannel(slots[3], 0);
		Slot.setPlayerId(slots[3], (byte)0);
		Slot.setWaveId(slots[3], 0);
	}

	/**
	 * For a nonzero channel only the first matching seat is changed, and an unknown channel
	 * changes nothing.
	 */
	public void setSlotFlag(int channel, boolean cpu) {
		int i;
		// Check channel == 0 for All Players
		if (channel == 0) {
			for (i=0; i<4; i++) {
				channelControl.setComputerActive(Slot.getPlayerId(slots[i]), cpu);
			}
		} else {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) == channel) {
					channelControl.setComputerActive(Slot.getPlayerId(slots[i]), cpu);
					return;
				}
			}
		}
	}

	/**
	 * Like the other per-channel setters below, an unknown channel is silently ignored.
	 */
	public void setRank(int channel, byte level) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				slots[i].engine.setLevel(level);
				return;
			}
			
		}
		
	}

	public void setWind(int channel, byte homeIdx, byte zhuangStatus) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				slots[i].engine.setHomeAndZhuang(homeIdx, zhuangStatus);
				return;
			}
		}
		
	}
	
	/**
	 * Channel 0 gives all four panels the same side, home and zhuang values.
	 */
	public void setWindInfo(int channel, byte sideIdx, byte homeIdx, byte zhuangStatus) {
		int i;
	
		if (channel == 0) {
			for (i=0; i<4; i++) {
				slots[i].engine.setSideHomeZhuang(sideIdx, homeIdx, zhuangStatus);
			}
		} else {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) == channel) {
					slots[i].engine.setSideHomeZhuang(sideIdx, homeIdx, zhuangStatus);
					return;
				}
			}
		}
		
	}

	public void setWindMarker(int channel, byte status) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				slots[i].engine.setSideIndex(status);
				return;
			}
		}
		
	}

	/**
	 * Takes the first seat whose channel is 0, so seats fill in array order; returns false when
	 * all four are taken. finishDeal later reassigns the positions set here.
	 */
	public boolean setPlayer(int channel, long startTime, byte playerId) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == 0) {
				Slot.setPlayerId(slots[i], playerId);
				Slot.setStartTime(slots[i], startTime);
				Slot.setChannel(slots[i], channel);
				slots[i].engine.setSeat(playerId);
				return true;
			}
		}
		return false;
	}

	/**
	 * Every seat with the channel is marked and all others cleared, so an unknown channel clears
	 * the master mark on every panel.
	 */
	public void setMaster(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				slots[i].engine.setMaster(true);
			} else {
				slots[i].engine.setMaster(false);
			}
		}
		
	}

	public void setStatus(int channel, byte pitch, boolean first) {
		int i;

		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				// Channels >= 0xFF00 always get signal level 99
				if (channel >= 0xFF00) {
					pitch = 99;
				}
				slots[i].engine.setSignalAndIpNear(pitch, first);
				return;
			}
		}
		
	}

	/**
	 * Channel 0 sets the flag on all four panels.
	 */
	public void setConnected(int channel, boolean flags) {
		int i;

		if (channel == 0) {
			for (i=0; i<4; i++) {
				slots[i].engine.setIpNear(flags);
			}
		} else {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) == channel) {
					slots[i].engine.setIpNear(flags);
					return;
				}
			}
		}
	}

	public void setReaction(int channel, byte volume) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				// Channels >= 0xFF00 always get signal level 99
				if (channel >= 0xFF00)
					volume = 99;
				
				slots[i].engine.setSignal(volume);
				return;
			}
		}
		
	}

	public void setProfile(int channel, String speaker, String headphones, byte seatIndex, byte playback) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				slots[i].engine.setUser(speaker, headphones, seatIndex, playback);
				return;
			}
		}
		
	}

	public void setPlayerPoint(int channel, String newName) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				slots[i].engine.setScoreText(newName);
				return;
			}
		}
		
	}

	/**
	 * Records the seat's wave, makes sure a track holding it is loaded, and restarts the seat's
	 * ReelView when its position is 1 to 3.
	 */
	public void setAvatar(int channel, int waveId) {
		int i;

		// Channels >= 0xFF00 get no wave unless high slots are allowed
		if (!AppHelper.allowHighSlots && (channel >= 0xFF00)) {
			waveId = 0;
		}

		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				Slot.setWaveId(slots[i], waveId);
				
				// Be sure that Specified Wave is Loaded and ready.
				ensureTrack(waveId);
				
				// Player 0 has no wave view
				if (Slot.getPlayerId(slots[i]) == 0) return;
				
				// Position p uses waves[p - 1].
				waves[Slot.getPlayerId(slots[i]) - 1].start(waveId,
						Slot.getPlayerId(slots[i]),
						Slot.getStartTime(slots[i]));
				return;
			}
		}
	}
	
	/**
	 * Makes sure one of the four tracks holds waveId, trying in turn a track already holding it, a
	 * null entry, then the track holding lastWaveId. Example: with tracks holding waves 2 and 5
	 * and two nulls, waveId 7 lands in tracks[2] as a Level7Data loaded into pools[2]. When the
	 * wave is already loaded and lastWaveId differs, lastWaveId's track is freed instead. Paths
	 * past the wave-0 check clear lastWaveId, so it only affects the first such call after
	 * replacePlayer.
	 */
	public final void ensureTrack(int waveId) {
		int i;
		
		// Wave 0 loads nothing and returns before the reset at the end, so lastWaveId is kept.
		if (waveId == 0) return;
		
		for (i=0; i<4; i++) {
			if (tracks[i] != null) {
				// A track matches when its soundHandle equals the requested wave id; i ends at 4
				// when none does.
				if (tracks[i].soundHandle == waveId) break;
			}
		}
		
		if (i >= 4) {
			// Wave not loaded yet: find a free track
			for (i=0; i<4; i++) {
				if (tracks[i] == null) break;
			}
			
			// If no track available
			// then reuse the track of the last wave
			if (i >= 4) {
				// Reached only when all four entries are non-null, so no null check is needed. If
				// lastWaveId is 0 or held by no track, i ends at 4 and the overflow message is
				// logged with nothing loaded.
				for (i=0; i<4; i++) {
					if (tracks[i].soundHandle == lastWaveId) {
						AppUtil.logDebug(String.format(Locale.US,"WAVE: PlayerWave no use, Release: %d", lastWaveId));
						break;
					}
				}
			}
			
			// Allocation compelete
			if (i < 4) {
				
				// If Used track to some already released wave,
				// release it now!!!
				if (tracks[i] != null) {
					tracks[i].release();
					tracks[i] = null;
				}
				// Wave ids 9 and 11 share one class, and 1, 10 and any id without its own case use
				// Round1Config.
				switch (waveId) {
					// Some waves are mapped together
					case 9:
					case 11:
						tracks[i] = new Stage9Resources();
						break;
						
					case 2:
						tracks[i] = new RoundTwoLevelData();
						break;
	
					case 3:
						tracks[i] = new Stage10Data();
						break;
					
					case 4:
						tracks[i] = new Level4Config();
						break;
					case 5:
						tracks[i] = new Level5Config();
						break;
					case 6:
						tracks[i] = new Level6Config();
						break;
					case 7:
						tracks[i] = new Level7Data();
						break;
					case 8:
						tracks[i] = new Level8Data();
						break;
	
					case 1:
					case 10:
					default:
						tracks[i] = new Round1Config();
						break;

				}
				
				// Loads into the pool with the same index; after release() the pool is null and
				// the new track is created but not loaded.
				if (pools[i] != null) {
					tracks[i].load(pools[i]);
				}
			} else {
				AppUtil.logDebug(String.format(Locale.US,"WAVE: Fatal Error >> RoleWave Over flow: %d", waveId));
			}
		} else {
			// lastWaveId is compared with waveId before freeing, so the track just confirmed is
			// never the one released.
			AppUtil.logDebug(String.format(Locale.US,"WAVE: PlayerWave Repeated, Skiping: %d", waveId));
			
			// Already loaded: check if the previous one should be released
			if (lastWaveId != waveId) {
				// Find the track of the last wave
				for (i=0; i<4; i++) {
					if (tracks[i] != null) {
						if (tracks[i].soundHandle == lastWaveId) break;
					}
				}
				
				// Old track found, release it
				if (i < 4) {
					AppUtil.logDebug(String.format(Locale.US,"WAVE: PlayerWave no use, Release: %d", lastWaveId));
					if (tracks[i] != null) {
						tracks[i].release();
						tracks[i] = null;
					}
				}
			}
		}
		// Reached on every path except the early return for wave 0.
		lastWaveId = 0;
	}

	public void showActionLabel(int channel, int level) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				channelControl.showAction(Slot.getPlayerId(slots[i]), level);
				return;
			}
		}
		
	}
	
	/**
	 * Channel 0 sets the arrow to phase 99, otherwise to the seat's position; an unknown channel
	 * leaves it unchanged.
	 */
	public void setCurrentTurn(int channel) {
		int i;
		
		// channel == 0 for All Channels
		if (channel == 0) {
			channelControl.setArrowPhase(99);
			return;
		} else {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) == channel) {
					channelControl.setArrowPhase(Slot.getPlayerId(slots[i]));
					return;
				}
			}
		}
		
	}

	/**
	 * Hides or shows all four panels together.
	 */
	public void setOffline(boolean flag) {
		slots[0].engine.setHidden(flag);
		slots[1].engine.setHidden(flag);
		slots[2].engine.setHidden(flag);
		slots[3].engine.setHidden(flag);
	}

	public void setReadyHand(int channel, boolean enable) {
		int i;
		
		// channel == 0 for All Channels
		if (channel == 0) {
			for (i=0; i<4; i++) {
				channelControl.setListening(Slot.getPlayerId(slots[i]), enable);
			}
		} else {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) == channel) {
					channelControl.setListening(Slot.getPlayerId(slots[i]), enable);
					return;
				}
			}
		}
		
	}

	public void setTurnIndicator(int channel, boolean enable, boolean flag) {
		int i;

		// channel == 0 for All Channels
		if (channel == 0) {
			for (i=0; i<4; i++) {
				slots[i].engine.setActive(enable, flag);
			}
		} else {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) == channel) {
					slots[i].engine.setActive(enable, flag);
					return;
				}
			}
		}
		
	}
	
	/**
	 * Channel 0 passes 99 as the position with a rotation of 0.
	 */
	public void showDiscard(int channel, int rotate, PointF p) {
		int i;
		
		// channel == 0 for All Channels
		// Display Disc for All Players
		if (channel == 0) {
			// rotate angle parameter is not used here
			channelControl.showDiscard(99, 0, p);
			return;
		} else {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) == channel) {
					channelControl.showDiscard(Slot.getPlayerId(slots[i]), rotate, p);
					return;
				}
			}
		}
		
	}
	
	/**
	 * Position 0 has no ReelView and is skipped in both branches.
	 */
	public void setExpression(int channel, int level) {
		int i;

		// channel == 0 for All Channels
		// Display wave for All Players
		if (channel == 0) {
			for (i=0; i<4; i++) {
				if (Slot.getPlayerId(slots[i]) != 0) {
					waves[Slot.getPlayerId(slots[i])-1].showColumn(level);
				}
			}
		} else {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) == channel) {
					if (Slot.getPlayerId(slots[i]) == 0) return;
					waves[Slot.getPlayerId(slots[i])-1].showColumn(level);
					return;
				}
			}
		}
		
	}
	
	/**
	 * Channel 0 toggles all three ReelViews directly, whether or not a seat holds their positions.
	 */
	public void setWinner(int channel, boolean enabled) {
		int i;

		// channel == 0 for All Channels
		// Display wave for All Players
		if (channel == 0) {
			for (i=0; i<3; i++) {
				waves[i].setVisible(enabled);
			}
		} else {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) == channel) {
					if (Slot.getPlayerId(slots[i]) == 0) return;
					waves[Slot.getPlayerId(slots[i])-1].setVisible(enabled);
					return;
				}
			}
		}
		
	}
	
	/**
	 * The four hands line up with positions as sequencer 0, pcm 1, waveHandler 2 and synth 3, the
	 * same mapping setScore, getHand and getHandAt use.
	 */
	public CardTable myHand() {
		return sequencer;
	}

	/**
	 * Shows level on every assigned ReelView except that of the seat holding channel; an unknown
	 * channel shows it on all of them.
	 */
	public void setOthersExpression(int channel, int level) {
		int i;

		// Display wave for All Players except skiped one
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) continue;
			if (Slot.getPlayerId(slots[i]) != 0) {
				waves[Slot.getPlayerId(slots[i])-1].showColumn(level);
			}
		}
	}
	public HandBoard leftHand() {
		return synth;
	}

	public void setLagWarning(boolean flag) {
		channelControl.setNoSignal(flag);
	}
	public PlayerHand rightHand() {
		return pcm;
	}

	public void showChat(int channel, String tagString) {
		int i;

		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				channelControl.showMessage(Slot.getPlayerId(slots[i]), tagString);
				return;
			}
		}
	}

	public PlayerHandLayout oppositeHand() {
		return waveHandler;
	}

	/**
	 * Stops animations and the three ReelViews and closes all five pools, nulling them so later
	 * loads, pause and resume skip them; tracks and sfxPlayer are released by stop().
	 */
	public void release() {
		channelControl.stopAnimations();
		
		sequencer.updateController();
		
		waves[0].stop();
		waves[1].stop();
		waves[2].stop();
		
		for (int i=0; i<5; i++) {
			if (pools[i] != null) {
				pools[i].release();
				pools[i] = null;
			}
		}
	}

	/**
	 * Does nothing while sound is off; otherwise calls startLoad on each loaded track and on
	 * sfxPlayer.
	 */
	public void refreshSound() {
		int i;
		
		if (!AppHelper.soundOn) return;
		for (i=0; i<4; i++) {
			if (tracks[i] != null) {
				tracks[i].startLoad();
			}
		}
		
		if (sfxPlayer != null) {
			sfxPlayer.startLoad();
		}
	}

	// Move out All slot objects vertically
	public void setBannerOffset(int offset) {
		int i;
		for (i=0; i<4; i++) {
			slots[i].engine.shiftVertical(offset);
		}
		
	}
	/**
	 * Returns the empty string for an unknown channel.
	 */
	public String getPlayerName(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				return slots[i].engine.getName();
			}
		}
		return "";
	}
	/**
	 * Seats on channels at or above 0xFF00 switch to showComputer and have their computer-active
	 * flag in channelControl cleared before the panel is redrawn.
	 */
	public void refreshSeat(int channel) {
		int i;

		// channel == 0 for All Channels
		if (channel == 0) {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) >= 0xFF00) {
					slots[i].engine.showComputer();
					setSlotFlag(Slot.getChannel(slots[i]), false);
				}
				slots[i].engine.drawFrame();
			}
		} else {
			for (i=0; i<4; i++) {
				if (Slot.getChannel(slots[i]) == channel) {
					if (channel >= 0xFF00) {
						slots[i].engine.showComputer();
						setSlotFlag(Slot.getChannel(slots[i]), false);
					}
					slots[i].engine.drawFrame();
					return;
				}
			}
		}
	}
	/**
	 * Returns the home index of the seat holding channel, or -1 when none does.
	 */
	public byte getSlotChannel(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				return slots[i].engine.getHomeIndex();
			}
		}
		return -1;
	}
	/**
	 * SoundPool.autoPause pauses the active streams of each open pool; resume undoes it with
	 * autoResume.
	 */
	public void pause() {
		int i;
		for (i=0; i<5; i++) {
			if (pools[i] != null) {
				pools[i].autoPause();
			}
		}
	}
	/**
	 * Looks up by position instead of channel and returns -1 when no seat has that position.
	 */
	public byte getWindAt(byte playerId) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getPlayerId(slots[i]) == playerId) {
				return slots[i].engine.getHomeIndex();
			}
		}
		return -1;
	}
	
	public void resume() {
		int i;
		for (i=0; i<5; i++) {
			if (pools[i] != null) {
				pools[i].autoResume();
			}
		}
	}
	/**
	 * Returns the panel's signal value, or 0 for an unknown channel.
	 */
	public byte getHandState(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				return slots[i].engine.getSignal();
			}
		}
		return 0;
	}
	/**
	 * Maps a position to its channel; the fallback 0 is also the channel of a free seat.
	 */
	public int getSeatId(byte playerId) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getPlayerId(slots[i]) == playerId) {
				return Slot.getChannel(slots[i]);
			}
		}
		return 0;
	}
	
	/**
	 * Matches on start time, taking the first hit; after clearPlayers every start time is 0, so
	 * resolveSeatId(0) returns slots[0]'s channel, which is 0.
	 */
	public int resolveSeatId(long t) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getStartTime(slots[i]) == t) {
				return Slot.getChannel(slots[i]);
			}
		}
		return 0;
	}
	
	/**
	 * An idx outside 0 to 3 is ignored.
	 */
	public void setScore(byte idx, int[] buf, int[] pan, byte[] table) {
		switch (idx) {
			case 0: sequencer.renderBlock(buf, pan, table); break;
			case 1: pcm.renderBlock(buf, pan, table); break;
			case 2: waveHandler.renderBlock(buf, pan, table); break;
			case 3: synth.renderBlock(buf, pan, table); break;
		}
		
	}
	
	/**
	 * Returns null when the channel is unknown or the seat's position is outside 0 to 3.
	 */
	public FlowerGame getHand(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				switch (Slot.getPlayerId(slots[i])) {
					case 0: return sequencer;
					case 1: return pcm;
					case 2: return waveHandler;
					case 3: return synth;
				}
				return null;
			}
		}
		return null;
	}
	public FlowerGame getHandAt(byte idx) {
		switch (idx) {
			case 0: return sequencer;
			case 1: return pcm;
			case 2: return waveHandler;
			case 3: return synth;
		}
		return null;
	}
	
	public int getRoleIndex(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				return Slot.getWaveId(slots[i]);
			}
		}
		return 0;
	}
	/**
	 * Returns -1 for an unknown channel.
	 */
	public byte getPosition(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				return Slot.getPlayerId(slots[i]);
			}
		}
		return -1;
	}
	
	public byte getSeatStatus(byte playerId) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getPlayerId(slots[i]) == playerId) {
				return slots[i].engine.getSideIndex();
			}
		}
		return -1;
	}
	/**
	 * Returns the position of the first seat with a positive zhuang level, and 0 when none has
	 * one, the same value as position 0.
	 */
	public byte getActiveSeat() {
		int i;
		for (i=0; i<4; i++) {
			if (slots[i].engine.getZhuangLevel() > 0) {
				return Slot.getPlayerId(slots[i]);
			}
		}
		return 0;
	}
	
	public byte getTurnCount(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				return slots[i].engine.getZhuangLevel();
			}
		}
		return 0;
	}
	
	/**
	 * Reads the per-position flag in channelControl that setSlotFlag sets.
	 */
	public boolean isAutoPlay(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				return channelControl.isComputerFramed(Slot.getPlayerId(slots[i]));
			}
		}
		return false;
	}
	
	/**
	 * Reads the per-position flag in channelControl that setReadyHand sets.
	 */
	public boolean isReadyHand(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				return channelControl.isListening(Slot.getPlayerId(slots[i]));
			}
		}
		return false;
	}
	
	public boolean isMaster(int channel) {
		int i;
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				return slots[i].engine.isMaster();
			}
		}
		return false;
	}
	
	////////////////////////////////
	/// Sound Special Effects //////
	////////////////////////////////
	public void playSound(int channel) {
		stopSlotWithFlag(channel, false);
	}
	/**
	 * Passes channel and flag to sfxPlayer.play only while sound is on; playSound calls this with
	 * flag false.
	 */
	public void stopSlotWithFlag(int channel, boolean flag) {
		if (!AppHelper.soundOn) return;
		
		sfxPlayer.play(channel, flag);
	}
	public void playVoice(int channel, int level) {
		playSlotWithLevelFlag(channel, level, false);
	}

	/**
	 * Plays level on the track loaded for the seat's wave id, only while sound is on and level is
	 * at least 1; if that wave has no loaded track, for example because ensureTrack ran out of
	 * tracks, nothing plays.
	 */
	public void playSlotWithLevelFlag(int channel, int level, boolean flag) {
		int i;
		if (!AppHelper.soundOn) return;
		
		if (level < 1) return;
		
		for (i=0; i<4; i++) {
			if (Slot.getChannel(slots[i]) == channel) {
				for (int j=0; j<4; j++) {
					if (tracks[j] != null) {
						if (tracks[j].soundHandle == Slot.getWaveId(slots[i])) {
							tracks[j].play(level, flag);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * One seat's record; channel 0 marks it free. The static accessors take the slot explicitly
	 * and each setter returns the value it stored.
	 */
	public static class Slot {
		public long startTime;
		public int channel;
		public byte playerId;
		public int waveId;
		/**
		 * Set by the SoundManager2 constructor right after creation.
		 */
		public SeatInfoPanel engine;
		
		public Slot() {
			startTime = 0;
			channel = 0;
			playerId = 0;
			waveId = 0;
			engine = null;
		}
		
		public static long getStartTime(Slot o) {
			return o.startTime;
		}
		
		public static long setStartTime(Slot o, long value) {
			o.startTime = value;
			return value;
		}
		
		public static int getChannel(Slot o) {
			return o.channel;
		}
		
		public static int setChannel(Slot o, int value) {
			o.channel = value;
			return value;
		}
		
		public static byte getPlayerId(Slot o) {
			return o.playerId;
		}
		
		public static byte setPlayerId(Slot o, byte value) {
			o.playerId = value;
			return value;
		}
		
		public static int getWaveId(Slot o) {
			return o.waveId;
		}
		
		public static int setWaveId(Slot o, int value) {
			o.waveId = value;
			return value;
		}
		
	}

}
