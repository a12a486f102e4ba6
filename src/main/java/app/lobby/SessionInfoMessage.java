package app.lobby;

import java.util.Locale;

public class SessionInfoMessage extends IntRecord {
	public long userId = 0L;
	public long roomId = 0L;
	public byte speed = (byte)0;
	public byte option = (byte)0;
	public String password = "";
	public String note = "";

	public String toText() {
		return String.format(Locale.US, "%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%s\u0001%s", value, userId, roomId, speed, option, password, note);
	}
}
