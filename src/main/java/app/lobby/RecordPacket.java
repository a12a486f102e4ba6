package app.lobby;

public class RecordPacket extends IntRecord {
    public int rank = 0;
    public String name = "";

    public boolean parseLine(String s) {
        String[] target = s.split("\u0001", 4);
        if (target.length < 3) {
            return false;
        }
        try {
            value = Integer.parseInt(target[0], 16);
            rank = Integer.parseInt(target[1], 16);
            name = target[2];
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }
}
