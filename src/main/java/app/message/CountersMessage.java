package app.message;

import java.util.Locale;

public class CountersMessage extends Header {

    public int[] counts = {0, 0, 0, 0};
    public byte[] levels = {0, 0, 0, 0};

    public String encode() {
        return String.format(Locale.US, "%s\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x",
                formatHeader(), counts[0], counts[1], counts[2], counts[3],
                levels[0], levels[1], levels[2], levels[3]);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 12);
        if (parts.length < 11) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            for (int i = 0; i < 4; i++) {
                counts[i] = Integer.parseInt(parts[3 + i], 16);
                levels[i] = Byte.parseByte(parts[7 + i], 16);
            }
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
