/*
 * Draws textured quads with OpenGL ES 2.0 for the texture cache, choosing per draw between a plain
 * shader program and one that applies a 4 by 5 color matrix. Program handles and shader locations
 * arrive through the setters, and useProgram skips redundant glUseProgram calls by remembering the
 * last program. Each draw multiplies projectionMatrix by the current modelMatrix into mvpMatrix,
 * while pushMatrix and popMatrix save and restore modelMatrix around per-sprite transforms.
 * loadTexture uploads each bitmap once, keyed in textureMap with a reference count, and pads it to
 * power-of-two sizes unless paused is set.
 */
package app.gfx;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import app.debug.ImageMath;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.Stack;

public class TexturedDrawer extends TextureCache
{
	/**
	 * Holds copies of modelMatrix; pushMatrix and popMatrix must be balanced, since popping an
	 * empty Stack throws EmptyStackException.
	 */
	public Stack		 matrixStack;
	public float	   modelMatrix[];
	public float	   mvpMatrix[];
	public float	   projectionMatrix[];
	public float	   scaleMatrix[];
	public float	   tempMatrix[];

	/*textured (no color matrix)*/public int plainProgram;
	/*							 */public int plainMvpLoc;
	/*							 */public int plainSamplerLoc;
	/*							 */public int plainAlphaLoc;
	/*							 */public int plainTexAttr;
	/*							 */public int plainPosAttr;

	/*textured (color matrix)   */public int colorProgram;
	/*							 */public int colorMvpLoc;
	/*							 */public int colorSamplerLoc;
	/*							 */public int colorAlphaLoc;
	/*							 */public int colorMatrixLoc;
	/*							 */public int colorTexAttr;
	/*							 */public int colorPosAttr;

	/*masked texture            */public int maskProgram;
	/*							 */public int maskSamplerLoc;
	/*							 */public int maskTexAttr;
	/*							 */public int maskPosAttr;
	/*							 */public int maskMvpLoc;
	/*							 */public int maskAlphaLoc;
	/*							 */public int activeMaskSlot;

	/**
	 * Last program passed to useProgram. The constructor sets it to -1 so the first call always
	 * reaches glUseProgram, even for program 0; a glUseProgram made anywhere else would leave it
	 * stale.
	 */
	public int currentProgram;

	/**
	 * The constructor leaves every program handle and location at 0, so these setters must be
	 * called with the linked programs' values before any draw.
	 */
	public void setColorTexAttr( int loc )
	{
		colorTexAttr = loc;
	}

	public void setMaskPosAttr( int loc )
	{
		maskPosAttr = loc;
	}

	public void setMaskAlphaLoc( int loc )
	{
		maskAlphaLoc = loc;
	}

	public void setMaskMvpLoc( int loc )
	{
		maskMvpLoc = loc;
	}

	public void setPlainPosAttr( int loc )
	{
		plainPosAttr = loc;
	}

	public void setColorPosAttr( int loc )
	{
		colorPosAttr = loc;
	}

	public void setPlainProgram( int prog )
	{
		plainProgram = prog;
	}

	public void setColorProgram( int prog )
	{
		colorProgram = prog;
	}

	public void setMaskProgram( int prog )
	{
		maskProgram = prog;
	}

	public void setColorMatrixLoc( int loc )
	{
		colorMatrixLoc = loc;
	}

	public void setPlainMvpLoc( int loc )
	{
		plainMvpLoc = loc;
	}

	public void setColorMvpLoc( int loc )
	{
		colorMvpLoc = loc;
	}

	public void setMaskSamplerLoc( int loc )
	{
		maskSamplerLoc = loc;
	}

	public void setPlainAlphaLoc( int loc )
	{
		plainAlphaLoc = loc;
	}

	public void setColorAlphaLoc( int loc )
	{
		colorAlphaLoc = loc;
	}

	public void setPlainSamplerLoc( int loc )
	{
		plainSamplerLoc = loc;
	}

	public void setColorSamplerLoc( int loc )
	{
		colorSamplerLoc = loc;
	}

	public void setMaskTexAttr( int loc )
	{
		maskTexAttr = loc;
	}

