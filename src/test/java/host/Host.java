// The device's part of the host: starts Mj16App under Robolectric on the GL2 path (with
// ShadowGl2ActivityManager), drives its
// frames in real time, feeds it taps, keys and dialog input, and tells what the screen shows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.core.IndexedBitmapLoader;
import app.core.TextureAtlas;
import app.gfx.Button2;
import app.gfx.GameHost;
import app.gfx.SceneNode;
import app.gfx.TextSprite;
import app.gfx.TexturedSprite;
import app.lobby.BaseScene;
import app.lobby.GameActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.ralvenex.itw.itwmj16.Mj16App;

public class Host {
    public static final int WIDTH = 960, HEIGHT = 640;

    public ActivityController<Mj16App> controller;
    public Mj16App activity;
    final GL10 gl = Gl10StandIn.create();
    GLSurfaceView.Renderer renderer;
    long lastFrame;
    final Map<Integer, String> imageNames = new HashMap<>();
    /** The scenes shown so far, in order. */
    public final List<Class<?>> scenes = new ArrayList<>();

    /** Starts the program as the phone does, on the GL2 path, and draws its first frame. */
    public Host start() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        String api = System.getProperty("apiUrl");
        if (api != null) // the settings of an installed app (already migrated) pointed at the stand-in server
            context.getSharedPreferences("Avector.iTWMJ", Context.MODE_PRIVATE).edit().putBoolean("RecordImmigrant", true)
                    .putString("EnumURL1", api).putString("EnumURL2", api).putString("WebURL", api).commit();
        // the phone plays any sound or music file (a minute long), as MediaPlayer.create needs
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        String gamePort = System.getProperty("gamePort");
        try { // the stand-in game server, beside the app (its tables are played by the app's engine on the main looper)
            if (gamePort != null) gameserver.GameServer.start(Integer.parseInt(gamePort));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        controller = Robolectric.buildActivity(Mj16App.class).setup();
        activity = controller.get();
        renderer = GameHost.getEngine();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
        lastFrame = System.currentTimeMillis();
        frames(50);
        return this;
    }

