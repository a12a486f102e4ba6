/*
 * Draws a lazily built translucent full-screen ColorSprite and passes each entry of a shared
 * pending list to Checks.verify; isIdle reads that list under the GameHost lock, and release
 * disposes the sprite so the next drawOverlay rebuilds it.
 */
package app.gfx;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import util.Checks;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class OverlayManager extends SceneNode {

	static public LinkedList pending = new LinkedList<>();

	static public Handler handler = new Handler( Looper.getMainLooper() );

	static public ColorSprite overlay = null;

	public final static Object lock = GameHost.getLock();

	static public boolean isIdle() {

		synchronized( lock ) {

			return pending.isEmpty();

		}

	}


	static public void release() {

		if ( overlay == null ) {

			return;

		}


		overlay.dispose();

		overlay = null;

	}


	static public void drawOverlay() {

		if ( overlay == null ) {

			overlay = new ColorSprite( GameHost.getScreenWidth(), GameHost.getScreenHeight(), 0x7F000000 );

		}


		// onStop uploads the texture while the sprite's state is 1, which a new sprite starts in,
		// so it must run before draw.
		overlay.onStop();

		overlay.draw();


		Iterator iterator = pending.iterator();

		while ( iterator.hasNext() ) {

			Checks.verify( iterator.next() );

		}

	}


	static public void onKeyDown( int keyCode, KeyEvent event ) {

		Checks.verify( pending.getFirst() );

	}

}
