package app.gfx;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.debug.BitmapCache;

import java.util.Locale;

public class ColorSprite extends TexturedSprite {

	public int mRed = 0x00000000;

	public int mGreen = 0x00000000;

	public int mBlue = 0x00000000;



	/**

	 Constructs a colorSprite object filled with a single color.

	 @param minWidth Width of the sprite.

	 @param minHeight Height of the sprite.

	 @param color ARGB color of the sprite.

	 */

	public ColorSprite( float minWidth, float minHeight, int color ) {

		// A 1x1 bitmap holds the color. setSize then stretches it to minWidth x minHeight, because
		// fillScreen defaults to true.
		Bitmap image = Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_4444 );

		Canvas canvas = new Canvas( image );
		canvas.drawColor( color );

		setBitmapAutoBounds( image );
		setSize( minWidth, minHeight );

		// The sprite owns this bitmap, so it is recycled on dispose or when the image is replaced.
		setOwnsBitmap( true );

		BitmapCache.putLabel( image, String.format( "KSpriteColor( %f, %f, 0x%08X )",
			minWidth, minHeight, color ) );
	}



	@Override

	public String getDebugLabel() {

		return String.format( Locale.US, "KSpriteColor >> Size:%.0fx%.0f, Child:%d, Tag:%d, Visible:%s, %s",

			getWidth(), getHeight(), countNodes(), getKeyInt(), isVisible() ? "Yes" : "No", "[Color]" );
	}

}
