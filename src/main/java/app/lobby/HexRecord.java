package app.lobby;

// A record of three hex fields separated by \u0001
public class HexRecord extends IntRecord {
	
	public int code = 0;
	public byte level = 0;
	
	@Override
	public boolean parseValue(final String text) {
		
		final String[] tmp = text.split("\u0001", 4);
		if(tmp.length < 3) return false;
		
		final int radix = 16;
		try {
			value = Integer.parseInt(tmp[0], radix);
			code = Integer.parseInt(tmp[1], radix);
			level = Byte.parseByte(tmp[2], radix);
		} catch (NumberFormatException e) {
			return false;
		}
		
		return true;
	}
}
