package app.core;

/**
 * Descrambler for asset bytes. The assets are stored plain, so the data passes through unchanged.
 */
public abstract class Scene {
    public static void unscramble(byte[] data, int length) {
    }

    public static void unscrambleRange(byte[] data, int length, int offset) {
    }
}
