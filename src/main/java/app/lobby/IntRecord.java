package app.lobby;

import java.util.Locale;

public class IntRecord {
    public int value = 0;

    public String formatValue() {
        return String.format(Locale.US, "%x", value);
    }

    public boolean parseValue(String serialized) {
        String[] values = serialized.split("\u0001", 2);
        if (values.length < 1) {
            return false;
        }

        try {
            value = (int) Long.parseLong(values[0], 16);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
