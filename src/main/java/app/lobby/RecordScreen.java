/*
 * Shows the single-player record screen: a background, a top bar and two buttons drawn as scene
 * nodes, plus a WebView filled from an HTML asset template with the stored stats. Links with the
 * itwjs: scheme in that page open the reset, save or restore dialogs. Each dialog answers through
 * handleMessage with what 7001, its request code in arg1 and the choice in arg2. Save and restore
 * run on SubmitTask and FetchTask, whose MailHandler results come back to applyReportResult or
 * applyLoadedRecord. onEnter builds the marquee and WebView in static AppHelper fields, and onExit
 * removes them and sets them to null.
 */
package app.lobby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import com.ralvenex.itw.itwmj16.R;

import app.ads.AdSizeHolder;
import app.core.AppUtil;
import app.core.MenuItem;
import app.gfx.Button2;
import app.gfx.ColorSprite;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.net.MailHandler;
import app.net.ServerApi;
import animation.Action;
import animation.AlphaAction;
import animation.Callback;
import animation.CallbackAction;
import animation.SequenceAction;

public class RecordScreen extends BaseScene
{
	/**
	 * Static and read when the loadRequest answer creates a FetchTask; showRestoreDialog clears it
	 * just before the serial dialog opens.
	 */
	public static String accessKey;

	/**
	 * Request codes given to the dialogs and matched against msg.arg1 in handleMessage, in the
	 * same chain as the menu codes 10006 and 10007, so they must stay distinct from those.
	 */
	public final int resetRequest = 2001, saveRequest = 2002, loadRequest = 2003, mailRequest = 2004;
	/**
	 * Order is part of the saved format: save sends index i as r(i+1), and restore writes field
	 * i+1 back to index i. With 22 keys the server record must split into 24 fields: r0, r1 to
	 * r22, and the empty field after the trailing '&'.
	 */
	public final String[] recordKeys = new String[] {
		"SingleRecord_Point",
		"SingleRecord_Round",
		"SingleRecord_Zhimo",
		"SingleRecord_Hu",
		"SingleRecord_Lose",
		"SingleRecord_Gun",
		"SingleRecord_WinTai",
		"SingleRecord_LoseTai",
		"SingleRecord_WinPoint",
		"SingleRecord_LosePoint",
		"SingleRecord_Game",
		"SingleRecord_Time",
        "Single_RolePoint1",
        "Single_RolePoint2",
        "Single_RolePoint3",
        "Single_RolePoint4",
        "Single_RolePoint5",
        "Single_RolePoint6",
        "Single_RolePoint7",
        "Single_RolePoint8",
        "Single_RolePoint9",
        "Single_RolePoint10"
	};
	/**
	 * Set from a successful upload; reportBody, when not empty, replaces the built-in mail text in
	 * the mailRequest branch.
	 */
	public String reportText = "";
	public String reportBody = "";

