package app.gfx;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;

@SuppressWarnings("unused")
public class SpriteGroup extends TexturedSprite {

	/**

	 Constructs a spriteGroup object with parameterized image and bounds.

	 @param image Image contained in this spriteGroup.

	 @param bounds Bounds of the image.

	 */

	public SpriteGroup(Bitmap image, Rect bounds) {

		super(image, bounds);

	}



	/**

	 Sets the size of this spriteGroup and of all its children.

	 */

	@Override

	public void setSize( float w, float h ) {

		super.setSize( w, h );

		// Every child is given the group's own width and height, so children always match the
		// group size.
		for ( SceneNode child : (List<SceneNode>) getChildren() ) {

			child.setSize( w, h );

		}

	}



	@Override

	public void drawSelf() {

		if ( mImage == null ) {

			return;

		}



		// The group draws only once its texture has loaded (state 2); pending or unloaded groups
		// draw nothing.
		if ( mState != 2 ) {

			return;

		}



		if ( ( mHandle == null ) || ( mHandle.textureId == 0 ) ) {

			return;

		}



		GameHost.getRenderer().drawSprites( mHandle.textureId, mTextureCoords, mVertexCoords, clip, getChildren() );

	}



	@Override

	public void addChild( SceneNode child, int location ) {

		if ( child == null ) {

			return;

		}



		// A child is sized to the group before it is inserted. A null child is ignored.
		child.setSize( getWidth(), getHeight() );

		super.addChild( child, location );

	}

}
