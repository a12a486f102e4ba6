/*
 * Sends the game's HTTP requests to its servers and parses the replies. Most methods fill a map
 * with addCommonParams, add their own fields and a key made by hashHex, then post it to the three
 * URLs from buildUrls in order. A reply counts as answered only when it is non-null and contains
 * "<result", and the loop stops at the first one. Methods returning a handler parse that reply
 * with Xml.parse and, in most of them, try the next URL when parsing throws. Session values are
 * read from AppHelper statics at call time; clearSession empties them, and downloadData sends only
 * an id and returns raw bytes.
 */
package app.net;

import android.os.Build;
import android.util.Xml;

import com.android.billingclient.api.Purchase;

import app.core.AppUtil;
import app.lobby.AppHelper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Requests to the game server.
 *
 * Each request builds a parameter map, sends it to each of the server URLs
 * in turn until one answers with a result, and, where a result object is
 * returned, parses the XML response into a handler object.
 */
public abstract class ServerApi {

	/**
	 * Only fetchConfig touches this; its post-increment sends 0 on the first call, 1 on the
	 * second, and so on.
	 */
	public static int mRequestCounter = 0;

	/** Adds the device and app parameters shared by the requests. */
	@SuppressWarnings("deprecation")
	public static void addCommonParams(Map<String, String>$params) {
		// Map.put replaces existing keys, so callers run this first and their own entries added
		// afterwards win on any shared key.
		$params.put("platform", "1");
		$params.put("adid", AppUtil.label);
		$params.put("version", AppUtil.versionName);
		$params.put("store", "Google");
		$params.put("devid", AppUtil.text);
		// SDK_INT and versionCode are numbers sent as decimal strings, e.g. API level 30 goes out
		// as "30".
		$params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
		$params.put("apptype", "2");
		$params.put("androidid", AppUtil.tag);
		// lang carries AppUtil.networkType and nettype carries AppUtil.networkKind, each as a
		// decimal string.
		$params.put("lang", String.valueOf(AppUtil.networkType));
		$params.put("nettype", String.valueOf(AppUtil.networkKind));
		$params.put("remote", AppUtil.remoteText);
		// Build.SERIAL is deprecated on the platform, which is what the annotation on this method
		// silences.
		$params.put("hwserial", Build.SERIAL);
		$params.put("vercode", String.valueOf(AppUtil.versionCode));
		$params.put("userkey", AppHelper.deviceFingerprint);
	}

