package app.message;

public class IntValueMessage extends Header {

    public int value = 0;

    public boolean decode(String s) {
        String[] parts = s.split("", 5);
        if (parts.length < 4) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            value = Integer.parseInt(parts[3], 16);
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
