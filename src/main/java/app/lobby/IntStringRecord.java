package app.lobby;

import java.util.Locale;

public class IntStringRecord extends IntRecord {
    public int code = 0;
    public String label = "";
    public String text = "";

    public boolean parse(String serialized) {
        String[] values = serialized.split("\u0001", 5);
        if (values.length < 4) {
            return false;
        }

        try {
            value = (int) Long.parseLong(values[0], 16);
            code = (int) Long.parseLong(values[1], 16);
            label = values[2];
            text = values[3];
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }

    public String formatFields() {
        return String.format(Locale.US, "%x\u0001%x\u0001%s\u0001%s", value, code, label, text);
    }
}
