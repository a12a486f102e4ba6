package game;

/**
 * Checks whether a code lies in one of the accepted code ranges.
 */
public abstract class SeatUtil {

    public static boolean isValidCode(int seatCode) {
        // Accepted: 11–19, 21–29, 31–39, 41–44, 51–53 and 61–68.
        if (seatCode <= 10 || seatCode >= 69) {
            return false;
        }
        if (seatCode % 10 == 0) {
            return false;
        }
        if (seatCode > 44 && seatCode < 51) {
            return false;
        }
        return seatCode <= 53 || seatCode >= 60;
    }
}
