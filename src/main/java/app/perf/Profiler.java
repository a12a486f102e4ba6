package app.perf;

/**
 * Per-frame counters for the renderers' FPS readout.
 */
public abstract class Profiler {
    public static int particleCount = 0;

    public static void beginFrame() {
        particleCount = 0;
    }

    public static int getParticleCount() {
        return particleCount;
    }
}
