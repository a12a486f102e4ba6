package app.message;

import java.util.Locale;

public class SingleByteMessage extends Header {

    public byte value = 0;

    public String encode() {
        return String.format(Locale.US, "%s\u0001%x", formatHeader(), value);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 5);
        if (parts.length < 4) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            value = (byte) Integer.parseInt(parts[3], 16);
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
