package app.message;

import java.util.Locale;

public class IntTripleMessage extends Header {

    public int claimType = 0, targetSeat = 0;
    public int[] tiles = {0, 0, 0};

    public String encode() {
        return String.format(Locale.US, "%s\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x",
                formatHeader(), claimType, targetSeat, tiles[0], tiles[1], tiles[2]);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 9);
        if (parts.length < 8) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            claimType = Integer.parseInt(parts[3], 16);
            targetSeat = Integer.parseInt(parts[4], 16);
            for (byte i = 0; i < 3; i++) {
                tiles[i] = Integer.parseInt(parts[5 + i], 16);
            }
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
