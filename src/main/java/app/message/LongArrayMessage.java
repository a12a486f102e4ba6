package app.message;

import java.util.Locale;

public class LongArrayMessage extends Header {

    // values[0] holds the number of entries that follow it
    public long[] values = new long[30];

    public String encode() {
        String s = String.format(Locale.US, "%x", values[0]);
        for (long i = 1; i <= values[0]; i++) {
            s = s.concat(String.format(Locale.US, "\u0001%x", values[(int) i]));
        }
        return String.format(Locale.US, "%s\u0001%s", formatHeader(), s);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001");
        if (parts.length < 4) return false;
        if (values.length == 0) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            values[0] = Long.parseLong(parts[3], 16);
            if (values[0] > 29) values[0] = 29;
            if (values[0] > values.length - 1) values[0] = values.length - 1;
            if (values[0] > parts.length - 4) return false;
            for (long i = 0; i < values[0]; i++) {
                values[(int) (i + 1)] = Long.parseLong(parts[(int) (i + 4)], 16);
            }
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
