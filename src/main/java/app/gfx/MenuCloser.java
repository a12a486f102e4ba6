package app.gfx;

/**
 * Told by MenuGrid once the menu has slid out and been removed.
 */
public interface MenuCloser {
    void onClosed();
}
