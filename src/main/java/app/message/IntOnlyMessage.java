package app.message;

import java.util.Locale;

public class IntOnlyMessage extends Header {
    public int count = 0;

    public String encode() {
        return String.format(Locale.US, "", formatHeader(), count);
    }
}
