package app.message;

import java.util.Locale;

public class TextMessage extends Header {

    public byte kind = 0, level = 0;
    public long start = 0, end = 0;
    public String name = "", label = "";

    public String encode() {
        return String.format(Locale.US, "%s\u0001%x\u0001%x\u0001%x\u0001%x\u0001%s\u0001%s",
                formatHeader(), kind, level, start, end, name, label);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 10);
        if (parts.length < 9) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            kind = Byte.parseByte(parts[3], 16);
            level = Byte.parseByte(parts[4], 16);
            start = Long.parseLong(parts[5], 16);
            end = Long.parseLong(parts[6], 16);
            name = parts[7];
            label = parts[8];
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
