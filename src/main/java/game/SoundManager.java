package game;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;

import app.ads.AdSizeHolder;
import app.core.AppUtil;
import app.core.Scene;

/**
 * Loads the tracks of a packed sound file into a {@link SoundPool}. The file
 * starts with a ciphered xml header that lists the offset and length of each
 * track; every track is loaded from the same file descriptor at its offset.
 */
public class SoundManager {

	public SoundPool pool;
	public float volume;
	public final LinkedHashMap<String, LoadedSound> sounds;
	public String currentFile; // in sync with sounds
	/**
	 * -1 means no file is loaded. The constructor and unloadAll both set it.
	 */
	public int soundId; // in sync with sounds
	public int version;

	/**
	 * Creates a new instance of {@link SoundManager}
	 */
	public SoundManager() {
		pool = null;
		volume = 1.0f;
		sounds = new LinkedHashMap<String, LoadedSound>();
		currentFile = "";
		soundId = -1;
		version = -1;
	}

	/**
	 * Reads the length-prefixed, ciphered xml header, deciphers and parses it.
	 * 
	 * @param cipheredText
	 *            The raw bytes of the sound file
	 * @param consumed
	 *            Receives the number of header bytes
	 * @return An instance of {@link SoundXmlHandler} that contains a map of
	 *         loaded tracks, or null on failure
	 */
	public final SoundXmlHandler parseSoundXml(final byte[] cipheredText, final AdSizeHolder consumed) {
		try {
			// The header length is 3 bytes: index 1 is the high byte, index 2 the middle byte and
			// index 0 the low byte. For example, {0x34, 0x00, 0x01} gives 0x000134 = 308, so the
			// body is bytes 3 to 310.
			int len = ((cipheredText[1] & 0xff) << 16)
					| ((cipheredText[2] & 0xff) << 8) | (cipheredText[0] & 0xff);
			byte[] text = new byte[len];
			// A file shorter than len + 3 throws here, and the method returns null.
			System.arraycopy(cipheredText, 3, text, 0, len);
			Scene.unscramble(text, len);
			SoundXmlHandler handler = new SoundXmlHandler();
			// new String uses the platform default charset. A parse or number format error lands
			// in the catch and yields null.
			Xml.parse(new String(text), handler);
			// Set only on success. Track offsets count from the end of the header.
			consumed.value = len + 3;
			return handler;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setPool(SoundPool pool) {
		this.pool = pool;
	}

	/**
	 * Tracks already in the map stay there, and a track with the same name replaces its entry.
	 */
	public boolean loadSoundFile(String sound) {
		if (pool == null) {
			return false;
		}

		boolean result = true;

		try {
			AssetManager man = AppUtil.resources.getAssets();
			BufferedInputStream in = new BufferedInputStream(man.open(sound),
					20480);

			byte[] cipheredBytes = AppUtil.readAll(in);
			AdSizeHolder consumed = new AdSizeHolder();
			SoundXmlHandler handler = parseSoundXml(cipheredBytes, consumed);

			in.close();

			if (handler == null) {
				return false;
			}

			this.currentFile = handler.name;
			this.soundId = handler.id;
			this.version = handler.version;

			long lt = System.currentTimeMillis();

			AppUtil.logDebug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Start: "
					+ sound);
			// openFd works only for assets stored uncompressed in the package; otherwise it throws
			// and the method returns false.
			AssetFileDescriptor afd = man.openFd(sound);
			FileInputStream fin = afd.createInputStream();
			long fileOffs = afd.getStartOffset();
			// Absolute position of the first track byte: the asset's start in the package plus the
			// header size.
			fileOffs += consumed.value;

			Enumeration<SoundXmlHandler.Track> e = handler.tracks.elements();

			while (e.hasMoreElements()) {
				SoundXmlHandler.Track track = e.nextElement();

				// A negative header id loads no tracks, yet the method still returns true.
				if (this.soundId < 0) {
					break;
				}

				int sid = pool.load(fin.getFD(), fileOffs + track.offset,
						track.length, 1);

				// SoundPool.load returns 0 on failure, so failed tracks never enter the map.
				if (sid > 0) {
					LoadedSound trans = new LoadedSound();
					trans.soundId = sid;

					// loadSoundFile is not synchronized on this object, so every method guards the
					// map with its own lock.
					synchronized (sounds) {
						sounds.put(track.name, trans);
					}
				}

				try {
					// 30 ms between loads, so 50 tracks take at least 1.5 s.
					Thread.sleep(30);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			fin.close();
			afd.close();

			AppUtil.logDebug(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Finish >> "
					+ String.valueOf(System.currentTimeMillis() - lt));
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Plays a loaded track at normal rate.
	 * 
	 * @param track
	 *            The name of the track
	 * @param loop
	 *            Whether to loop forever
	 * @return true if a stream was started
	 */
	public synchronized boolean play(String track, boolean loop) {
		return playAtRate(track, loop, 1.0f);
	}
	
	public synchronized boolean playAtRate(String track, boolean loop, float rate) {
		if (pool == null) {
			return false;
		}

		boolean streamed = false;

		synchronized (sounds) {
			LoadedSound trans = sounds.get(track);

			if (trans != null && trans.soundId > 0) {
				// Both channels use the volume field, and rate is SoundPool's playback rate.
				// A loop value of -1 repeats forever; 0 plays once.
				trans.streamId = pool.play(trans.soundId, volume, volume, 1,
						loop ? -1 : 0, rate);
				// A stream id of 0 means SoundPool did not start playback.
				streamed = trans.streamId != 0;
			}
		}
		return streamed;
	}

	public synchronized void unloadAll() {
		if (pool == null) {
			return;
		}

		currentFile = "";
		soundId = -1;
		version = -1;

		synchronized (sounds) {
			for (LoadedSound trans : sounds.values()) {
				pool.stop(trans.streamId);
				pool.unload(trans.soundId);
			}

			sounds.clear();
		}
	}

	/**
	 * A value of -1 in soundId means not loaded; in streamId it means never played.
	 */
	public static class LoadedSound {
		public int soundId;
		public int streamId;

		public LoadedSound() {
			soundId = -1;
			streamId = -1;
		}
	}

}
