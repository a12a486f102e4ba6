package app.message;

import java.util.Locale;

public class TripleIntMessage extends Header {

    public int first = 0, second = 0, third = 0;

    public String encode() {
        return String.format(Locale.US, "%s\u0001%x\u0001%x\u0001%x", formatHeader(), first, second, third);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 7);
        if (parts.length < 6) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            first = (int) Long.parseLong(parts[3], 16);
            second = (int) Long.parseLong(parts[4], 16);
            third = (int) Long.parseLong(parts[5], 16);
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
