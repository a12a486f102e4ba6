package app.message;

import java.util.Locale;

public class Location {

    public int count = 0;
    public int[] tiles = new int[144];

    public String format() {
        String s = String.format(Locale.US, "%x", count);
        for (int i = 0; i < count; i++) {
            s = s.concat(String.format(Locale.US, "\u0001%x", tiles[i]));
        }
        return s;
    }

    public boolean parse(String s) {
        String[] parts = s.split("\u0001");
        try {
            count = Integer.parseInt(parts[0], 16);
            if (count > tiles.length || count > parts.length - 1) return false;
            for (int i = 0; i < count; i++) {
                tiles[i] = Integer.parseInt(parts[1 + i], 16);
            }
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
