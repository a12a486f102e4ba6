/*
 * Draws a scene graph with OpenGL ES 1.0 inside a viewport fitted to the surface, and forwards
 * input and lifecycle calls to the current scene when it is a GameScene. onSurfaceChanged fills
 * viewport, which touch mapping and screenshot capture both read. Each frame draws the current
 * scene, then the GameView queue, the OverlayManager layer, the overlay scene, an optional
 * screenshot and the FPS HUD. The scenes and texture cache are touched under sceneLock, shared
 * through GameHost, because onDrawFrame runs on the render thread while the other entry points may
 * be called from other threads.
 */
package app.gfx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import animation.ActionManager;
import app.perf.Profiler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer
{
	/**
	 * True stretches the viewport over the whole surface; false keeps the design aspect ratio and
	 * centres a letterboxed viewport.
	 */
	public boolean        keepAspect;
	public int            surfaceWidth  = 0;
	public int            surfaceHeight = 0;
	public int            designWidth;
	public int            designHeight;
	public Rect2          viewport      = new Rect2( 0, 0, 0, 0 );
	public GLSurfaceView	surfaceView    = null;
	public SceneNode      currentScene  = null;
	public RelativeLayout rootLayout    = null;
	/**
	 * Run at the start of every frame while set, because onDrawFrame does not clear it.
	 */
	public Runnable        pendingAction = null;
	public SceneNode      overlayScene  = null;
	/**
	 * Area in design units to read back on the next drawn frame, cleared once it has been
	 * captured.
	 */
	public Rect2          pendingCapture = null;
	public boolean        swapRedBlue   = false;
	public boolean        showFps       = false;
	public long           lastFpsTime   = System.currentTimeMillis();
	public int            frameCount    = 0;
	public int            fps           = 0;
	public TextSprite     hud           = null;
	public final Object       sceneLock     = GameHost.getLock();

	public TextureCache textureCache = GameHost.getRenderer();

	public float getScaleX( )
	{
		return viewport.width / designWidth;
	}

	public float getScaleY( )
	{
		return viewport.height / designHeight;
	}

	public float getViewportHeight( )
	{
		return viewport.height;
	}

	public float getViewportWidth( )
	{
		return viewport.width;
	}

	public float getViewportX( )
	{
		return viewport.x;
	}

	public float getViewportY( )
	{
		return viewport.y;
	}

	public SceneRenderer( int screenWidth, int screenHeight )
	{
		this( screenWidth, screenHeight, true );
	}

	public SceneRenderer( int width, int height, boolean forceSquare )
	{
		designWidth = width;
		designHeight = height;
		keepAspect = forceSquare;
	}

	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		synchronized ( sceneLock ) {
			if ( currentScene instanceof GameScene ) {
				GameScene scene = (GameScene) currentScene;
				scene.handleActivityResult( requestCode, resultCode, data );
			}
		}
	}

	/**
	 * The scenes and HUD are disposed under the lock, then texture cache recycling is queued onto
	 * the render thread so GL objects are freed where the context is current. Without a surface
	 * view the cache is not recycled here; nulling surfaceView keeps a second call from queueing
	 * again.
	 */
	public void release( )
	{
		synchronized ( sceneLock ) {
			if ( currentScene != null ) {
				if ( currentScene instanceof GameScene ) {
					GameScene scene = (GameScene) currentScene;
					scene.draw2( );
				}
				currentScene.dispose( );
				currentScene = null;
			}

			if ( overlayScene != null ) {
				overlayScene.dispose( );
				overlayScene = null;
			}

			if ( hud != null ) {
				hud.dispose( );
				hud = null;
			}
		}

		if ( null != surfaceView ) {
			surfaceView.queueEvent(
					new Runnable() {
						@Override
						public void run( ) {
							synchronized ( sceneLock ) {
								if ( null != textureCache ) {
									textureCache.recycle( );
									textureCache = null;
								}
							}
						}
					} );

			surfaceView = null;
		}
	}

	/**
	 * Returns false when no GameScene is current. A busy OverlayManager takes the key and it
	 * counts as handled; otherwise a non-empty GameView queue takes it, and only then does the
	 * scene decide the result.
	 */
	public boolean onKeyEvent( int value, KeyEvent ev )
	{
		synchronized ( sceneLock ) {
			if ( !( currentScene instanceof GameScene ) ) return false;

			if ( OverlayManager.isIdle( ) ) {
				if ( !GameView.isQueueEmpty( ) ) {
					GameView.onKey( value, ev );
					return true;
				}

				GameScene scene = (GameScene) currentScene;
				return scene.handleKey( value, ev );
			}
			else {
				OverlayManager.onKeyDown( value, ev );
				return true;
			}
		}
	}

	public void onMessage( Message msg )
	{
		synchronized ( sceneLock ) {
			if ( currentScene instanceof GameScene ) {
				GameScene scene = (GameScene) currentScene;
				scene.handleMessage( msg );
			}
		}
	}

	public void onPause( )
	{
		synchronized ( sceneLock ) {
			if ( textureCache != null )textureCache.onStart( );

			if ( currentScene instanceof GameScene ) {
				GameScene scene = (GameScene) currentScene;
				scene.release( );
			}
		}
	}

	public void onResume( )
	{
		synchronized ( sceneLock ) {
			if ( textureCache != null ) textureCache.clear( );

			if ( currentScene != null ) {
				currentScene.onStart( );
				if ( currentScene instanceof GameScene ) {
					GameScene scene = (GameScene) currentScene;
					scene.load( );
				}
			}

			if ( overlayScene != null ) {
				overlayScene.onStart( );
			}

			if ( hud != null ) {
				hud.onStart( );
			}
		}
	}

	/**
	 * Casts without an instanceof check, so a non-null current scene must be a GameScene;
	 * deactivate has the same rule.
	 */
	public void activate( )
	{
		synchronized ( sceneLock ) {
			if ( null != currentScene ) {
				GameScene scene = (GameScene) currentScene;
				scene.onTouchEnd( );
			}
		}
	}

	public void deactivate( )
	{
		synchronized ( sceneLock ) {
			if ( null != currentScene ) {
				GameScene scene = (GameScene) currentScene;
				scene.onTrimMemory( );
			}
		}
	}

	/**
	 * Maps surface pixels to GameHost screen units with Y counted from the bottom: a viewport at
	 * (0, 420) sized 1080 square and a 540 by 540 screen turn a touch at (540, 960) into vx 540,
	 * vy 540, screenX 270 and screenY 540 - 270 = 270. Touches outside the viewport return false
	 * before the lock is taken, and a touch that arrives while OverlayManager is busy is consumed
	 * without being forwarded.
	 */
	public boolean onTouchEvent( MotionEvent event )
	{
		float vx = event.getX( ) - getViewportX( );
		float vy = event.getY( ) - getViewportY( );

		// Ignore touches outside viewport
		if ( vx < 0 || vy < 0 || vx >= getViewportWidth( ) || vy >= getViewportHeight( ) ) {
			return false; // Touch outside viewport
		}

		synchronized ( sceneLock ) {
			if ( !( currentScene instanceof GameScene ) ) return false;

			float screenX = vx * GameHost.getScreenWidth( ) / getViewportWidth( );
			float screenY = GameHost.getScreenHeight( ) - ( vy * GameHost.getScreenHeight( ) / getViewportHeight( ) );

			if ( OverlayManager.isIdle( ) ) {
				if ( GameView.isQueueEmpty( ) == false ) {
					GameView.onTouch2( screenX, screenY, event.getAction( ) );
					return true;
				}

				GameScene scene = (GameScene) currentScene;
				return scene.onTouch( screenX, screenY, event.getAction( ) );
			}
		}
		
		return true;
	}

	/**
	 * Skips the frame until both a texture cache and a scene exist. The screenshot is taken after
	 * every layer except the HUD, so it includes the overlays and leaves the FPS text out.
	 */
	@Override
	public void onDrawFrame( GL10 gl )
	{
		synchronized ( sceneLock ) {
			if ( textureCache == null || currentScene == null )
				return;

			textureCache.evictUnused( );
			if ( pendingAction != null ) {
				pendingAction.run( );
			}

			ActionManager.tick( );

			Profiler.beginFrame( );
			currentScene.onStop( );
			GLES10.glClear( GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT );
			GLES10.glMatrixMode( GLES10.GL_MODELVIEW );
			GLES10.glLoadIdentity( );
			currentScene.draw( );

			if ( GameView.isQueueEmpty( ) ) {
				GameView.release( );
			}
			else {
				GameView.onFocusLost( );
				GameView.drawFrame( );
			}

			if ( OverlayManager.isIdle( ) ) {
				OverlayManager.release( );
			}
			else {
				OverlayManager.drawOverlay( );
			}

			if ( overlayScene != null ) {
				overlayScene.onStop( );
				overlayScene.draw( );
			}

			if ( pendingCapture != null ) {
				// Converts design units to surface pixels, rounded to nearest: viewport origin (0,
				// 420), scale 2 and capture (10, 20, 100, 50) read x 20, y 460, width 200, height
				// 100.
				int x = (int) ( viewport.x + pendingCapture.x * getScaleX( ) + 0.5f );
				int y = (int) ( viewport.y + pendingCapture.y * getScaleY( ) + 0.5f );
				int w = (int) ( pendingCapture.width * getScaleX( ) + 0.5f );
				int h = (int) ( pendingCapture.height * getScaleY( ) + 0.5f );

				int imgSize = w * h;
				ByteBuffer buf = ByteBuffer.allocateDirect( imgSize * 4 );
				buf.order( ByteOrder.nativeOrder( ) );

				GLES10.glReadPixels( x, y, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buf );
				int pixels[] = new int[ imgSize ];
				// Read as native-order ints, so on a little-endian device the bytes R, G, B, A
				// become 0xAABBGGRR.
				buf.asIntBuffer( ).get( pixels );

				Bitmap bitmap;
				if ( swapRedBlue ) {
					// Swaps the lowest and third bytes into the 0xAARRGGBB order Bitmap expects:
					// 0xFF332211 becomes 0xFF112233.
					for ( int i = 0; i < imgSize; ++i ) {
						int p = pixels[ i ];
						//	@parm	val	#AARRGGBB
						int val = ( p & 0xFF00FF00 ) |
								  ( ( p & 0x000000FF ) << 16 ) |
								  ( ( p & 0x00FF0000 ) >> 16 );
						pixels[ i ] = val;
					}

					bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
					// A start offset of imgSize - w with stride -w fills rows from the last one
					// read upward, flipping GL's bottom-up rows; with w 200 and h 100 the top
					// bitmap row comes from pixels 19800 to 19999.
					bitmap.setPixels( pixels, imgSize - w, -w, 0, 0, w, h );
				}
				else {
					// Storing the unswapped ints leaves red and blue exchanged in the 565 pixels
					// and drops alpha; the loop below swaps the two colours back.
					bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.RGB_565 );
					bitmap.setPixels( pixels, imgSize - w, -w, 0, 0, w, h );
					short shorts[] = new short[ imgSize ];
					ShortBuffer sbuf = ShortBuffer.wrap( shorts );
					bitmap.copyPixelsToBuffer( sbuf );
					// Exchanges the 5-bit fields at bits 0-4 and 11-15 and keeps green in place:
					// 0xF800 becomes 0x001F.
					for ( int i = 0; i < imgSize; ++i ) {
						short val = shorts[ i ];
						// @param	val	#RRRRRGGGGGGBBBBB
						val = (short) ( ( ( val & 0x0000001F ) << 11 ) |// B << to R
										( ( val & 0x00007E0 ) ) |		// Green
										( ( val & 0x0000F800 ) >> 11 ) );// R >> to B
						shorts[ i ] = val;
					}

					// copyPixelsToBuffer advanced the buffer position, so it is rewound before
					// copyPixelsFromBuffer reads from it.
					sbuf.rewind( );
					bitmap.copyPixelsFromBuffer( sbuf );
				}

				if ( currentScene instanceof GameScene ) {
					GameScene scene = (GameScene) currentScene;
					scene.onScreenshot( bitmap );
				}

				pendingCapture = null;
			}

			// The text updates once per window of at least 1000 ms with that window's frame count,
			// so 58 frames in 1003 ms shows 58; the HUD itself is drawn every frame.
			if ( showFps ) {
				long now = System.currentTimeMillis( );
				if ( ( now - lastFpsTime ) >= 1000 ) {
					lastFpsTime = now;
					fps = frameCount;
					frameCount = 0;
					if ( hud != null ) {
						hud.setText( String.format( 	Locale.US, "FPS:%d\nObj:%d\nAct:%d",
								fps, currentScene.countNodes( ),
								ActionManager.runningCount( ) ) );
					}
				}

				if ( hud != null ) {
					hud.onStop( );
					hud.draw( );
				}

				++frameCount;
			}
		}
	}

	/**
	 * With keepAspect false and a 540 by 960 design, a 1080 by 2400 surface gets height 1080 * 960
	 * / 540 = 1920 and y offset 240. A 2400 by 1080 surface would need height 4266, so integer
	 * arithmetic gives width 1080 * 540 / 960 = 607 and x offset 896.5.
	 */
	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height )
	{
		surfaceWidth = width;
		surfaceHeight = height;

		if ( keepAspect ) {
			viewport.width = width;
			viewport.height = height;
		}
		else {
			viewport.height = width * designHeight / designWidth;
			if ( viewport.height <= height ) {
				viewport.width = width;
			}
			else {
				viewport.width = height * designWidth / designHeight;
				viewport.height = height;
			}
		}

		viewport.x = ( width - viewport.width ) / 2f;
		viewport.y = ( height - viewport.height ) / 2f;

		GLES10.glViewport( (int) viewport.x, (int) viewport.y, (int) viewport.width, (int) viewport.height );

		GLES10.glMatrixMode( GLES10.GL_PROJECTION );
		GLES10.glLoadIdentity( );
		GLES10.glOrthof( 0, designWidth, 0, designHeight, -1, 1 );

		// Places rootLayout over the viewport; any existing params must be FrameLayout params. The
		// change is posted to the main looper because views must be changed on the UI thread, not
		// on the render thread that runs this callback.
		if ( rootLayout != null ) {
			final FrameLayout.LayoutParams params;
			Object ret = rootLayout.getLayoutParams( );
			if ( ret != null ) {
				params = (FrameLayout.LayoutParams) ret;
				params.width = (int) viewport.width;
				params.height = (int) viewport.height;
				params.gravity = Gravity.TOP | Gravity.LEFT;
			}
			else {
				params = new FrameLayout.LayoutParams( (int) viewport.width, (int) viewport.height, Gravity.TOP | Gravity.LEFT );
			}

			params.leftMargin = (int) viewport.x;
			params.topMargin = (int) viewport.y;

			final Handler handler = new Handler( Looper.getMainLooper( ) );
			handler.post(
					new Runnable( ) {
						public void run( ) {
							rootLayout.setLayoutParams( params );
						}
					} );
		}
	}

	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		GLES10.glEnable( GLES10.GL_TEXTURE_2D );
		GLES10.glShadeModel( GLES10.GL_SMOOTH );
		GLES10.glClearColor( 0, 0, 0, 1 );

		GLES10.glEnable( GLES10.GL_DEPTH_TEST );
		GLES10.glDepthFunc( GLES10.GL_LEQUAL );
		GLES10.glClearDepthf( 1.0f );
		GLES10.glHint( GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST );
	}

	/**
	 * A null scene is ignored. The old scene, which must be a GameScene, gets onHide, draw2 and
	 * dispose before the new one gets update and onEnter, all under the lock so no frame sees a
	 * half-switched scene.
	 */
	public void setScene( GameScene scene )
	{
		if ( scene == null ) return;

		synchronized ( sceneLock ) {
			if ( currentScene != null ) {
				GameScene gameScene = (GameScene) currentScene;
				gameScene.onHide( );
				gameScene.draw2( );
				gameScene.dispose( );
			}

			currentScene = scene;
			scene.update( );

			GameScene gameScene = (GameScene) currentScene;
			gameScene.onEnter( );
		}
	}

	/**
	 * Set the GLSurfaceView that belongs to this renderer.
	 * 
	 * @param surfaceView
	 */
	public void setSurfaceView(final GLSurfaceView surfaceView )
	{
		this.surfaceView = surfaceView;
	}

	/**
	 * @param rootLayout the rootLayout to set
	 */
	public void setRootLayout(final RelativeLayout rootLayout )
	{
		this.rootLayout = rootLayout;
	}
}