	@Override
	public void handleMessage(Message msg)
	{
		// Only what 7001 carries dialog answers; the 10006 and 10007 branches return early, and
		// every other message still reaches super.handleMessage at the end.
		if (msg.what == 7001) {
			int command = msg.arg1;
			if (command == 10006) {
				if (msg.arg2 == 1) {
					getHandler().post(new Runnable() {
						@Override
						public void run() {
							AppHelper.showMessage(getActivity(), "", AppUtil.resources.getString(R.string.txt_changelanguage));
						}
					});
				}
				return;
			}
			else if (command == 10007) {
				if (msg.arg2 == 1) {
					// The sequence runs the AlphaAction first and the callback after it, so
					// exitApp is called only once that first action has finished.
					ArrayList<Action> as = new ArrayList<Action>();
					as.add(new AlphaAction(0, 500, true));
					as.add(new CallbackAction(new Callback() {
						@Override
						public void invoke(SceneNode sceneNode) {
							AppHelper.exitApp(getActivity());
						}
					}));
					addComponent(new SequenceAction(as));
				}
				return;
			}
			else if (command == resetRequest) {
				// Acts only when arg2 is 1; any other answer leaves the stored record untouched.
				if (msg.arg2 == 1) {
					try {
						SharedPreferences appSP = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = appSP.edit();
						editor.putBoolean("Migration", false);
						// Every record key is removed, then SingleRecord_Point is re-seeded with
						// 10000 through encryptLong, the same encoding that decodeLong reads back
						// elsewhere.
						for (String recordKey : recordKeys) editor.remove(recordKey);
						java.util.Calendar now = java.util.Calendar.getInstance();
						now.setTimeInMillis(System.currentTimeMillis());
						editor.putString("SingleRecord_Last", AppUtil.formatDate(now));
						long v = 10000;
                        editor.putString("SingleRecord_Point", AppUtil.encryptLong(v));
						editor.putBoolean("SingleRecord_Update", false);
						editor.apply();
						// When UserKey is not stored, deviceFingerprint is the default. The
						// server-side clear in ClearTask starts only if that value is non-empty.
						if (!appSP.getString("UserKey", AppHelper.deviceFingerprint).isEmpty()) {
							new ClearTask().execute();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when the preference write throws, so the user always returns to
					// SinglePlayScene after confirming.
					onBackPressed();
				}
			}
			else if (command == loadRequest) {
				if (msg.arg2 == 1) {
					// FetchTask captures the current value of the static accessKey when it is
					// built.
					new FetchTask(this, accessKey).execute();
				}
			}
			else if (command == saveRequest) {
				if (msg.arg2 == 1) {
					try {
						// the nickname goes as r0, tagged and Base64-encoded with '=' and '+' swapped for '#' and '@'
						String str = "AVECTOR" + AppHelper.nickname;
						String key = new String(android.util.Base64.encode(str.getBytes(), android.util.Base64.DEFAULT)).replace("=", "#").replace("+", "@");
						str = String.format(Locale.US, "r0=%s&", key);
						try {
							SharedPreferences appSP = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
							// Example: with Point decoding to 10000 and Round to 3, the string
							// grows to "r0=...&r1=10000&r2=3&". If reading preferences throws, the
							// partial string built so far is still submitted.
							for (int i = 0; i < recordKeys.length; i++) {
								long v = AppUtil.decodeLong(appSP.getString(recordKeys[i], ""));
								str += String.format(Locale.US, "r%d=%d&", i + 1, v);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						// The text keeps its trailing '&', which the field count check in
						// applyLoadedRecord counts on.
						new SubmitTask(this, str).execute();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else if (command == mailRequest) {
				// Unlike the other branches, this one acts when arg2 is 0.
				if (msg.arg2 == 0) {
					String subject = String.format(AppUtil.resources.getString(R.string.recordmailtitle), AppUtil.resources.getString(R.string.app_name));
					String content = reportBody;
					// Falls back to the recordmailcontent template, filled with the app name and
					// the upload key held in reportText.
					if (content.isEmpty()) {
						content = String.format(AppUtil.resources.getString(R.string.recordmailcontent), AppUtil.resources.getString(R.string.app_name), reportText);
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(Intent.EXTRA_TEXT, content);
					// A chooser lets the user pick which installed app sends the plain-text
					// message.
					getActivity().startActivity(Intent.createChooser(intent, AppUtil.resources.getString(R.string.recordmail)));
				}
			}
		}
		super.handleMessage(msg);
	}

	@Override
	public boolean onBackPressed()
	{
		// Always goes back to SinglePlayScene and reports the back press as handled.
		switchScene(new SinglePlayScene());
		return true;
	}

	@Override
	public void initContent()
	{
		// Layout uses a 960 by 640 scene space; the background covers it and is set to fill the
		// screen.
		TexturedSprite sprite = new TexturedSprite(AppUtil.loadAssetBitmap("bg.jpg"));
		sprite.setPosition(0, 0);
		sprite.setSize(960, 640);
		sprite.setFillScreen(true);
		addChild(sprite);

		SceneNode topbar = AppHelper.textureAtlas.loadSprite("topbar.png");
		// Anchor (0, 1) at y 640 pins the bar to the top edge of that space; the logo below is its
		// child, so it moves with the bar.
		topbar.setAnchor(0, 1);
		topbar.setPosition(0, 640);
		addChild(topbar);

		SceneNode logo = AppHelper.textureAtlas.loadSprite("logo.png");
		logo.setAnchor(0, 0);
		logo.setPosition(  5, -15);
		topbar.addChild(logo);

		Button2 button = new Button2("common_menubtn.png", "common_menubtn2.png", AppHelper.textureAtlas);
		button.setAnchor(0, 0);
		button.setPosition(0, 0);
		button.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 btn) {
				AppHelper.playSound();
				// The menu is posted to the handler instead of being shown inside the click
				// callback; the back button below does the same.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						showDefaultMenu();
					}
				});
			}
		});
		addChild(button, 3);

		button = new Button2("common_backbtn.png", "common_backbtn2.png", AppHelper.textureAtlas);
		button.setAnchor(1, 0);
		// Anchor (1, 0) at x 960 puts this button's right edge on the right side of the scene.
		button.setPosition(960, 0);
		button.setListener(new Button2.ButtonListener() {
			@Override
			public void onClick(Button2 btn) {
				AppHelper.playSound();
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						onBackPressed();
					}
				});
			}
		});
		addChild(button, 3);
	}

	@Override
	public void onMenuAction(int action)
	{
		// 10001 and 10002 both flip the music flag, matching the two labels showMenu offers. 10006
		// and 10007 open dialogs whose answers return to handleMessage under the same codes.
		switch (action) {
			case 10001:
			case 10002:
				AppHelper.setMusicEnabled(getActivity(), !AppHelper.musicOn);
				break;
			case 10003:
				AppHelper.showServiceDialog(getActivity(), false, 0);
				break;
			case 10006:
				AppHelper.showLanguageDialog(getActivity(), 10006);
				break;
			case 10007:
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						AppHelper.showMessageDialog(getActivity(), "", AppUtil.resources.getString(R.string.txt_terminal), true, false, 10007);
					}
				});
				break;
			case 10010:
				AppHelper.showNicknameDialog(getActivity(), AppHelper.nickname, 0);
				break;
			case 10011:
				switchScene(new MainMenuScreen3(new RecordScreen()));
				break;
		}
	}

	@Override
	public void showMenu(ArrayList<MenuItem> items)
	{
		MenuItem item;

		item = new MenuItem();
		// The music entry shows the action that a tap would do: "off" while music plays, "on"
		// otherwise.
		if (AppHelper.musicOn) {
			item.setNormalIcon(AppUtil.loadAssetBitmap("menu_musicoff.png"));
			item.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicoff2.png"));
			item.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicoff));
			item.setCommand(10001);
		}
		else {
			item.setNormalIcon(AppUtil.loadAssetBitmap("menu_musicon.png"));
			item.setPressedIcon(AppUtil.loadAssetBitmap("menu_musicon2.png"));
			item.setLabel(AppUtil.resources.getString(R.string.menu_txt_musicon));
			item.setCommand(10002);
		}
		items.add(item);

		item = new MenuItem();
		item.setNormalIcon(AppUtil.loadAssetBitmap("menu_service.png"));
		item.setPressedIcon(AppUtil.loadAssetBitmap("menu_service2.png"));
		item.setLabel(AppUtil.resources.getString(R.string.menu_txt_service));
		item.setCommand(10003);
		items.add(item);

		item = new MenuItem();
		item.setNormalIcon(AppUtil.loadAssetBitmap("menu_notice.png"));
		item.setPressedIcon(AppUtil.loadAssetBitmap("menu_notice2.png"));
		item.setLabel(AppUtil.resources.getString(R.string.menu_txt_notice));
		item.setCommand(10011);
		items.add(item);

		item = new MenuItem();
		item.setNormalIcon(AppUtil.loadAssetBitmap("menu_nickname.png"));
		item.setPressedIcon(AppUtil.loadAssetBitmap("menu_nickname2.png"));
		item.setLabel(AppUtil.resources.getString(R.string.menu_txt_changenick));
		item.setCommand(10010);
		items.add(item);

		item = new MenuItem();
		item.setNormalIcon(AppUtil.loadAssetBitmap("menu_language.png"));
		item.setPressedIcon(AppUtil.loadAssetBitmap("menu_language2.png"));
		item.setLabel(AppUtil.resources.getString(R.string.menu_txt_language));
		item.setCommand(10006);
		items.add(item);

		item = new MenuItem();
		item.setNormalIcon(AppUtil.loadAssetBitmap("menu_exit.png"));
		item.setPressedIcon(AppUtil.loadAssetBitmap("menu_exit2.png"));
		item.setLabel(AppUtil.resources.getString(R.string.menu_txt_exit));
		item.setCommand(10007);
		items.add(item);

		super.showMenu(items);
	}

	/**
	 * Called from the WebView link handler; the dialog's answer returns to handleMessage as
	 * resetRequest. The save and restore methods below follow the same pattern.
	 */
	public final void showResetDialog()
	{
		AppHelper.playSound();
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				AppHelper.showMessageDialog(getActivity(), AppUtil.resources.getString(R.string.title_recordreset), AppUtil.resources.getString(R.string.recordreset), true, false, resetRequest);
			}
		});
	}

	public final void showSaveDialog()
	{
		AppHelper.playSound();
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				AppHelper.showMessageDialog(getActivity(), AppUtil.resources.getString(R.string.title_recordsave), AppUtil.resources.getString(R.string.recordsave), true, false, saveRequest);
			}
		});
	}

	public final void showRestoreDialog()
	{
		AppHelper.playSound();
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Cleared so that a key from an earlier restore is not sent if the serial dialog
				// returns without setting a new one.
				accessKey = "";
				AppHelper.showSerialDialog(getActivity(), loadRequest);
			}
		});
	}

	public final void loadRecordHtml(WebView webView)
	{
		String html = "";
		// Labels in fcs and values in rcs share indexes; index 0 is the title and has no value, so
		// rcs[0] stays empty.
		String[] fcs = new String[] {
				AppUtil.resources.getString(R.string.html_record_title),
				AppUtil.resources.getString(R.string.html_record_account),
				AppUtil.resources.getString(R.string.html_record_point),
				AppUtil.resources.getString(R.string.html_record_zhiomo),
				AppUtil.resources.getString(R.string.html_record_hu),
				AppUtil.resources.getString(R.string.html_record_gun),
				AppUtil.resources.getString(R.string.html_record_lose),
				AppUtil.resources.getString(R.string.html_record_game),
				AppUtil.resources.getString(R.string.html_record_wintai),
				AppUtil.resources.getString(R.string.html_record_losetai),
				AppUtil.resources.getString(R.string.html_record_winpoint),
				AppUtil.resources.getString(R.string.html_record_losepoint),
				AppUtil.resources.getString(R.string.html_record_time),
				AppUtil.resources.getString(R.string.html_record_round),
				AppUtil.resources.getString(R.string.html_record_last)
		};
		String[] rcs = new String[] {
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
		};

		try {
			SharedPreferences appSP = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
			if (appSP != null) {
				long v;
				// The nickname is HTML-escaped because it is placed straight into the page; the
				// numbers need no escaping.
				rcs[1] = android.text.TextUtils.htmlEncode(appSP.getString("SingleRecord_Nickname", ""));
				v = AppUtil.decodeLong(appSP.getString("SingleRecord_Point", ""));
                rcs[2] = String.format(Locale.US, "%d", v);
                    v = AppUtil.decodeLong(appSP.getString("SingleRecord_Zhimo", ""));
                rcs[3] = String.format(Locale.US, "%d", v);
					v = AppUtil.decodeLong(appSP.getString("SingleRecord_Hu", ""));
                rcs[4] = String.format(Locale.US, "%d", v);
					v = AppUtil.decodeLong(appSP.getString("SingleRecord_Gun", ""));
                rcs[5] = String.format(Locale.US, "%d", v);
                    v = AppUtil.decodeLong(appSP.getString("SingleRecord_Lose", ""));
                rcs[6] = String.format(Locale.US, "%d", v);
                    v = AppUtil.decodeLong(appSP.getString("SingleRecord_Game", ""));
                rcs[7] = String.format(Locale.US, "%d", v);
					v = AppUtil.decodeLong(appSP.getString("SingleRecord_WinTai", ""));
                rcs[8] = String.format(Locale.US, "%d", v);
                    v = AppUtil.decodeLong(appSP.getString("SingleRecord_LoseTai", ""));
                rcs[9] = String.format(Locale.US, "%d", v);
                    v = AppUtil.decodeLong(appSP.getString("SingleRecord_WinPoint", ""));
                rcs[10] = String.format(Locale.US, "%d", v);
                    v = AppUtil.decodeLong(appSP.getString("SingleRecord_LosePoint", ""));
                rcs[11] = String.format(Locale.US, "%d", v);

				// play time in seconds, split into days, hours, minutes and seconds
				v = AppUtil.decodeLong(appSP.getString("SingleRecord_Time", ""));
				// Example: 93784 seconds gives d 1, leaving 7384; h 2, leaving 184; m 3 and s 4,
				// shown as "1 02:03:04". With no whole day the day part is left out.
				long d = v / (24 * 3600);
				v -= d * (24 * 3600);
				long h = v / 3600;
				v -= h * 3600;
				long m = v / 60;
				v -= m * 60;
				long s = v;
				if (d > 0) {
                    rcs[12] = String.format(Locale.US, "%d %02d:%02d:%02d", d, h, m, s);
				}
				else {
                    rcs[12] = String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
				}

                v = AppUtil.decodeLong(appSP.getString("SingleRecord_Round", ""));
                rcs[13] = String.format(Locale.US, "%d", v);
                rcs[14] = appSP.getString("SingleRecord_Last", "");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// When no last date is stored, or the preference read threw, today's date is shown
		// instead.
		if ("".equals(rcs[14])) {
			java.util.Calendar now = java.util.Calendar.getInstance();
			now.setTimeInMillis(System.currentTimeMillis());
			rcs[14] = AppUtil.formatDate(now);
		}

		try {
			int offset = 0, size;
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream(64 * 1024);
			BufferedInputStream is = new BufferedInputStream(getActivity().getAssets().open("html/record/record.html"), 16 * 1024);
			// Reads the whole asset in 1 KB chunks until read returns -1; offset stays 0, so each
			// chunk reuses the start of the buffer.
			while ((size = is.read(buffer, offset, buffer.length)) >= 0) {
				if (size > 0) {
					bos.write(buffer, offset, size);
				}
			}
			// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
			html = bos.toString();
			is.close();bos.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The asset is itself the format string, so its specifiers must match these 34 arguments
		// in order: title, networkType twice, 14 label and value pairs, then networkType three
		// times. The base URL lets relative links in the page resolve inside the record asset
		// folder.
		webView.loadDataWithBaseURL("file:///android_asset/html/record/",
                    String.format(Locale.US, html,
                        fcs[0], AppUtil.networkType,
                        AppUtil.networkType, fcs[1], rcs[1], fcs[2], rcs[2], fcs[3], rcs[3], fcs[4], rcs[4], fcs[5], rcs[5],
                        fcs[6], rcs[6], fcs[7], rcs[7], fcs[8], rcs[8], fcs[9], rcs[9], fcs[10], rcs[10], fcs[11], rcs[11],
                        fcs[12], rcs[12], fcs[13], rcs[13], fcs[14], rcs[14], AppUtil.networkType, AppUtil.networkType, AppUtil.networkType),
                    "text/html", "UTF-8", null);
	}

	/**
	 * A result code of "100" means success; any other code shows the server message, and null
	 * means the upload task threw.
	 */
	public final void applyReportResult(final MailHandler info)
	{
		if (info != null) {
			if ("100".equals(info.resultCode)) {
				// Kept for the mailRequest branch, which builds the mail when the upload dialog
				// answers with arg2 0.
				reportText = info.key;
				reportBody = info.mailText;
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						AppHelper.showRecordUploadDialog(getActivity(), info.key, mailRequest);
					}
				});
			}
			else {
				showToastOnUi(info.message);
			}
		}
		else {
			showToastOnUi(AppUtil.resources.getString(R.string.recordfailed));
		}
	}

	public final void applyLoadedRecord(final MailHandler info)
	{
		if (info != null) {
			if ("100".equals(info.resultCode)) {
				// The limit of -1 keeps the empty field after the trailing '&', which the count
				// below includes.
				String[] its = info.record.split("&", -1);
				// If the field count differs, nothing is written, no toast is shown and the screen
				// stays open.
				if (its.length == (recordKeys.length + 2)) {
					try {
						SharedPreferences appSP = getActivity().getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = appSP.edit();

						// Edits go through one editor and are applied only at the end, so an
						// exception part-way through writes none of them.
						editor.remove("RecordKey");
						// the first item carries the nickname as saved, tagged and Base64-encoded
						String[] items = its[0].split("=", 2);
						// Reverses the '#' and '@' substitution made when the record was saved,
						// before Base64 decoding.
						items[1] = items[1].replace("#", "=").replace("@", "+");
						boolean v = false;
						try {
							items[1] = new String(android.util.Base64.decode(items[1].getBytes(), android.util.Base64.DEFAULT));
							// The tag is 7 characters, so substring(7) keeps only the nickname. If
							// decoding throws or the tag is missing, the raw field text becomes
							// the nickname, or a generated "iTW" name with month, day, hour and
							// minute when it is empty.
							if (items[1].startsWith("AVECTOR")) {
								v = true;
								AppHelper.nickname = items[1].substring(7);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						if (!v) {
							if (items[1].isEmpty()) {
								java.util.Calendar now = java.util.Calendar.getInstance();
								now.setTimeInMillis(System.currentTimeMillis());
								AppHelper.nickname = "iTW" + AppUtil.formatDateWith(now, "%m%d%H%M");
							}
							else {
								AppHelper.nickname = items[1];
							}
						}
						editor.putString("SingleRecord_Nickname", AppHelper.nickname);

						for (int i = 0; i < recordKeys.length; i++) {
							items = its[i + 1].split("=", 2);
							// A non-numeric value throws here and skips the apply, but
							// AppHelper.nickname has already been changed; the toast and the
							// return to SinglePlayScene still happen.
							long w = Long.parseLong(items[1]);
							editor.putString(recordKeys[i], AppUtil.encryptLong(w));
						}

						java.util.Calendar now = java.util.Calendar.getInstance();
						now.setTimeInMillis(System.currentTimeMillis());
						editor.putString("SingleRecord_Last", AppUtil.formatDate(now));
						// Marks the record as restored; a reset stores false under the same key.
						editor.putBoolean("SingleRecord_Update", true);
						editor.apply();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					showToastOnUi(info.message);
					onBackPressed();
				}
			}
			else {
				showToastOnUi(info.message);
			}
		}
		else {
			showToastOnUi(AppUtil.resources.getString(R.string.recordfailed));
		}
	}

	@Override
	public void onEnter()
	{
		// The banner is shown only when bit 2 of adShowLocation is set.
		if ((AppHelper.adShowLocation & 2L) > 0) {
			AppHelper.showBannerAd(getActivity(), getContentLayout());
		}
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Any view left from an earlier entry is removed before the new one is added, so
				// the layout never holds two copies.
				if (AppHelper.marqueeFlipper != null) {
					getContentLayout().removeView(AppHelper.marqueeFlipper);
				}
				AppHelper.marqueeFlipper = AppHelper.createMarqueeView(getActivity());
				getContentLayout().addView(AppHelper.marqueeFlipper);

				AdSizeHolder as = new AdSizeHolder();
				if (AppHelper.webView != null) {
					getContentLayout().removeView(AppHelper.webView);
				}
				// Every URL is intercepted and shouldOverrideUrlLoading returns true, so the page
				// never navigates; only itwjs:reset, itwjs:save and itwjs:restore do anything.
				class AppWebViewClient extends AppHelper.AppWebViewClient {
					public AppWebViewClient() {
					}
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						String[] items = url.split(":", -1);
						if (url.startsWith("itwjs:")) {
							if ("reset".equals(items[1])) {
								showResetDialog();
							}
							else if ("save".equals(items[1])) {
								showSaveDialog();
							}
							else if ("restore".equals(items[1])) {
								showRestoreDialog();
							}
						}
						return true;
					}
				}
				AppHelper.webView = AppHelper.createAdWebView(getActivity(), new AppWebViewClient(), as);
				loadRecordHtml(AppHelper.webView);
				getContentLayout().addView(AppHelper.webView);

				// createAdWebView fills as.value; dividing by scaleY turns it into scene units,
				// and the line sits 4 units past it. The scene tree is changed here under
				// getGameLock because this code runs on the handler.
				synchronized (getGameLock()) {
					ColorSprite line = new ColorSprite(800, 2, Color.LTGRAY);
					line.setAnchor(0.5f, 0.5f);
					line.setPosition(480, as.value / AppUtil.scaleY + 4.0f);
					addChild(line);
				}
			}
		});
		super.onEnter();
	}

	@Override
	public void onExit()
	{
		// Mirrors onEnter: the banner is cleared first, then the posted runnable removes the
		// marquee and WebView and nulls the shared fields.
		AppHelper.clearBanner(getContentLayout());
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (AppHelper.marqueeFlipper != null) {
					getContentLayout().removeView(AppHelper.marqueeFlipper);
				}
				AppHelper.marqueeFlipper = null;
				if (AppHelper.webView != null) {
					getContentLayout().removeView(AppHelper.webView);
				}
				AppHelper.webView = null;
			}
		});
		super.onExit();
	}

    /**
     * Asks the server, in the background, to clear the stats after a local reset; its result is
     * ignored, and errors are only printed.
     */
    public static class ClearTask extends AsyncTask<Void, Void, Void>
    {
        public ClearTask() {
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                ServerApi.uploadStats(2, null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public static class SubmitTask extends AsyncTask<Void, Void, MailHandler>
    {
        /**
         * Holding the screen weakly keeps a running task from keeping it alive; onPostExecute
         * drops the result if the screen is gone.
         */
        public final WeakReference screen;
        public final String recordText;

        public SubmitTask(RecordScreen screen, String text) {
            this.screen = new WeakReference<RecordScreen>(screen);
            this.recordText = text;
        }
        @Override
        public MailHandler doInBackground(Void... voids) {
            try {
                // A true first argument uploads the packed record; FetchTask passes false with the
                // access key to fetch a saved record.
                return ServerApi.saveData(true, recordText);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public void onPostExecute(MailHandler info) {
            RecordScreen sss = (RecordScreen)screen.get();
            if (sss == null) return;
            sss.applyReportResult(info);
        }
    }

    public static class FetchTask extends AsyncTask<Void, Void, MailHandler>
    {
        public final WeakReference screen;
        public final String accessKey;

        public FetchTask(RecordScreen screen, String key) {
            this.screen = new WeakReference<RecordScreen>(screen);
            this.accessKey = key;
        }
        @Override
        public MailHandler doInBackground(Void... voids) {
            try {
                return ServerApi.saveData(false, accessKey);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public void onPostExecute(MailHandler info) {
            RecordScreen sss = (RecordScreen)screen.get();
            if (sss == null) return;
            sss.applyLoadedRecord(info);
        }
    }
}