	/**
	 * Posts the score with userid and loginkey and discards the reply; the caller cannot tell
	 * whether any URL answered.
	 */
	public static void reportScore(int $score) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("userid", String.valueOf(AppHelper.userId));
		params.put("loginkey", AppHelper.setMusicEnabled);
		params.put("score", String.valueOf($score));
		// The key hashes AppHelper.setMusicEnabled followed by the xorDecode result, the recipe
		// also used by fetchReward, clearSession, reportResult, fetchUserInfo, submitLocation and
		// fetchRole.
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppHelper.setMusicEnabled, AppUtil.xorDecode(new byte[]{}))));
		// buildUrls returns three candidates and the loop below walks them in that order.
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result"))
				break;
		}
	}

	/**
	 * Returns the parsed config from the first URL whose reply contains "<result" and parses
	 * without an exception, or null when no URL gets that far.
	 */
	public static ConfigXmlHandler fetchConfig() {
		// Stored before any network work, so AppHelper.tempTimeA marks when the request began
		// rather than when it ended.
		AppHelper.tempTimeA = System.currentTimeMillis();
		ConfigXmlHandler handler = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("dvinfo", AppUtil.deviceInfo);
		params.put("confver", "0");
		params.put("counter", String.valueOf(mRequestCounter++));
		// Keyed on AppUtil.label instead of the session value, like fetchInfo and sendMessage, so
		// no login fields are needed.
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppUtil.label, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					handler = new ConfigXmlHandler();
					Xml.parse(res, handler);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					// The half-filled handler is dropped and the next URL is tried, so a reply
					// that failed to parse is never what this method returns.
					handler = null;
				}
			}
		}
		return handler;
	}

	/**
	 * $watched goes out as reward and $cheatDetected as result, each as "1" or "0".
	 */
	public static UserInfoHandler fetchReward(boolean $watched, boolean $cheatDetected) {
		UserInfoHandler result = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("loginkey", AppHelper.setMusicEnabled);
		params.put("userid", String.valueOf(AppHelper.userId));
		params.put("reward", $watched ? "1" : "0");
		params.put("result", $cheatDetected ? "1" : "0");
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppHelper.setMusicEnabled, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					result = new UserInfoHandler();
					Xml.parse(res, result);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * The order here, enumUrl1 then enumUrl2 then enumUrl3, each with $value appended, sets which
	 * server every request asks first.
	 */
	public static String[] buildUrls(String $value) {
		String[] urls = new String[] {
				String.format(Locale.US, "%s%s", AppHelper.enumUrl1, $value),
				String.format(Locale.US, "%s%s", AppHelper.enumUrl2, $value),
				String.format(Locale.US, "%s%s", AppHelper.enumUrl3, $value) };
		return urls;
	}

	/**
	 * Logs in with AppHelper.account and AppHelper.password and returns the LoginHandler from the
	 * first reply containing "<result", or null if none does.
	 */
	public static LoginHandler fetchSession() {
		LoginHandler result = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("account", AppHelper.account);
		params.put("password", AppHelper.password);
		params.put("ltype", String.valueOf(AppHelper.loginType));
		params.put("lat", "0.0");
		params.put("lng", "0.0");
		params.put("extra", "");
		params.put("dvinfo", AppUtil.deviceInfo);
		params.put("net", String.valueOf(AppUtil.networkKind));
		params.put("width", String.valueOf(AppUtil.screenWidth));
		params.put("height", String.valueOf(AppUtil.screenHeight));
		params.put("fbids", AppHelper.accessToken);
		params.put("relogin", "0");
		// This key hashes account, then the xorDecode result, then password, in that order;
		// reordering the parts changes the digest.
		params.put("key", hashHex(String.format(Locale.US, "%s%s%s", AppHelper.account, AppUtil.xorDecode(new byte[]{}), AppHelper.password)));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					result = new LoginHandler();
					Xml.parse(res, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The same reply is parsed a second time into a ConfigXmlHandler with
					// noticesDisabled set first; this method does not keep or return that handler.
					ConfigXmlHandler h = new ConfigXmlHandler();
					h.noticesDisabled = true;
					Xml.parse(res, h);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The loop ends after the first answering reply whatever either parse did.
				break;
			}
		}
		return result;
	}

	/**
	 * Returns at once when there is no session, meaning userId is 0 or AppHelper.setMusicEnabled
	 * is empty.
	 */
	public static void clearSession() {
		if (AppHelper.userId == 0 || AppHelper.setMusicEnabled.isEmpty())
			return;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("userid", String.valueOf(AppHelper.userId));
		params.put("logout", AppHelper.setMusicEnabled);
		// The logout value and the key are taken from the session before the reset below; moving
		// the reset above these puts would send empty values.
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppHelper.setMusicEnabled, AppUtil.xorDecode(new byte[]{}))));
		// The local session is cleared before any request is sent, so it ends up cleared even when
		// every URL fails.
		AppHelper.userId = 0;
		AppHelper.setMusicEnabled = AppHelper.password = AppHelper.account = "";
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result"))
				break;
		}
	}

	/**
	 * $result is sent as amount and $score as paytype; the reply is ignored.
	 */
	public static void reportResult(int $score, int $result) {
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("account", AppHelper.account);
		params.put("userid", String.valueOf(AppHelper.userId));
		params.put("loginkey", AppHelper.setMusicEnabled);
		params.put("amount", String.valueOf($result));
		params.put("paytype", String.valueOf($score));
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppHelper.setMusicEnabled, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result"))
				break;
		}
	}

	/**
	 * Sends only the id, with no common parameters and no key, and returns the first non-empty
	 * byte array or null; an empty array counts as a failed attempt.
	 */
	public static byte[] downloadData(long $indexId) {
		byte[] response = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf($indexId));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			byte[] bytes = HttpRequester.fetchBytes(url, params, false);
			if (bytes != null && bytes.length > 0) {
				response = bytes;
				break;
			}
		}
		return response;
	}

	/**
	 * Posts just the common parameters and a label-based key and returns the parsed TimeHandler,
	 * or null.
	 */
	public static TimeHandler fetchInfo() {
		TimeHandler handler = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppUtil.label, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					handler = new TimeHandler();
					Xml.parse(res, handler);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					handler = null;
				}
			}
		}
		return handler;
	}

	public static ResultHandler submitClick(boolean $isAction1, int $i, boolean $clickFlag, int gameId, String $clickToken,
			String $info) {
		// An empty token becomes a random decimal from 0 to 8388606 because nextInt excludes its
		// bound; that token is then sent as serial and also hashed into the key.
		if ($clickToken.isEmpty())
			$clickToken = String.valueOf(AppHelper.random.nextInt(0x7fffff)); // 8388607
		ResultHandler handler = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("userid", String.valueOf(AppHelper.userId));
		params.put("loginkey", AppHelper.setMusicEnabled);
		params.put("point", String.valueOf($i));
		// $isAction1 selects mode "1", otherwise "2".
		params.put("mode", $isAction1 ? "1" : "2");
		params.put("serial", $clickToken);
		params.put("click", $clickFlag ? "1" : "0");
		params.put("provider", $info);
		params.put("id", String.valueOf(gameId));
		params.put("clickver", "1");
		// Key order is token, AppHelper.setMusicEnabled, then the xorDecode result.
		params.put("key", hashHex(String.format(Locale.US, "%s%s%s", $clickToken, AppHelper.setMusicEnabled, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					handler = new ResultHandler();
					Xml.parse(res, handler);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					handler = null;
				}
			}
		}
		return handler;
	}

	/**
	 * Same request as submitClick without userid and loginkey, and with AppUtil.label in the key
	 * where submitClick hashes AppHelper.setMusicEnabled.
	 */
	public static ResultHandler submitClickAlt(boolean $isAction1, int $i, boolean $clickFlag, int gameId, String $clickToken,
			String $info) {
		if ($clickToken.isEmpty())
			$clickToken = String.valueOf(AppHelper.random.nextInt(0x7fffff)); // 8388607
		ResultHandler handler = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("point", String.valueOf($i));
		params.put("mode", $isAction1 ? "1" : "2");
		params.put("serial", $clickToken);
		params.put("click", $clickFlag ? "1" : "0");
		params.put("provider", $info);
		params.put("id", String.valueOf(gameId));
		params.put("clickver", "1");
		params.put("key", hashHex(String.format(Locale.US, "%s%s%s", $clickToken, AppUtil.label, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					handler = new ResultHandler();
					Xml.parse(res, handler);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					handler = null;
				}
			}
		}
		return handler;
	}

	/**
	 * $i is sent as action; a null $statsInfo posts only action, the common parameters and the
	 * key.
	 */
	public static StatsXmlHandler uploadStats(int $i, StatsXmlHandler $statsInfo) {
		StatsXmlHandler handler = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("action", String.valueOf($i));
		if ($statsInfo != null) {
			params.put("nick", $statsInfo.nickname);
			params.put("point", String.valueOf($statsInfo.point));
			params.put("totaltime", String.valueOf($statsInfo.totalTime));
			params.put("zhimo", String.valueOf($statsInfo.zhimo));
			params.put("hu", String.valueOf($statsInfo.hu));
			params.put("lose", String.valueOf($statsInfo.lose));
			params.put("gun", String.valueOf($statsInfo.gun));
			params.put("wintai", String.valueOf($statsInfo.winTai));
			params.put("losetai", String.valueOf($statsInfo.loseTai));
			params.put("winpoint", String.valueOf($statsInfo.winPoint));
			params.put("losepoint", String.valueOf($statsInfo.losePoint));
			params.put("playgame", String.valueOf($statsInfo.playGame));
			params.put("playround", String.valueOf($statsInfo.playRound));
			params.put("role1", String.valueOf($statsInfo.role1));
			params.put("role2", String.valueOf($statsInfo.role2));
			params.put("role3", String.valueOf($statsInfo.role3));
			params.put("role4", String.valueOf($statsInfo.role4));
			params.put("role5", String.valueOf($statsInfo.role5));
			params.put("role6", String.valueOf($statsInfo.role6));
			params.put("role7", String.valueOf($statsInfo.role7));
			params.put("role8", String.valueOf($statsInfo.role8));
			params.put("role9", String.valueOf($statsInfo.role9));
			params.put("role10", String.valueOf($statsInfo.role10));
			params.put("role11", String.valueOf($statsInfo.role11));
		}
		// Keyed on AppUtil.tag, the same value addCommonParams sends as androidid.
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppUtil.tag, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					// The reply fills a new StatsXmlHandler; $statsInfo is only read, not updated.
					handler = new StatsXmlHandler();
					Xml.parse(res, handler);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					handler = null;
				}
			}
		}
		return handler;
	}

	/**
	 * i is sent as type; the key uses AppUtil.label, not the session value.
	 */
	public static UserInfoHandler sendMessage(int i, String $nickname, String $msg) {
		UserInfoHandler result = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("userid", String.valueOf(AppHelper.userId));
		params.put("account", AppHelper.account);
		params.put("type", String.valueOf(i));
		params.put("nick", $nickname);
		params.put("msg", $msg);
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppUtil.label, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					result = new UserInfoHandler();
					Xml.parse(res, result);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * Posts only the session fields and returns a ServerListHandler parsed from the first good
	 * reply, or null.
	 */
	public static ServerListHandler fetchUserInfo() {
		ServerListHandler result = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("loginkey", AppHelper.setMusicEnabled);
		params.put("userid", String.valueOf(AppHelper.userId));
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppHelper.setMusicEnabled, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					result = new ServerListHandler();
					Xml.parse(res, result);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * The key hashes $saveData itself followed by the xorDecode result, so any change to the data
	 * changes the key; $saveAction goes out as "1" or "0".
	 */
	public static MailHandler saveData(boolean $saveAction, String $saveData) {
		MailHandler result = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("savedata", $saveData);
		params.put("saveaction", $saveAction ? "1" : "0");
		params.put("key", hashHex(String.format(Locale.US, "%s%s", $saveData, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					result = new MailHandler();
					Xml.parse(res, result);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * $latitude is sent under account and $longitude under password; AppHelper.account and
	 * AppHelper.password are not read here.
	 */
	public static UserInfoHandler submitLocation(String $latitude, String $longitude) {
		UserInfoHandler result = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("loginkey", AppHelper.setMusicEnabled);
		params.put("userid", String.valueOf(AppHelper.userId));
		params.put("ltype", String.valueOf(AppHelper.loginType));
		params.put("account", $latitude);
		params.put("password", $longitude);
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppHelper.setMusicEnabled, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					result = new UserInfoHandler();
					Xml.parse(res, result);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * Sends $role with the session fields; null means no URL gave a reply that parsed.
	 */
	public static UserInfoHandler fetchRole(int $role) {
		UserInfoHandler result = null;
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("loginkey", AppHelper.setMusicEnabled);
		params.put("userid", String.valueOf(AppHelper.userId));
		params.put("role", String.valueOf($role));
		params.put("key", hashHex(String.format(Locale.US, "%s%s", AppHelper.setMusicEnabled, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					result = new UserInfoHandler();
					Xml.parse(res, result);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * $sku is sent as userid and is also the middle part of the key, after AppUtil.label.
	 */
	public static CoinsHandler verifyPurchase(String $sku, Purchase $purchase) {
		CoinsHandler handler = null;
		ArrayList<String> skuList = $purchase.getSkus();
		Map<String, String> params = new HashMap<String, String>();
		addCommonParams(params);
		params.put("userid", $sku);
		params.put("orderid", $purchase.getOrderId());
		params.put("packagename", $purchase.getPackageName());
		// Only the first product in the purchase's list is sent; an empty list makes get(0) throw
		// IndexOutOfBoundsException before any request goes out.
		params.put("productid", skuList.get(0));
		// %d with Locale.US keeps the purchase time and state in ASCII digits whatever the device
		// locale is.
		params.put("purchasetime", String.format(Locale.US, "%d", $purchase.getPurchaseTime()));
		params.put("purchasestate", String.format(Locale.US, "%d", $purchase.getPurchaseState()));
		params.put("sign", $purchase.getSignature());
		params.put("json", $purchase.getOriginalJson());
		params.put("key",
				hashHex(String.format(Locale.US, "%s%s%s", AppUtil.label, $sku, AppUtil.xorDecode(new byte[]{}))));
		String[] urls = buildUrls(AppUtil.xorDecode(new byte[]{}));
		for (String url : urls) {
			String res = HttpRequester.postText(url, params);
			if (res != null && res.contains("<result")) {
				try {
					handler = new CoinsHandler();
					Xml.parse(res, handler);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					handler = null;
				}
			}
		}
		return handler;
	}

	/** Lower-case hex digest of the given text, used for the request key. */
	public static String hashHex(String $in) {
		// If getInstance or getBytes throws, the trace is printed and the method returns ""
		// instead of a digest.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update($in.getBytes("UTF-8"));
			byte[] hash = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < hash.length; ++i) {
				// toHexString drops leading zeros, so a byte 0x0a yields "a" and is written "0a",
				// while -1 masks to 255 and yields "ff"; the 16 MD5 bytes thus always make 32
				// characters.
				if (Integer.toHexString(0xFF & hash[i]).length() == 1)
					sb.append("0").append(Integer.toHexString(0xFF & hash[i]));
				else
					sb.append(Integer.toHexString(0xFF & hash[i]));
			}
			return sb.toString().toLowerCase(Locale.US);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

}
