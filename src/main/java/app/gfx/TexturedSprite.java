package app.gfx;

import android.graphics.Bitmap;
import android.graphics.Rect;

import app.debug.BitmapCache;

import java.nio.FloatBuffer;
import java.util.Locale;

/**
 * mState is 0 with no texture, 1 while a texture load is pending, and 2 once the texture is loaded
 * and drawable.
 */
@SuppressWarnings("unused")
public class TexturedSprite extends SceneNode {

	/**

	 Flag for whether the image will be filled to the whole spriteGroup bounds not maintaining aspect ratio.

	 */

	public boolean fillScreen = true;

	/**

	 Flag for whether the sprite is resized to the image size when a bitmap is set.

	 */

	public boolean autoSize2 = false;

	/**

	 Flag for whether the image is recycled when the spriteGroup object is disposed or its image is replaced.

	 */

	public boolean ownsBitmap = false;

	/**

	 Bitmap object set in this spriteGroup.

	 */

	public Bitmap mImage = null;

	/**

	 Bounds of the image.

	 */

	public Rect bounds2 = new Rect();

	/**

	 Loading state of the image.

	 */

	public int mState = 0;

	/**

	 Texture generated in OpenGL ES.

	 */

	public TextureCache.Texture mHandle = null;

	/**

	 Texture coordinates of the image.

	 */

	public FloatBuffer mTextureCoords = null;

	/**

	 Vertex coordinates of the image.

	 */

	public FloatBuffer mVertexCoords = null;


	/**

	 Constructor without an image.

	 */

	public TexturedSprite() {

		// With a null image only the empty bounds are applied, and the state stays 0.
		this( null, new Rect( 0, 0, 0, 0 ) );

	}


	/**

	 Constructor with parameterized image.

	 @param image Image to be set as a bitmap.

	 */

	public TexturedSprite( Bitmap image ) {

		// image must not be null, because its size is read here.
		this( image, new Rect( 0, 0, image.getWidth(), image.getHeight() ) );

	}


	/**

	 Constructor with parameterized image and bounds.

	 @param image Image to be set as a bitmap.

	 @param aBounds Bounds of the image.

	 */

	public TexturedSprite( Bitmap image, Rect aBounds ) {

		setBitmap( image, aBounds );

	}


	@Override
	public void setSize( float w, float h ) {
		super.setSize( w, h );
		// The vertex quad depends on the size, so it is rebuilt on every resize.
		updateVertexCoords();

	}


	/**
	 Gets the bitmap object.
	 @return Bitmap object.
	 */
	public Bitmap getBitmap() {
		return mImage;
	}


	public Rect getBounds2() { return bounds2; }


	/**

	 Draws the spriteGroite details.

	 */

	@Override

	public void drawSelf() {

		if ( mImage == null ) {

			return;

		}


		if ( ( mHandle == null ) || ( mHandle.textureId == 0 ) ) {

			return;

		}


		if ( mState == 2 ) {

			GameHost.getRenderer().drawTexture( mHandle.textureId, mTextureCoords, mVertexCoords, clip, alphaFraction, combinedColorMatrix );

		}

	}



	/**

	 Sets the image and bounds.

	 @param image Image to be set as a bitmap.

	 @param aBounds Bounds of the image.

	 */

	public void setBitmap( Bitmap image, Rect aBounds ) {

		applyBitmap( image, aBounds );

		// After a new bitmap is set, the sprite is resized to the bounds.
		setSize( bounds2.width(), bounds2.height() );

	}




	/**

	 Recycles the image.

	 */

	public void recycleBitmap() {

		if ( mImage != null ) {

			// The GPU texture is unloaded only if it was loaded. The bitmap is recycled here
			// whether or not ownsBitmap is set.
			if ( mState == 2 ) {

				unloadTexture( mImage );

				mState = 0;

			}


			mImage.recycle();

			mImage = null;

		}

	}



	/**

	 States whether the spriteGroite can be touched.

	 @return True if it can be touched, false otherwise.

	 */

	@Override

	public boolean isTouchable() {

		// A sprite whose texture is still pending is not touchable.
		return ( mImage == null ) || ( GameHost.getRenderer() == null ) || ( mState == 2 );

	}



	/**

	 Unloads texture for the image.



	 @param image Image to be used.

	 */

	public void unloadTexture( Bitmap image ) {

		TextureCache renderer = GameHost.getRenderer();

		if ( renderer != null ) {
			// Recycling is scheduled on the renderer, not done immediately. With no renderer,
			// nothing happens.
			renderer.scheduleRecycle( image );
		}

	}


	/**

	 Sets whether the image is recycled by this spriteGroite object.

	 @param bo True if this object owns the image.

	 */

	public void setOwnsBitmap( boolean bo ) {

		ownsBitmap = bo;

	}



	/**

	 Flags set by the game for its wall tiles and pointer. Touches reach only buttons, and the colour
	 matrices apply whether or not colorFilterEnabled is set, so the engine reads neither.

	 */

	public boolean interactive = true;

	public boolean colorFilterEnabled = false;

