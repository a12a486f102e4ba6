package app.message;

import java.util.Locale;

public class CodeMessage extends Header {

    public int count = 0;
    public byte level = 0;

    public String encode() {
        return String.format(Locale.US, "%s\u0001%x\u0001%x", formatHeader(), count, level);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 6);
        if (parts.length < 5) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            count = Integer.parseInt(parts[3], 16);
            level = Byte.parseByte(parts[4], 16);
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
