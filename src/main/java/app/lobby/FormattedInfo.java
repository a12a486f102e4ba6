package app.lobby;

import java.util.Locale;

public class FormattedInfo extends IntRecord {
    public String label = "";

    public String formatLabel() {
        return String.format(Locale.US, "%x\u0001%s", value, label);
    }
}
