package app.lobby;

public class PackedStats extends IntRecord {
    public int rank = 0;
    public byte mode = 0;
    public int score = 0;

    public boolean parse(String str) {
        String[] parts = str.split("\u0001", 5);
        if (parts.length < 4) {
            return false;
        }
        try {
            // All fields are hexadecimal
            value = Integer.parseInt(parts[0], 16);
            rank = Integer.parseInt(parts[1], 16);
            mode = Byte.parseByte(parts[2], 16);
            score = Integer.parseInt(parts[3], 16);
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }
}
