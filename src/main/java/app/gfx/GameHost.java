/*
 * Holds the graphics layer's process-wide static state: the host activity and context, the screen
 * size, a main-looper handler, and the renderer and engine pair. init must run before anything
 * else; it chooses the renderer and engine by GLES support, builds a focusable RelativeLayout as
 * the engine's root layout, then hands the engine to the renderer. The lifecycle and input
 * callbacks forward to the engine only once init has set it, and before that do nothing or return
 * false.
 */
package app.gfx;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

@SuppressWarnings("unused")
public abstract class GameHost {

	/**
	 * Shared monitor; OverlayManager takes it through getLock to guard its pending list.
	 */
	public static final Object lock = new Object();

	public static Activity activity = null;

	public static Context context = null;

	public static int screenWidth = 0;

	public static int screenHeight = 0;

	public static ViewGroup rootView = null;

	public static TextureCache renderer = null;

	public static SceneRenderer engine = null;

	public static RelativeLayout layout = null;

	public static Handler handler = null;

	/**
	 * Set only through setScale; init leaves it at its default of 0.
	 */
	public static float scale;


	static public Activity getActivity() { return activity; }


	static public int getScreenWidth() {
		return screenWidth;
	}


	static public int getScreenHeight() {
		return screenHeight;
	}


	static public void init( Activity cmd, int sw, int sh ) {

		activity = cmd;

		context = cmd;

		// Bound to the main looper, so posted work runs on the UI thread whichever thread calls
		// init.
		handler = new Handler( Looper.getMainLooper() );

		screenWidth = sw;

		screenHeight = sh;


		ActivityManager activityManager = (ActivityManager) context.getSystemService( Activity.ACTIVITY_SERVICE );

		// reqGlEsVersion keeps the major version in the upper 16 bits, so 0x00020000 means OpenGL
		// ES 2.0; 2.0 or higher selects TexturedDrawer with SceneRenderer2, while a lower version
		// or a null ActivityManager falls back to the base TextureCache with SceneRenderer.
		if ( ( activityManager != null ) && ( activityManager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x00020000 ) ) {

			renderer = new TexturedDrawer();

			engine = new SceneRenderer2( screenWidth, screenHeight );

		} else {

			renderer = new TextureCache();

			engine = new SceneRenderer( screenWidth, screenHeight );
		}


		renderer.setStartTime( System.nanoTime() );



		layout = new RelativeLayout( context );

		layout.setFocusableInTouchMode( true );

		engine.setRootLayout( layout );


		renderer.setViewport( engine );
	}


	static public void attachSurface( GLSurfaceView surface ) {

		engine.setSurfaceView( surface );

	}


	static public void setRootView( ViewGroup rootLayout ) {

		rootView = rootLayout;

	}


	static public int getRendererCount() {

		// Reads renderer without a null check, so init must have run first.
		return renderer.getUnitCount();

	}


	static public void setScale( float sc ) { scale = sc; }


	static public void setScene( GameScene scene ) {

		engine.setScene( scene );

	}


	static public TextureCache getRenderer() {

		return renderer;

	}


	static public SceneRenderer getEngine() {

		return engine;

	}


	static public ViewGroup getRootView() {

		return rootView;

	}


	static public RelativeLayout getLayout() {

		return layout;

	}


	static public Object getLock() {

		return lock;

	}



	static public void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {

		if ( engine != null ) {

			engine.onActivityResult( requestCode, resultCode, data );

		}

	}


	static public void onPause() {

		if ( engine != null ) {

			engine.release();

		}

	}


	static public boolean onKeyDown( final int keyCode, final KeyEvent keyEvent ) {

		if ( engine != null ) {

			return engine.onKeyEvent( keyCode, keyEvent );

		}


		return false;

	}


	static public void handleMessage( final Message msg ) {

		if ( engine != null ) {

			engine.onMessage( msg );

		}

	}


	static public void onResume() {

		if ( engine != null ) {

			engine.onPause();

		}

	}


	static public void onStart() {

		if ( engine != null ) {

			engine.onResume();

		}

	}


	static public void onStop() {

		if ( engine != null ) {

			engine.activate();

		}

	}


	static public void onDestroy() {

		if ( engine != null ) {

			engine.deactivate();

		}

	}


	static public boolean onTouchEvent( final MotionEvent motionEvent ) {

		if ( engine != null ) {

			return engine.onTouchEvent( motionEvent );

		}


		return false;

	}



}