    /** Runs the main looper and draws frames in real time for ms milliseconds. */
    public void frames(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - lastFrame)));
            lastFrame = now;
            answerSignIn();
            renderer.onDrawFrame(gl);
            BaseScene scene = scene();
            if (scene != null && (scenes.isEmpty() || scenes.get(scenes.size() - 1) != scene.getClass())) scenes.add(scene.getClass());
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The stand-in Google sign-in screen answers as the phone's does: OK, its task tells whether a test chose an account. */
    void answerSignIn() {
        List<ShadowActivity.IntentForResult> started = started("startedActivitiesForResults");
        for (ShadowActivity.IntentForResult r : new ArrayList<>(started))
            if (GoogleSignInClient.ACTION_SIGN_IN.equals(r.intent.getAction()) && started.remove(r))
                shadowOf(activity).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
    }

    /** A list of the activities started so far (Robolectric's), read without taking from it. */
    <T> List<T> started(String list) {
        return ReflectionHelpers.getField(Shadow.extract(ReflectionHelpers.getField(activity, "mInstrumentation")), list);
    }

    /** Waits, drawing frames, until the current scene is of the given class (or the time is up). */
    public boolean waitFor(Class<?> scene, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (scene.isInstance(scene())) return true;
            frames(50);
        }
        return scene.isInstance(scene());
    }

    public BaseScene scene() {
        return GameActivity.getInstance() == null ? null : GameActivity.getInstance().currentScene;
    }

    /** A tap at x, y of the 960x640 design space (origin at the bottom left, as the scenes place things). */
    public void tap(float x, float y) {
        float sx = x * WIDTH / 960f, sy = (640f - y) * HEIGHT / 640f;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
        frames(60);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, sx, sy, 0));
        frames(100);
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(100);
    }

    /** The text of the last toast shown, or null. */
    public String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        TextView v = t == null || t.getView() == null ? null : t.getView().findViewById(com.ralvenex.itw.itwmj16.R.id.message);
        return v == null ? null : v.getText().toString();
    }

    /** The URL that the shown web view (the open dialog's, else the scene's) last loaded, or null. */
    public String webUrl() {
        String url = dialog() == null ? null : webUrl(dialog().getWindow().getDecorView());
        return url != null ? url : webUrl(activity.getWindow().getDecorView());
    }

    static String webUrl(View root) {
        for (View v : views(root))
            if (v instanceof android.webkit.WebView w && w.isShown()) return shadowOf(w).getLastLoadedUrl();
        return null;
    }

    String lastToast;
    ShadowActivity.PermissionsRequest lastAsked;
    final java.util.Set<Intent> shownIntents = new java.util.HashSet<>();

    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** Types text into the open dialog's first empty field, or its first field. */
    public void type(String text) {
        List<View> views = views(dialog().getWindow().getDecorView());
        EditText target = null;
        for (View v : views)
            if (v instanceof EditText && v.isShown() && (target == null || ((EditText) target).length() > 0 && ((EditText) v).length() == 0))
                target = (EditText) v;
        target.setText(text);
        frames(50);
    }

    /** Presses the open dialog's button named by its id (positive, negative, neutral) or its text. */
    public void press(String name) {
        for (View v : views(dialog().getWindow().getDecorView())) {
            if (v instanceof Button && v.isShown() && (name.equalsIgnoreCase(idName(v)) || name.equalsIgnoreCase(((Button) v).getText().toString()))) {
                v.performClick();
                frames(100);
                return;
            }
        }
        throw new IllegalArgumentException("no button " + name);
    }

    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++)
            if (all.get(i) instanceof ViewGroup group)
                for (int j = 0; j < group.getChildCount(); j++) all.add(group.getChildAt(j));
        return all;
    }

    static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The visible text sprites' strings, in the order they are drawn. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(scene(), null, texts);
        return texts;
    }

    /** The visible buttons' image names. */
    public List<String> buttons() {
        List<String> buttons = new ArrayList<>();
        collect(scene(), buttons, null);
        return buttons;
    }

    void collect(SceneNode node, List<String> buttons, List<String> texts) {
        if (node == null || !node.isVisible()) return;
        if (node instanceof Button2 button) {
            if (buttons != null) buttons.add(imageName(button.normalSprite));
            return;
        }
        if (node instanceof TextSprite text && texts != null) texts.add(text.getPlainText());
        for (Object child : new ArrayList<>(node.children)) collect((SceneNode) child, buttons, texts);
    }

    /** Where a node's centre is on the 960x640 design space. */
    static String at(SceneNode node) {
        float[] p = new float[4], out = new float[4];
        p[0] = node.getWidth() / 2;
        p[1] = node.getHeight() / 2;
        p[3] = 1;
        android.opengl.Matrix.multiplyMV(out, 0, node.getWorldTransform(), 0, p, 0);
        return String.format(Locale.US, "(%d,%d)", Math.round(out[0]), Math.round(out[1]));
    }

    /** What the screen shows: the scene, its texts, buttons and sprites, and any open dialog. */
    public String screen() {
        StringBuilder s = new StringBuilder();
        BaseScene scene = scene();
        s.append("scene: ").append(scene == null ? "none" : scene.getClass().getName()).append('\n');
        describe(scene, s);
        s.append(overlays());
        Dialog dialog = dialog();
        if (dialog != null) {
            s.append("dialog:");
            for (View v : views(dialog.getWindow().getDecorView())) {
                if (v.isShown() && v instanceof android.widget.SeekBar slider) s.append(" slider[").append(slider.getProgress()).append(']');
                if (!v.isShown() || !(v instanceof TextView tv) || tv.getText().length() == 0 && !(v instanceof EditText)) continue;
                String kind = v instanceof Button ? "button" : v instanceof EditText ? "field" : "text";
                s.append(' ').append(kind).append("[").append(tv.getText().toString().replace('\n', ' ')).append(']');
            }
            s.append('\n');
        }
        String toast = toast(), web = dialog == null ? null : webUrl(dialog.getWindow().getDecorView());
        if (toast != null && !toast.equals(lastToast)) s.append("toast: ").append(toast).append('\n');
        lastToast = toast;
        if (web != null) s.append("dialog web: ").append(web).append('\n');
        for (Intent started : this.<Intent>started("startedActivities")) // an outside screen: browser, store, mail
            if (shownIntents.add(started) && !android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                if (Intent.ACTION_CHOOSER.equals(started.getAction())) started = started.getParcelableExtra(Intent.EXTRA_INTENT);
                s.append("started: ").append(started.getAction()).append(started.getData() == null ? "" : " " + started.getData())
                        .append(started.hasExtra(Intent.EXTRA_SUBJECT) ? " subject[" + started.getStringExtra(Intent.EXTRA_SUBJECT) + "]" : "").append('\n');
            }
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null && asked != lastAsked) s.append("permission: ").append(String.join(" ", asked.requestedPermissions)).append('\n');
        lastAsked = asked;
        return s.toString();
    }

    /** The Android views over the scene: the open menu's items (tap their positions) and the shown web page's text and links. */
    public String overlays() {
        StringBuilder s = new StringBuilder();
        for (View v : views(activity.getWindow().getDecorView())) {
            if (!v.isShown()) continue;
            if (v.getParent() instanceof android.widget.GridLayout && v instanceof ViewGroup cell && cell.getChildAt(1) instanceof TextView label) {
                int[] p = new int[2];
                v.getLocationOnScreen(p);
                s.append(String.format(Locale.US, "  menu \"%s\" (%d,%d)%n", label.getText(), (p[0] + v.getWidth() / 2) * 960 / WIDTH, 640 - (p[1] + v.getHeight() / 2) * 640 / HEIGHT));
            } else if (v instanceof TextView tv && tv.length() > 0 && inList(v)) { // a row of a list (the lobby's tables)
                int[] p = new int[2];
                v.getLocationOnScreen(p);
                s.append(String.format(Locale.US, "  list %s \"%s\" (%d,%d)%n", v instanceof Button ? "button" : "text", tv.getText(), (p[0] + v.getWidth() / 2) * 960 / WIDTH, 640 - (p[1] + v.getHeight() / 2) * 640 / HEIGHT));
            } else if (v instanceof com.google.android.gms.ads.AdView) { // a banner ad
                int[] p = new int[2];
                v.getLocationOnScreen(p);
                s.append(String.format(Locale.US, "  banner (%d,%d)%n", (p[0] + v.getWidth() / 2) * 960 / WIDTH, 640 - (p[1] + v.getHeight() / 2) * 640 / HEIGHT));
            } else if (v instanceof android.webkit.WebView web) {
                org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
                if (page == null) {
                    s.append("  web ").append(shadowOf(web).getLastLoadedUrl()).append('\n');
                    continue;
                }
                s.append("  web \"").append(page.data.replaceAll("(?s)<(style|title)>.*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('"');
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(page.data);
                while (m.find()) s.append(" link[").append(m.group(1)).append(']');
                s.append('\n');
            }
        }
        return s.toString();
    }

    static boolean inList(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) if (p instanceof android.widget.ListView) return true;
        return false;
    }

    /** Picks the item of that text in the open dialog's drop-down list (Spinner), or moves its slider to that value. */
    public void choose(String item) {
        for (View v : views(dialog().getWindow().getDecorView()))
            if (v.isShown() && v instanceof android.widget.SeekBar slider) slider.setProgress(Integer.parseInt(item));
            else if (v.isShown() && v instanceof android.widget.Spinner list)
                for (int i = 0; i < list.getCount(); i++)
                    if (item.equals(String.valueOf(list.getItemAtPosition(i)))) list.setSelection(i);
        frames(50);
    }

    /** Follows a link of the shown web page, as a tap on it does: the client's callbacks run in the phone's order. */
    public void link(String url) {
        for (View v : views(activity.getWindow().getDecorView()))
            if (v.isShown() && v instanceof android.webkit.WebView web && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                web.loadUrl(url); // Robolectric's web view fires no page events: the phone's follow
                shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        frames(100);
    }

    void describe(SceneNode node, StringBuilder s) {
        if (node == null || !node.isVisible()) return;
        if (node instanceof Button2 button) {
            s.append("  button ").append(imageName(button.normalSprite)).append(' ').append(at(node)).append('\n');
            for (Object child : new ArrayList<>(node.children)) if (child instanceof TextSprite) describe((SceneNode) child, s); // its label (a price)
            return;
        }
        if (node instanceof TextSprite text) {
            if (!text.getPlainText().isEmpty())
                s.append("  text \"").append(text.getPlainText().replace('\n', ' ')).append("\" ").append(at(node)).append('\n');
        } else if (node instanceof TexturedSprite sprite && sprite.mImage != null) {
            s.append("  sprite ").append(imageName(sprite)).append(' ').append(at(node)).append('\n');
        }
        for (Object child : new ArrayList<>(node.children)) describe((SceneNode) child, s);
    }

    /** An image's name, found by its pixels among the images that the assets and raw resources hold. */
    public String imageName(TexturedSprite sprite) {
        if (sprite == null || sprite.mImage == null || sprite.mImage.isRecycled()) return "none";
        if (imageNames.isEmpty()) indexImages();
        String name = imageNames.get(hash(sprite.mImage, sprite.bounds2));
        return name != null ? name : "image" + sprite.mImage.getWidth() + "x" + sprite.mImage.getHeight();
    }

    static int hash(Bitmap bitmap, Rect r) {
        Rect b = r == null || r.isEmpty() ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : r;
        int[] pixels = new int[b.width() * b.height()];
        bitmap.getPixels(pixels, 0, b.width(), b.left, b.top, b.width(), b.height());
        return 31 * Arrays.hashCode(pixels) + b.width();
    }

    void indexImages() {
        try {
            index("", activity.getAssets().list(""));
            for (String[] atlas : new String[][] {{"common.xml", "common.png"}, {"welcome.xml", "welcome.png"}}) {
                TextureAtlas a = new TextureAtlas();
                if (a.load(atlas[0], atlas[1])) indexAtlas(a);
            }
            for (Class<?> type : com.ralvenex.itw.itwmj16.R.class.getClasses())
                if (type.getSimpleName().matches("raw|drawable|mipmap"))
                    for (java.lang.reflect.Field f : type.getFields()) {
                        Bitmap b = BitmapFactory.decodeStream(activity.getResources().openRawResource(f.getInt(null)));
                        if (b != null) imageNames.putIfAbsent(hash(b, null), f.getName());
                    }
            TextureAtlas buttons = new TextureAtlas();
            if (buttons.load(com.ralvenex.itw.itwmj16.R.raw.buttonxml, com.ralvenex.itw.itwmj16.R.raw.buttonbmp)) indexAtlas(buttons);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void indexAtlas(TextureAtlas atlas) {
        for (Object name : atlas.regions.keySet())
            imageNames.putIfAbsent(hash(atlas.bitmap, (Rect) atlas.regions.get(name)), (String) name);
    }

    void index(String dir, String[] names) throws Exception {
        for (String name : names) {
            String path = dir.isEmpty() ? name : dir + "/" + name;
            String[] inner = activity.getAssets().list(path);
            if (inner != null && inner.length > 0) {
                index(path, inner);
            } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
                try (InputStream in = activity.getAssets().open(path)) {
                    Bitmap b = BitmapFactory.decodeStream(in);
                    if (b != null) imageNames.putIfAbsent(hash(b, null), name);
                }
            } else if (name.endsWith(".pkg")) {
                IndexedBitmapLoader pkg = new IndexedBitmapLoader();
                if (pkg.open2(path))
                    for (Object entry : pkg.entries.keySet()) {
                        Bitmap b = pkg.loadBitmap((String) entry);
                        if (b != null) imageNames.putIfAbsent(hash(b, null), name + ":" + entry);
                    }
            }
        }
    }
}
