/*
 * Callback interface whose one method receives the clicked TouchButton.
 */
package button;

public interface Listener {
    void onClick(TouchButton button);
}
