package app.lobby;

public class ScoreRecord {
    public int rank;
    public long playTime;
    public int roundCount;
    public long points;
    public String owner;

    public ScoreRecord() {
        this.rank = 0;
        this.playTime = 0;
        this.roundCount = 0;
        this.points = 0;
        this.owner = "";
    }

    public boolean parse(String responseText) {
        if (responseText.length() == 0) {
            return false;
        }
        String[] fields = responseText.split("\u0001", 6);
        if (fields.length < 5) {
            return false;
        }
        try {
            this.rank = Integer.parseInt(fields[0], 16);
            this.playTime = Long.parseLong(fields[1], 16);
            this.roundCount = Integer.parseInt(fields[2], 16);
            this.points = Long.parseLong(fields[3], 16);
            this.owner = fields[4];
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
