/*
 * Shows a full-screen splash image, loads the shared texture atlases, and moves to the welcome
 * scene once startup work is done. On the first launch two background tasks run: one opens the
 * wall and cards packages and counts the bitmaps it finds, and the other fetches server
 * configuration. Each task bumps loadStep once when it finishes, so loadStep reaches 2 only after
 * both have finished; later launches set it to 2 at once. A repeating action keeps calling
 * advanceWhenReady, which switches scenes only at step 2 and after more than one second since
 * initContent.
 */
package app.lobby;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.core.AppUtil;
import app.core.ImmersiveDialog;
import app.core.IndexedBitmapLoader;
import app.core.TextureAtlas;
import app.gfx.SceneNode;
import app.gfx.TexturedSprite;
import app.net.ConfigXmlHandler;
import app.net.ServerApi;
import animation.CallbackAction;
import animation.DelayAction;
import animation.RepeatAction;
import animation.SequenceAction;

import com.ralvenex.itw.itwmj16.R;
import com.google.android.gms.common.internal.Asserts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class SplashScene extends BaseScene {
	/**
	 * Counts finished startup tasks; 2 means the splash may leave.
	 */
	public byte loadStep = 0;
	public long stepStartMillis = 0L;

	/**
	 * Static, so it outlives scene instances; only the first initContent in the process starts the
	 * background tasks.
	 */
	public static boolean firstLaunch = true;

	@Override
    public void initContent() {
    	loadStep = 0;
		TexturedSprite splashImage = new TexturedSprite(AppUtil.loadAssetBitmap("splash.jpg"));
		splashImage.setPosition(0.0F, 0.0F);
		splashImage.setSize(960.0F, 640.0F);
		splashImage.setFillScreen(true);
		addChild(splashImage);
		
		// Any earlier button atlas is released before a fresh one replaces it.
		if(AppHelper.fullscreenAd != null)
			AppHelper.fullscreenAd.release();
		AppHelper.fullscreenAd = null;

		AppHelper.fullscreenAd = new TextureAtlas();
		if (!AppHelper.fullscreenAd.load(R.raw.buttonxml, R.raw.buttonbmp)) {
			AppUtil.logDebug("Fatal Error >> Texture button load failed");

			// The dialog is posted to the handler rather than shown inline, and returning here
			// skips the polling setup, so the scene stays until the user exits.
			getHandler().post(() -> showButtonLoadErrorDialog());
			return;
		}

		// The common atlas is loaded only when no earlier instance created it, so repeat visits
		// reuse it.
		if (AppHelper.textureAtlas == null) {
			AppHelper.textureAtlas = new TextureAtlas();

			if (!AppHelper.textureAtlas.load("common.xml", "common.png")) {
				AppUtil.logDebug("Fatal Error >> Texture common load failed");

				getHandler().post(() -> showCommonLoadErrorDialog());
				return;
			}
		}

		ArrayList splashActions = new ArrayList<>();
		splashActions.add(new DelayAction(100));

		splashActions.add(new CallbackAction((node) -> {
			advanceWhenReady(node);
		}));

		// Repeats the 100 ms delay followed by the readiness check.
		addComponent(new RepeatAction(new SequenceAction(splashActions), -1));

    	AppHelper.tempTexts = AppUtil.resources.getStringArray(R.array.styler);

    	// Start of the one-second minimum display time tested in advanceWhenReady.
    	stepStartMillis = System.currentTimeMillis();

		if (firstLaunch) { // 첫번째 실행
			firstLaunch = false;

			new ResourceCountTask(this).execute();
			new StatusCheckTask(this).execute();
		} else {
			// Later visits need no background work, so only the one-second minimum remains.
			loadStep = 2;
		}
	}

	/**
	 * Example: if both tasks finish 300 ms after initContent, the switch still waits until more
	 * than 1000 ms have passed.
	 */
	public final void advanceWhenReady(final SceneNode node) {
		if ((loadStep == 2) && (System.currentTimeMillis() - stepStartMillis > 1000L)) {
			node.clearComponents();

			switchScene(new WelcomeScene());
		}
	}

	/**
	 * Post-increment returns the step before the bump. Each task calls this once from
	 * onPostExecute, which runs on the main thread, so the two increments don't interleave.
	 */
	public static byte nextLoadStep(SplashScene activity) {
		return activity.loadStep++;
	}

	/**
	 * Non-cancelable, so the OK button, which exits the app, is the only way out; any exception
	 * while building or showing is just printed.
	 */
	public final void showButtonLoadErrorDialog() {
		try
		{
			ImmersiveDialog builder = new ImmersiveDialog(getActivity());

			builder.setTitleResource(R.string.app_name);
			builder.setMessageResource(R.string.txt_apprestart);
			builder.setIconResource(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(false);
			builder.setPositiveButton(AppUtil.resources.getString(R.string.alert_dlg_ok), (dialog, id) -> restartOnButtonError(dialog, id));

			ImmersiveDialog alert = builder;

			alert.show();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void restartOnButtonError(DialogInterface dialog, int id) {
		AppHelper.exitApp(getActivity());
	}

	/**
	 * Same non-cancelable exit prompt, used when the common atlas fails to load.
	 */
	private void showCommonLoadErrorDialog() {
		try
		{
			ImmersiveDialog builder = new ImmersiveDialog(getActivity());

			builder.setTitleResource(R.string.app_name);
			builder.setMessageResource(R.string.txt_apprestart);
			builder.setIconResource(android.R.drawable.ic_dialog_alert);
			builder.setCancelable(false);
			builder.setPositiveButton(AppUtil.resources.getString(R.string.alert_dlg_ok), (dialog, id) -> restartOnCommonError(dialog, id));

			ImmersiveDialog alert = builder;

			alert.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void restartOnCommonError(DialogInterface dialog, int id) {
		AppHelper.exitApp(getActivity());
	}

	/**
	 * Holds the scene weakly so it can be collected while the task runs; a vanished scene makes
	 * onPostExecute return early.
	 */
	public static class ResourceCountTask
	        extends AsyncTask<Void, Integer, Integer> {
		public final WeakReference<SplashScene> activityRef;

		public ResourceCountTask(SplashScene activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public Integer doInBackground(Void... params) {
			int totalCount = 0;

			AppHelper.adSlotB = new IndexedBitmapLoader();
			AppHelper.adSlotB.setFallbackResourceId(R.drawable.empty);
			// If the wall package fails to open, none of its images are counted.
			if (!AppHelper.adSlotB.open2("wall.pkg")) {
				totalCount = 0;
			} else {
				for (int n = 0; n< 4; n++) {
					for (int m = 0; m<2; m++) {
						for (int i = 0; i<18; i++) {
							// Names follow w, n, m, then a two-digit i, e.g. n=1, m=0, i=5 gives
							// w1005.png; 4×2×18 = 144 names are probed.
							String sceneId = String.format(Locale.US, "w%d%d%02d.png", n, m, i);
							if (AppHelper.adSlotB.getBitmap(sceneId) != null) {
								totalCount ++;
							}
						}
					}
				}

			}

			// The loop below reads exactly these 42 entries.
			final int[] otherIds = {11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 24, 25,
					26, 27, 28, 29, 31, 32, 33, 34, 35, 36, 37, 38, 39, 41, 42, 43, 44, 51, 52,
					53, 61, 62, 63, 64, 65, 66, 67, 68};

			AppHelper.adSlotA = new IndexedBitmapLoader();
			AppHelper.adSlotA.setFallbackResourceId(R.drawable.empty);
			if (AppHelper.adSlotA.open2("cards.pkg")) {
				for (int n = 0; n< 4; n++) {
					for (int m = 0; m< 17; m++) {
						// Set 0 has only the 00 variant, so cards give 17 + 3×34 = 119 names
						// before the hcs group.
						if(n > 0 ) {
							String sceneId = String.format(Locale.US, "hc%d01%02d.png", n, m);
							if (AppHelper.adSlotA.getBitmap(sceneId) != null) {
								totalCount ++;
							}
						}
						String sceneId = String.format(Locale.US, "hc%d00%02d.png", n, m);
						if (AppHelper.adSlotA.getBitmap(sceneId) != null) {
							totalCount ++;
						}
					}
				}

				for (int i = 0; i<42; i++) {
					int key = otherIds[i];
					String sceneId = String.format(Locale.US, "hcs%02d.png", key);
					if (AppHelper.adSlotA.getBitmap(sceneId) != null) {
						totalCount ++;
					}
				}
			}

			// At most 144 + 119 + 42 = 305 bitmaps can be found, matching the expected count, so
			// the check passes only when both packages open and every probed image loads.
			return totalCount;
		}

		@Override
		public void onPostExecute(Integer count) {
			SplashScene activity = activityRef.get();
			if (activity == null) {
				return;
			}

			// 불러온 리소스 개수가 기대값과 다르면 예외 발생
			final int expectedResourceCount = 305;
			// When the check fails, nextLoadStep is not reached, so loadStep stays below 2 and the
			// splash does not advance.
			Asserts.checkState(count.intValue() == expectedResourceCount);
			SplashScene.nextLoadStep(activity); // next step
		}
	}

	public static class StatusCheckTask
			extends AsyncTask<Void, Integer, ConfigXmlHandler> {
		public final WeakReference<SplashScene> activityRef;

		public StatusCheckTask(SplashScene activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public ConfigXmlHandler doInBackground(Void... params) {
			try {
				// Any exception is printed and yields null.
				return ServerApi.fetchConfig();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void onPostExecute(ConfigXmlHandler result) {
			SplashScene activity = activityRef.get();
			if (activity == null) {
				return;
			}

			if ((result != null) && (result.resultCode.equals("100"))) {
				AppHelper.savePreferences(activity.getActivity());
			}

			// Runs whether or not the config arrived, so a failed fetch still lets the splash
			// finish.
			SplashScene.nextLoadStep(activity);
		}
	}
}
