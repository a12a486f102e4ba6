/*
 * Holds the storage that AnimationTable fills: an animation count and a 3-by-8 grid of FrameSpec
 * records made of public fields with neutral defaults.
 */
package game;

public abstract class AnimationTableBase {

    public int animationCount = 0;
    /**
     * Every cell is created here, so subclasses can assign fields directly; indexes outside
     * [0..2][0..7] throw ArrayIndexOutOfBoundsException.
     */
    public FrameSpec[][] frames = {
            {new FrameSpec(), new FrameSpec(), new FrameSpec(), new FrameSpec(),
                    new FrameSpec(), new FrameSpec(), new FrameSpec(), new FrameSpec()},
            {new FrameSpec(), new FrameSpec(), new FrameSpec(), new FrameSpec(),
                    new FrameSpec(), new FrameSpec(), new FrameSpec(), new FrameSpec()},
            {new FrameSpec(), new FrameSpec(), new FrameSpec(), new FrameSpec(),
                    new FrameSpec(), new FrameSpec(), new FrameSpec(), new FrameSpec()},
    };

    public static class FrameSpec {
        public short x = 0;
        public short y = 0;

        public int group = 0;

        public String frameNames = "";

        // Comma separated frame indexes, e.g. "0,1".
        public String frameIndexes = "";
        public String frameDurations = "";

        public short offsetX = 0;
        public short offsetY = 0;

        public String label = "";

    }


}
