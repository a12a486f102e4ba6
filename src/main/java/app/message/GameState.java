package app.message;

/**
 * The table as the rules read it: one per process, filled in by whoever runs the table.
 */
public class GameState {
    // one entry per tai pattern id; evaluateHand and findWaits read them
    public static Flagged[] yakuRules = new Flagged[76];
    public static HandSolver[] players = new HandSolver[4];
    // every tile discarded so far, ended by 0
    public static int[] discards = new int[144];
    // the wind round, 11..44: the tens digit is the round wind
    public static byte prevailingWind = 0;
    public static int turnNumber = 0;
    public static boolean specialWinFlag = false;
    public static int wallCount = 0;
    public static int drawnCount = 0;
}
