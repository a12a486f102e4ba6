package app.lobby;

public class MixedRecord extends IntRecord {
    public int count = 0;
    public byte kind = 0;
    public long timestamp = 0;
    public long size = 0;
    public byte flags = 0;
    public byte level = 0;

    public boolean parse(String serialized) {
        String[] values = serialized.split("\u0001", 8);
        if (values.length < 7) {
            return false;
        }

        try {
            value = Integer.parseInt(values[0], 16);
            count = Integer.parseInt(values[1], 16);
            kind = Byte.parseByte(values[2], 16);
            timestamp = Long.parseLong(values[3], 16);
            size = Long.parseLong(values[4], 16);
            flags = Byte.parseByte(values[5], 16);
            level = Byte.parseByte(values[6], 16);
        } catch (NumberFormatException e) {
            return false;
        }

        return true;
    }
}
