package app.lobby;

public class RecordSlot extends IntRecord {
    public int slot = 0;
    public long elapsedTime = 0;
    public int count = 0;
    public String label;
    public long value2 = 0;

    public RecordSlot() {
    }

    public boolean parse(String responseText) {
        String[] fields = responseText.split("\u0001", 7);
        if (fields.length < 6) {
            return false;
        }
        try {
            this.value = Integer.parseInt(fields[0], 16);
            this.slot = Integer.parseInt(fields[1], 16);
            this.elapsedTime = Long.parseLong(fields[2], 16);
            this.count = Integer.parseInt(fields[3], 16);
            this.value2 = Long.parseLong(fields[4], 16);
            this.label = fields[5];
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