	public void setScale( float scaleX, float scaleY )
	{
		Matrix.setIdentityM( scaleMatrix, 0 );
		Matrix.scaleM( scaleMatrix, 0, scaleX, scaleY, 1f );
	}

	public void useProgram( int prog )
	{
		// avoid call to useProgram( ) if possible
		if ( currentProgram == prog ) return;
		currentProgram = prog;
		GLES20.glUseProgram( prog );
	}

	public TexturedDrawer( )
	{
		plainProgram = 0;
		plainMvpLoc = 0;
		plainSamplerLoc = 0;
		plainAlphaLoc = 0;
		plainTexAttr = 0;
		plainPosAttr = 0;
		colorProgram = 0;
		colorMvpLoc = 0;
		colorSamplerLoc = 0;
		colorAlphaLoc = 0;
		colorMatrixLoc = 0;
		colorTexAttr = 0;
		colorPosAttr = 0;
		maskProgram = 0;
		maskSamplerLoc = 0;
		maskTexAttr = 0;
		maskPosAttr = 0;
		maskMvpLoc = 0;
		maskAlphaLoc = 0;
		activeMaskSlot = 0;

		matrixStack = new Stack( );
		scaleMatrix = new float[ 16 ];
		projectionMatrix = new float[ 16 ];
		tempMatrix = new float[ 16 ];
		modelMatrix = new float[ 16 ];
		mvpMatrix = new float[ 16 ];
		currentProgram = -1;
	}

	@Override
	public void deleteTextures( int ids[] )
	{
		GLES20.glDeleteTextures( ids.length, ids, 0 );
		GLES20.glFlush( );
	}

