package app.message;

import java.util.Locale;

public class ByteIntMessage extends Header {

    public byte kind = 0;
    public int count = 0;

    public String encode() {
        return String.format(Locale.US, "%s\u0001%x\u0001%x", formatHeader(), kind, count);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 6);
        if (parts.length < 5) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            kind = Byte.parseByte(parts[3], 16);
            count = Integer.parseInt(parts[4], 16);
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
