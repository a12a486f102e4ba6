package app.ads;

/**
 * A mutable int passed to a method that fills it in.
 */
public class AdSizeHolder {
    public int value;

    public AdSizeHolder() {
    }

    public AdSizeHolder(int value) {
        this.value = value;
    }
}
