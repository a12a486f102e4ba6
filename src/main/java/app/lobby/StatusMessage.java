package app.lobby;

import java.util.Locale;

public class StatusMessage extends IntRecord {
	public byte level;

	public String toText() {
		return String.format(Locale.US, "%x\u0001%x", value, level);
	}
}
