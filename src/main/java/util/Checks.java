package util;

/**
 * Stands for a cast to a class that is not in the tree. It is called only on paths whose queues
 * are never filled, and does nothing.
 */
public abstract class Checks {
    public static void consume(Object o) {
    }

    public static void verify(Object o) {
    }
}
