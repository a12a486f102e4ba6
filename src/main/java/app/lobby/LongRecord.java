package app.lobby;

import java.util.Locale;

public class LongRecord extends IntRecord {
    public long stamp = 0;

    public String formatValues() {
        return String.format(Locale.US, "%x\u0001%x", value, stamp);
    }

    public boolean parse(String serialized) {
        String[] values = serialized.split("\u0001", 3);
        if (values.length < 2) {
            return false;
        }

        try {
            value = (int) Long.parseLong(values[0], 16);
            stamp = Long.parseUnsignedLong(values[1], 16);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
