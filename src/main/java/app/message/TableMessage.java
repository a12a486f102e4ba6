package app.message;

import java.util.Locale;

public class TableMessage extends Header {

    public byte[] codes = {0, 0, 0};
    public int[] counts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public String encode() {
        return String.format(Locale.US,
                "%s\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x",
                formatHeader(), codes[0], codes[1], codes[2],
                counts[0], counts[1], counts[2], counts[3], counts[4], counts[5], counts[6], counts[7],
                counts[8], counts[9], counts[10], counts[11], counts[12], counts[13], counts[14], counts[15], counts[16]);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 24);
        if (parts.length < 23) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            for (byte i = 0; i < 3; i++) {
                codes[i] = Byte.parseByte(parts[3 + i], 16);
            }
            for (byte i = 0; i < 17; i++) {
                counts[i] = Integer.parseInt(parts[6 + i], 16);
            }
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