	public void setInteractive( boolean bo ) { interactive = bo; }

	public void setColorFilterEnabled( boolean bo ) { colorFilterEnabled = bo; }



	public void setBitmapAutoBounds( Bitmap image ) {

		applyBitmap( image, image != null ? new Rect( 0, 0, image.getWidth(), image.getHeight() ) : null );

	}



	public void applyBitmap( Bitmap image, Rect bounds ) {

		if ( image != null ) {

			// The old texture is unloaded before the image is replaced. The old bitmap is recycled
			// only when this sprite owns it.
			if ( mState == 2 ) {

				unloadTexture( mImage );

			}



			if ( ownsBitmap ) {

				if ( mImage != null ) {

					mImage.recycle();

					mImage = null;

				}

			}


			mImage = image;

			// A new image is marked pending, so its texture is loaded on the next onStop.
			mState = 1;



			if ( autoSize2 ) { setSize( image.getWidth(), mImage.getHeight() ); }

		} else if ( mImage != null ) {

			// A null image keeps the current image and only logs it.
			BitmapCache.logDebug( String.format( Locale.US, "Set null image to %s( %s )",

				getClass().getSimpleName(), getDebugLabel() ) );

		}



		// Bounds are applied even when the image is null, and the texture coordinates are rebuilt.
		if ( bounds != null ) { setBounds( bounds.left, bounds.top, bounds.right, bounds.bottom ); }

	}



	public void setBounds( int left, int top, int right, int bottom ) {

		bounds2.set( left, top, right, bottom );

		updateTexCoords();

	}


	public void setSizeFromRect( Rect boundingBox ) {

		setSize( boundingBox.width(), boundingBox.height() );

	}


	/**

	 Sets the flag for whether the image will be filled to the whole spriteGroite bounds without maintaining the aspect ratio.

	 @param bFill State of being filled.

	 */

	public void setFillScreen( boolean bFill ) {

		fillScreen = bFill;



		updateVertexCoords();

	}



	/**

	 Updates texture coordinates of the image.

	 */

	public void updateTexCoords() {

		TextureCache renderer = GameHost.getRenderer();

		if ( renderer != null ) {

			// The coordinates use the current handle, which may be null before loading. onStop
			// rebuilds them after loading.
			mTextureCoords = renderer.createTexCoordBuffer( bounds2, mHandle );

		}

	}



	/**

	 Disposes spriteGroite object and bitmaps.

	 */

	@Override

	public void dispose() {

		// The texture is unloaded while mImage is still set, before the bitmap may be recycled.
		if ( mState == 2 ) {

			unloadTexture( mImage );

			mState = 0;

		}


		if ( ownsBitmap ) {

			if ( mImage != null ) {

				mImage.recycle();

				mImage = null;

			}

		}


		mState = 0;
		super.dispose();
	}



	/**

	 Updates vertex coordinates of the image.

	 */

	public void updateVertexCoords() {

		TextureCache renderer = GameHost.getRenderer();

		if ( renderer != null ) {

			if ( fillScreen ) {

				mVertexCoords = renderer.createQuadBuffer( 0, 0, getWidth(), getHeight() );

			} else {

				// The quad keeps the bounds size and is placed by the anchor. For example, width
				// 100, bounds width 40 and anchor x 0.5 give x = 30.
				mVertexCoords = renderer.createQuadBuffer( ( getWidth() - bounds2.width() ) * anchor.x, ( getHeight() - bounds2.height() ) * anchor.y, bounds2.width(), bounds2.height() );

			}

		}

	}



	@Override
	public String getDebugLabel() { return BitmapCache.getLabel( mImage ); }


	@Override
	public void onStart() {
		super.onStart();
		// Only a sprite with an image becomes pending.
		if ( mImage == null ) {
			return;
		}

		mState = 1;
	}


	/**

	 Loads the texture of the image if it is pending.

	 */

	@Override
	public void onStop() {

		super.onStop();

		// A null or recycled image resets the state to 0 before throwing. An
		// IllegalArgumentException from loadTexture is reported the same way.
		if ( mState == 1 ) {

			if ( mImage == null ) {

				mState = 0;

				throw new RuntimeException( String.format( Locale.US, "Null image at %s( %s )",

					getClass().getSimpleName(), getDebugLabel() ) );

			}



			if ( mImage.isRecycled() ) {

				mState = 0;

				throw new RuntimeException( String.format( Locale.US, "Use recycled image at %s( %s )",

					getClass().getSimpleName(), getDebugLabel() ) );

			}



			int[] state = { 0 };

			try {

				mHandle = GameHost.getRenderer().loadTexture( mImage, state );

			} catch ( IllegalArgumentException e ) {

				throw new RuntimeException( String.format( Locale.US, "Use recycled image at %s( %s )",

					getClass().getSimpleName(), getDebugLabel() ) );

			}


			// The state comes from the loader's out parameter. Both coordinate buffers are then
			// rebuilt against the new handle.
			mState = state[ 0 ];

			updateTexCoords();

			updateVertexCoords();

		}

	}

}
