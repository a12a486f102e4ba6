/*
 * Static helpers and shared state for the app: network classification, build info, input checks,
 * date formatting, bitmap loading and caching, string and number encryption, and sound pool setup.
 * The public static fields are global settings that callers fill in before use. resources and
 * decodeOptions must be set before any bitmap load, cipherKey and cipherSalt before any encrypt or
 * decrypt, and isDebuggable must run for logDebug to print. Bitmap loads read raw or asset bytes
 * into memory, pass them to decodeBitmap, and return the R.drawable.empty image when anything
 * fails. Encrypted values are a payload joined to a random hex suffix by an underscore, and
 * decoding keeps only the part before the first underscore.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import app.lobby.AppHelper;

import com.ralvenex.itw.itwmj16.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class AppUtil {

	/**
	 * Key cycled by xorDecode: each input byte is XORed with the key character at its index modulo
	 * the key length.
	 */
	public static String xorKey = "--------";
	public static String remoteText = "";
	/**
	 * Written by isDebuggable and read by logDebug, so logging stays off until isDebuggable has
	 * run.
	 */
	public static boolean debug = false;
	public static float scaleX = 1.0f, scaleY = 1.0f, scale = 1.0f;
	public static float density = 0.0f;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int densityDpi = 0;
	public static Resources resources = null;
	public static int networkType = -1;
	public static Locale locale = null;
	public static String cipherKey = "";
	public static String cipherSalt = "";

	/**
	 * Shared by every decodeBitmap call; while it is null, decodeBitmap throws inside its try and
	 * returns the placeholder.
	 */
	public static BitmapFactory.Options decodeOptions = null;
	/**
	 * Keys are lowercase bitmap names and values are Bitmaps; only getCachedBitmap reads or writes
	 * it.
	 */
	public final static HashMap bitmapCache = new HashMap();

	public static String deviceInfo = "";
	public static String label = "";
	public static String tag = "";
	public static int versionCode = 0;
	public static String versionName = "";
	public static String text = "";
	public static byte networkKind = 0;

	/**
	 * Maps the active network to a code: 0 for none or not connected, 1 for Wi-Fi or WiMAX, 2 for
	 * mobile, 3 for mobile while roaming, 4 for Ethernet and 5 for Bluetooth. Each service lookup
	 * has its own try, so a connectivity failure still returns 0 and a telephony failure keeps the
	 * earlier result.
	 */
	public static byte getNetworkType(Activity a) {
		byte kind = 0;

		try {
			ConnectivityManager cm = (ConnectivityManager) a.getSystemService("connectivity");

			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();

				if (ni != null) {
					switch (ni.getType()) {
					case ConnectivityManager.TYPE_MOBILE:
					case ConnectivityManager.TYPE_MOBILE_MMS:
					case ConnectivityManager.TYPE_MOBILE_SUPL:
					case ConnectivityManager.TYPE_MOBILE_DUN:
					case ConnectivityManager.TYPE_MOBILE_HIPRI:
						kind = (byte) (ni.isConnected() ? 2
								: 0);
						break;
					case ConnectivityManager.TYPE_WIFI:
					case ConnectivityManager.TYPE_WIMAX:
						kind = (byte) (ni.isConnected() ? 1
								: 0);
						break;
					case ConnectivityManager.TYPE_BLUETOOTH:
						kind = (byte) (ni.isConnected() ? 5
								: 0);
						break;
					case ConnectivityManager.TYPE_ETHERNET:
						kind = (byte) (ni.isConnected() ? 4
								: 0);
						break;
					default:
						kind = 0;
						break;
					}
				} else {
					kind = 0;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);

			if (tm != null) {
				// Roaming is checked only after a connected mobile network was found, which turns
				// 2 into 3.
				if (kind == 2 && tm.isNetworkRoaming()) {
					kind = 3;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return kind;
	}

	/**
	 * Reads at most four bytes from the URL built by xorDecode, with 2500 ms connect and read
	 * timeouts, stores them in remoteText and returns them. Any exception returns an empty string
	 * and leaves remoteText unchanged.
	 */
	public static String fetchRemoteText() {
		String s = "";
		try {
			byte[] b = new byte[]{};
			URL oURL = new URL(xorDecode(b));
			URLConnection c = oURL.openConnection();
			c.setConnectTimeout(2500);
			c.setReadTimeout(2500);
			c.connect();
			InputStream is = c.getInputStream();
			if (is != null) {
				int bl = 0;
				b = new byte[4];
				bl = is.read(b);
				is.close();
				s = remoteText = new String(b, 0, bl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String xorDecode(byte[] b) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < b.length; i++) {
			// With an 8-character key, byte 9 uses key character 1, because the index wraps modulo
			// the key length.
			sb.append((char) (b[i] ^ xorKey.charAt(i % xorKey.length())));
		}

		return sb.toString();
	}

	/**
	 * Joins versionName and versionCode with a dot and stores the result in the static fields:
	 * name "1.2" with code 15 gives "1.2.15". A failed package lookup returns an empty string.
	 */
	public static String readVersionName(Activity a) {
		try {
			PackageManager localPackageManager = a.getPackageManager();
			PackageInfo localPackageInfo = localPackageManager.getPackageInfo(a.getPackageName(), 0);
			versionCode = localPackageInfo.versionCode;
			return (versionName = localPackageInfo.versionName + '.' + localPackageInfo.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isDebuggable(Context ctx) {
		debug = false;
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
			debug = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return debug;
	}

	public static void logDebug(String s) {
		if (!debug) {
			return;
		}

		Log.i("", s);
	}

	/**
	 * Strips dashes, plus signs and spaces, then normalizes the prefix. "+886 912-345-678" becomes
	 * "886912345678", then "0912345678", which matches. A null input throws inside the try and
	 * returns false.
	 */
	public static boolean isMobileNumber(String number) {
		try {
			number = number.replace("-", "");
			number = number.replace("+", "");
			number = number.replace(" ", "");

			// Dropping a leading 00 makes the 00 form and the + form of the same number normalize
			// alike.
			if (number.startsWith("00")) {
				number = number.replaceFirst("00", "");
			}

			if (number.startsWith("886")) {
				number = number.replaceFirst("886", "0");
			}

			// matches() requires the whole string to fit the pattern: 09 followed by exactly eight
			// digits, ten digits in all.
			return Pattern.compile("09[0-9]{8}").matcher(number).matches();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static boolean matchesPattern(String strInput) {
		short pass = 0;

		try {
			if (!Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+").matcher(strInput).matches()) {
				pass = -3;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			pass = -2;
		}

		return pass == 0;
	}

	public static String formatDate(Calendar c) {
		return formatDateWith(c, "%Y/%m/%d %H:%M:%S");
	}

	/**
	 * Replaces the %Y, %m, %d, %H, %M and %S tokens with zero-padded calendar fields.
	 * Calendar.MONTH is zero-based, so one is added: field value 2 becomes "03". Tokens are
	 * case-sensitive, so %M is minutes and %m is the month.
	 */
	public static String formatDateWith(Calendar c, String pattern) {
		return pattern.replace("%Y", String.format(Locale.US, "%04d", c.get(Calendar.YEAR)))
				.replace("%m", String.format(Locale.US, "%02d", c.get(Calendar.MONTH) + 1))
				.replace("%d", String.format(Locale.US, "%02d", c.get(Calendar.DAY_OF_MONTH)))
				.replace("%H", String.format(Locale.US, "%02d", c.get(Calendar.HOUR_OF_DAY)))
				.replace("%M", String.format(Locale.US, "%02d", c.get(Calendar.MINUTE)))
				.replace("%S", String.format(Locale.US, "%02d", c.get(Calendar.SECOND)));
	}

	/**
	 * Reads 8196-byte chunks until read returns -1, then returns every byte read. The caller still
	 * owns the stream and must close it.
	 */
	public static byte[] readAll(InputStream is) throws IOException {
		byte[] b = new byte[8196];
		ByteArrayOutputStream baos = new ByteArrayOutputStream(8196);
		while (true) {
			int bytesRead = is.read(b, 0, b.length);
			if (bytesRead == -1) {
				byte[] result = baos.toByteArray();
				baos.close();
				return result;
			}
			baos.write(b, 0, bytesRead);
		}
	}

	/**
	 * Buffers the whole raw resource in memory before decoding, because decodeBitmap may need to
	 * rewrite the head and tail of the data.
	 */
	public static Bitmap loadRawBitmap(int rid) {
		try {
			byte[] b = null;
			int bufferSize = 65536;
			ByteArrayOutputStream bao = new ByteArrayOutputStream(bufferSize);
			BufferedInputStream u = new BufferedInputStream(resources.openRawResource(rid), 32768);
			byte[] buffer = new byte[16384];

			while (true) {
				int n = u.read(buffer, 0, buffer.length);
				if (n < 0) {
					break;
				}
				if (n > 0) {
					bao.write(buffer, 0, n);
				}
			}

			b = bao.toByteArray();
			u.close();
			bao.close();

			return decodeBitmap(b);

		} catch (Exception e) {
			e.printStackTrace();
		}

		AppUtil.logDebug(String.format(Locale.US, "Failed Loading: %d", rid));
		return BitmapFactory.decodeResource(resources, R.drawable.empty);
	}

	/**
	 * Same flow as loadRawBitmap, but the bytes come from the assets folder at path.
	 */
	public static Bitmap loadAssetBitmap(String path) {
		try {
			byte[] b = null;
			int bufferSize = 65536;
			ByteArrayOutputStream bao = new ByteArrayOutputStream(bufferSize);
			BufferedInputStream u = new BufferedInputStream(resources.getAssets().open(path), 32768);

			byte[] buffer = new byte[16384];
			while (true) {
				int n = u.read(buffer, 0, buffer.length);
				if (n < 0)
					break;
				if (n > 0) {
					bao.write(buffer, 0, n);
				}
			}

			b = bao.toByteArray();
			u.close();
			bao.close();

			return decodeBitmap(b);

		} catch (Exception e) {
			e.printStackTrace();
		}

		AppUtil.logDebug(String.format(Locale.US, "Failed Loading: %s", path));

		return BitmapFactory.decodeResource(resources, R.drawable.empty);
	}

	public static Bitmap loadBitmap(String path) {
		return loadAssetBitmap(path);
	}

	/**
	 * A buffer that is null, shorter than ten bytes or undecodable falls through to the
	 * placeholder image.
	 */
	public static Bitmap decodeBitmap(byte[] b) {
		if (b != null) {
			try {
				int len = b.length;
				// 89 50 4E 47
				boolean noEncrypt = (b[1] == 0x50 && b[2] == 0x4E && b[3] == 0x47);
				// 4A 46 49 46
				noEncrypt = noEncrypt || (b[6] == 0x4A && b[7] == 0x46 && b[8] == 0x49 && b[9] == 0x46);

				if (!noEncrypt) {
					// Buffers of up to 400 bytes are unscrambled whole. Longer ones are
					// unscrambled only in their first 300 and last 100 bytes, and the tail goes
					// through a temporary array so it is handled as its own 100-byte block. For
					// 1000 bytes, that is bytes 0 to 299 and 900 to 999.
					if (len <= 400)
						Scene.unscramble(b, len);
					else {
						Scene.unscramble(b, 300);
						byte[] tmp = new byte[100];
						for (int i = 0; i < 100; i++)
							tmp[i] = b[(len - 100) + i];
						Scene.unscramble(tmp, 100);
						for (int i = 0; i < 100; i++)
							b[(len - 100) + i] = tmp[i];
					}
				}

				// The first pass reads only the dimensions into decodeOptions. The flag must be
				// cleared before the second call, or no bitmap is returned.
				decodeOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(b, 0, b.length, decodeOptions);
				decodeOptions.inJustDecodeBounds = false;
				Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length, decodeOptions);
				if (bmp != null) {
					return bmp;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AppUtil.logDebug(String.format(Locale.US, "Failed Loading: buffersize:%d", b == null ? 0 : b.length));
		return BitmapFactory.decodeResource(resources, R.drawable.empty);
	}

	/**
	 * Lookups use the lowercase name. A recycled entry is dropped and reloaded. Whatever
	 * loadAssetBitmap returns is cached, including the placeholder after a failed load, so later
	 * calls do not retry.
	 */
	public static Bitmap getCachedBitmap(String bitmapName) {
		String k = bitmapName.toLowerCase(Locale.US);
		Bitmap b = (Bitmap) bitmapCache.get(k);

		if (b != null) {
			if (!b.isRecycled()) {
				return b;
			} else {
				bitmapCache.remove(k);
				AppUtil.logDebug(String.format(Locale.US, "Cache Bitmap recycled : %s ", bitmapName));
			}
		}

		b = loadAssetBitmap(bitmapName);

		if (b != null) {
			bitmapCache.put(k, b);
		}

		return b;
	}

	/**
	 * Decrypts, takes the text before the first underscore and parses it as hexadecimal.
	 * encryptLong(255) encrypts "ff_" plus random hex, which decodes back to 255. Null, empty or
	 * failing input returns 0.
	 */
	public static long decodeLong(String encodeValue) {
		long r = 0L;

		try {
			if (encodeValue == null || "".equals(encodeValue))
				return 0;
			TextCipher tde = new TextCipher(cipherKey, cipherSalt);
			String[] s = new String(tde.decrypt(encodeValue)).split("_");

			if (s.length > 0) {
				r = Long.parseLong(s[0].trim(), 16);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Reverses encrypt: decrypts, keeps the part before the first underscore and Base64-decodes
	 * it. Null or empty input returns an empty string.
	 */
	public static String decrypt(String encodeBase64Value) {
		String r = "";

		if (null == encodeBase64Value || encodeBase64Value.isEmpty()) {
			return r;
		}

		try {
			TextCipher tde = new TextCipher(cipherKey, cipherSalt);
			String[] s = new String(tde.decrypt(encodeBase64Value)).split("_");

			if (s.length > 0) {
				r = new String(Base64.decode(s[0], 0));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Base64-encodes the text, appends an underscore and a random hex int, encrypts the result and
	 * encodes the bytes as a string. The random suffix makes the same input encrypt differently
	 * each time. The standard Base64 alphabet has no underscore, so decrypt can split on it.
	 */
	public static String encrypt(String text) {
		String r = "";

		if (null == text || text.isEmpty()) {
			return r;
		}

		try {
			TextCipher tde = new TextCipher(cipherKey, cipherSalt);
			String s = new String(Base64.encode(text.getBytes(), 0));
			s = String.format(Locale.US, "%s_%x", s,
					AppHelper.random.nextInt());
			r = TextCipher.encodeBytes(tde.encrypt(s));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return r;
	}

	public static String encryptLong(long value) {
		String r = "";
		try {
			TextCipher tde = new TextCipher(cipherKey, cipherSalt);
			r = TextCipher.encodeBytes(tde.encrypt(String.format(Locale.US, "%x_%x", value,
					AppHelper.random.nextInt())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	@SuppressWarnings("deprecation")
	public static SoundPool createSoundPool(int maxStreams) {
		SoundPool.Builder a = new SoundPool.Builder();
		a.setMaxStreams(maxStreams);
		AudioAttributes.Builder ab = new AudioAttributes.Builder();
		ab.setLegacyStreamType(AudioManager.STREAM_MUSIC);
		ab.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
		ab.setUsage(AudioAttributes.USAGE_GAME);
		a.setAudioAttributes(ab.build());
		return a.build();
	}

}