	/**
	 * Draw a textured quad with the given alpha, through the color matrix if
	 * one is given, clipped to clip if one is given.
	 */
	@Override
	public void drawTexture( int texID, FloatBuffer vertices, FloatBuffer coords, Rect2 clip, float alpha, ColorMatrix colorMatrix )
	{
		if ( vertices == null || coords == null ) return;

		GLES20.glEnable( GLES20.GL_BLEND );
		GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );

		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, texID );

		Matrix.multiplyMM( mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0 );

		if ( colorMatrix == null ) {
			useProgram( plainProgram );
			GLES20.glEnableVertexAttribArray( plainPosAttr );
			GLES20.glEnableVertexAttribArray( plainTexAttr );
			GLES20.glUniform1i( plainSamplerLoc, 0 );
			GLES20.glVertexAttribPointer( plainPosAttr, 2, GLES20.GL_FLOAT, false, 0, vertices );
			GLES20.glVertexAttribPointer( plainTexAttr, 2, GLES20.GL_FLOAT, false, 0, coords );
			GLES20.glUniform1f( plainAlphaLoc, alpha );
			GLES20.glUniformMatrix4fv( plainMvpLoc, 1, false, mvpMatrix, 0 );
		}
		else {
			useProgram( colorProgram );
			GLES20.glEnableVertexAttribArray( colorPosAttr );
			GLES20.glEnableVertexAttribArray( colorTexAttr );
			GLES20.glUniform1i( colorSamplerLoc, 0 );
			GLES20.glVertexAttribPointer( colorPosAttr, 2, GLES20.GL_FLOAT, false, 0, vertices );
			GLES20.glVertexAttribPointer( colorTexAttr, 2, GLES20.GL_FLOAT, false, 0, coords );
			GLES20.glUniform1f( colorAlphaLoc, alpha );
			GLES20.glUniform1fv( colorMatrixLoc, 4 * 5, colorMatrix.getArray( ), 0 );
			GLES20.glUniformMatrix4fv( colorMvpLoc, 1, false, mvpMatrix, 0 );
		}

		if ( clip != null ) {
			GLES20.glEnable( GLES20.GL_SCISSOR_TEST );
			GLES20.glScissor(
				(int) ( GameHost.getEngine( ).getViewportX( ) + clip.x * GameHost.getEngine( ).getScaleX( ) + 0.5f ),
				(int) ( GameHost.getEngine( ).getViewportY( ) + clip.y * GameHost.getEngine( ).getScaleY( ) + 0.5f ),
				(int) ( clip.width * GameHost.getEngine( ).getScaleX( ) + 0.5f ),
				(int) ( clip.height * GameHost.getEngine( ).getScaleY( ) + 0.5f ) );
		}

		// A 4-vertex triangle strip with 2 floats per vertex, so vertices and coords each need at
		// least 8 floats.
		GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );

		GLES20.glDisable( GLES20.GL_SCISSOR_TEST );
		GLES20.glDisable( GLES20.GL_BLEND );
	}

	@Override
	public void drawSprites( int texID, FloatBuffer vertices, FloatBuffer coords, Rect2 clip, List sprites )
	{
		if ( vertices == null || coords == null ) return;
		if ( sprites.isEmpty( ) ) return;

		GLES20.glEnable( GLES20.GL_BLEND );
		GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );

		GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, texID );

		if ( clip != null ) {
			GLES20.glEnable( GLES20.GL_SCISSOR_TEST );
			GLES20.glScissor(
					(int) ( GameHost.getEngine( ).getViewportX( ) + clip.x * GameHost.getEngine( ).getScaleX( ) + 0.5f ),
					(int) ( GameHost.getEngine( ).getViewportY( ) + clip.y * GameHost.getEngine( ).getScaleY( ) + 0.5f ),
					(int) ( clip.width * GameHost.getEngine( ).getScaleX( ) + 0.5f ),
					(int) ( clip.height * GameHost.getEngine( ).getScaleY( ) + 0.5f ) );
		}

		for ( Object o : sprites ) {
			SceneNode node = (SceneNode) o;
			if ( !node.isVisible() )
				continue;

			// Saving modelMatrix before applyTransform and restoring it afterwards keeps one
			// node's transform from carrying into the next.
			pushMatrix( );
			node.applyTransform( );

			ColorMatrix colorMatrix = node.getColorMatrix();
			if ( colorMatrix == null ) {
				useProgram( plainProgram );
				GLES20.glEnableVertexAttribArray( plainPosAttr );
				GLES20.glEnableVertexAttribArray( plainTexAttr );
				GLES20.glUniform1i( plainSamplerLoc, 0 );
				GLES20.glVertexAttribPointer( plainPosAttr, 2, GLES20.GL_FLOAT, false, 0, vertices );
				GLES20.glVertexAttribPointer( plainTexAttr, 2, GLES20.GL_FLOAT, false, 0, coords );
				GLES20.glUniform1f( plainAlphaLoc, node.getAlphaFraction() );
				Matrix.multiplyMM( mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0 );
				GLES20.glUniformMatrix4fv( plainMvpLoc, 1, false, mvpMatrix, 0 );
			}
			else {
				useProgram( colorProgram );
				GLES20.glEnableVertexAttribArray( colorPosAttr );
				GLES20.glEnableVertexAttribArray( colorTexAttr );
				GLES20.glUniform1i( colorSamplerLoc, 0 );
				GLES20.glVertexAttribPointer( colorPosAttr, 2, GLES20.GL_FLOAT, false, 0, vertices );
				GLES20.glVertexAttribPointer( colorTexAttr, 2, GLES20.GL_FLOAT, false, 0, coords );
				GLES20.glUniform1f( colorAlphaLoc, node.getAlphaFraction() );
				GLES20.glUniform1fv( colorMatrixLoc, 4 * 5, colorMatrix.getArray(), 0 );
				Matrix.multiplyMM( mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0 );
				GLES20.glUniformMatrix4fv( colorMvpLoc, 1, false, mvpMatrix, 0 );
			}
			GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );

			popMatrix( );
		}

		// Scissor, cull face and blend all end disabled, whether or not they were enabled here.
		GLES20.glDisable( GLES20.GL_SCISSOR_TEST ); // Ensure it's disabled at
													// the end as well
		GLES20.glDisable( GLES20.GL_CULL_FACE );
		GLES20.glDisable( GLES20.GL_BLEND );
	}

	/**
	 * Returns the number of units available to load textures into
	 */
	@Override
	public int getUnitCount( )
	{
		return 2;
	}

	@Override
	public TextureCache.Texture loadTexture( Bitmap bitmap, int stateOut[] )
	{
		if ( bitmap == null ) {
			stateOut[ 0 ] = 0;
			return null;
		}

		Texture handle;
		synchronized ( textureMap ) {
			handle = (Texture) textureMap.get( bitmap );
			if ( handle != null ) {
				++handle.refCount;
				stateOut[ 0 ] = 2;
				return handle;
			}
		}

		int texArr[] = new int[ 1 ];
		GLES20.glGenTextures( 1, texArr, 0 );
		// glGenTextures leaves 0 when no name could be made, which ends the load with no texture.
		if ( texArr[ 0 ] == 0 ) {
			stateOut[ 0 ] = 0;
			return null;
		}

		handle = new TextureCache.Texture( );
		++handle.refCount;
		handle.textureId = texArr[ 0 ];

		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, handle.textureId );
		// Linear filtering and edge clamping apply to both axes; clamping also meets the GLES 2.0
		// rule that non-power-of-two textures must not use repeat wrapping.
		GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
		GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
		GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );

		Bitmap pot = null;
		// While paused, the bitmap is uploaded at its own size. Otherwise each side is sized by
		// ImageMath.nextPowerOfTwo: if that gives 512 and 256 for a 300 by 200 bitmap, a 512 by
		// 256 copy is made with the image at its top-left, and handle.width and handle.height
		// record the padded size.
		if ( paused ) {
			handle.width = bitmap.getWidth( );
			handle.height = bitmap.getHeight( );
			GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bitmap, 0 );
		}
		else {
			handle.width = ImageMath.nextPowerOfTwo( bitmap.getWidth( ) );
			handle.height = ImageMath.nextPowerOfTwo( bitmap.getHeight( ) );

			if ( handle.width != bitmap.getWidth( ) || handle.height != bitmap.getHeight( ) ) {
				pot = Bitmap.createBitmap( handle.width, handle.height, Bitmap.Config.ARGB_8888 );
				Canvas canvas = new Canvas( pot );
				canvas.drawBitmap( bitmap, 0, 0, null );
			}

			if ( pot != null ) {
				GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, pot, 0 );
				// The padded copy is recycled right after the upload, because texImage2D has
				// already copied its pixels into GL.
				pot.recycle( );
			}
			else {
				GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bitmap, 0 );
			}
		}

		synchronized ( textureMap ) {
			// Stored under the original bitmap, so later loads of that same bitmap hit the cache.
			textureMap.put( bitmap, handle );
		}

		stateOut[ 0 ] = 2;
		return handle;
	}

	public void deletePrograms( )
	{
		if ( plainProgram != 0 ) GLES20.glDeleteProgram( plainProgram );
		if ( colorProgram != 0 ) GLES20.glDeleteProgram( colorProgram );
		if ( maskProgram != 0 ) GLES20.glDeleteProgram( maskProgram );
	}

	/**
	 * Get the model matrix
	 * 
	 * @return float[]
	 */
	public float[] getModelMatrix( )
	{
		// Returns the live array, not a copy: writes to it change what the next draw uses, and
		// popMatrix copies into this same array so the reference stays valid.
		return modelMatrix;
	}

	public float[] getProjectionMatrix( )
	{
		return projectionMatrix;
	}

	public float[] getTempMatrix( )
	{
		return tempMatrix;
	}

	public void popMatrix( )
	{
		float m[] = (float[]) matrixStack.pop( );
		System.arraycopy( m, 0, modelMatrix, 0, 16 );
	}

	/**
	 * Pushes a copy so later changes to modelMatrix leave the saved state intact.
	 */
	public void pushMatrix( )
	{
		float m[] = new float[ 16 ];
		System.arraycopy( modelMatrix, 0, m, 0, 16 );
		matrixStack.push( m );
	}

	public void setActiveMaskSlot( int slot )
	{
		activeMaskSlot = slot;
	}

	public void setPlainTexAttr( int loc )
	{
		plainTexAttr = loc;
	}

}
