package app.message;

import java.util.Locale;

public class Segment {

    public int type = 0;
    public int count = 0;
    // a chow choice takes three tiles each, any other choice one
    public int[] tiles = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    public String encode() {
        String s = String.format(Locale.US, "%x\u0001%x", type, count);
        for (int i = 0; i < tiles.length; i++) {
            s = s.concat(String.format(Locale.US, "\u0001%x", tiles[i]));
        }
        return s;
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", tiles.length + 3);
        if (parts.length < tiles.length + 2) return false;
        try {
            type = Integer.parseInt(parts[0], 16);
            count = Integer.parseInt(parts[1], 16);
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = Integer.parseInt(parts[2 + i], 16);
            }
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
