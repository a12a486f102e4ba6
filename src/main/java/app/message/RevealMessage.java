package app.message;

import java.util.Locale;

public class RevealMessage extends Header {

    // the tiles left in the wall, in the order they are turned over
    public int tileCount = 0;
    public int[] tiles = new int[144];
    public ArrayRecord[] hands = {new ArrayRecord(), new ArrayRecord(), new ArrayRecord(), new ArrayRecord()};

    public String encode() {
        String s = String.format(Locale.US, "%s\u0001%x", formatHeader(), tileCount);
        for (int i = 0; i < tileCount; i++) {
            s = s.concat(String.format(Locale.US, "\u0001%x", tiles[i]));
        }
        return String.format(Locale.US, "%s\u0004%s\u0002%s\u0002%s\u0002%s", s,
                hands[0].formatEntries(), hands[1].formatEntries(), hands[2].formatEntries(), hands[3].formatEntries());
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0004", 3);
        if (parts.length < 2) return false;
        String[] data = parts[0].split("\u0001");
        if (data.length < 4) return false;
        try {
            major = Integer.parseInt(data[0], 16);
            minor = Integer.parseInt(data[1], 16);
            patch = Integer.parseInt(data[2], 16);
            tileCount = Integer.parseInt(data[3], 16);
            if (tileCount > tiles.length || tileCount > data.length - 4) return false;
            for (int i = 0; i < tileCount; i++) {
                tiles[i] = Integer.parseInt(data[4 + i], 16);
            }
        } catch(NumberFormatException ignore) {
            return false;
        }
        String[] records = parts[1].split("\u0002", 5);
        if (records.length < 4) return false;
        for (byte i = 0; i < 4; i++) {
            if (!hands[i].parseEntries(records[i])) return false;
        }
        return true;
    }

}
