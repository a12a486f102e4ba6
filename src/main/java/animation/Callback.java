/*
 * Hook that CallbackAction invokes once with the action's target node.
 */
package animation;

import app.gfx.SceneNode;

public interface Callback
{
	public void invoke(final SceneNode target);
}
