package app.message;

import java.util.Locale;

public class ChatMessage extends Header {

    public String text = "";

    public String encode() {
        return String.format(Locale.US, "%s\u0001%s", formatHeader(), text);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 4);
        if (parts.length < 4) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            text = parts[3];
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
