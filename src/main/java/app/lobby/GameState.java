package app.lobby;

public class GameState {
    public short code;
    public int score;
    public int time;
    public byte round;
    public byte stage;
    public byte lives;
    public byte bonus;
    public byte mode;
    public int[] counts;
    public String playerName;
    public String tag;

    public GameState() {
        this.code = (short) 0;
        this.score = 0;
        this.time = 0;
        this.round = (byte) 0;
        this.stage = (byte) 0;
        this.lives = (byte) 0;
        this.bonus = (byte) 0;
        this.mode = (byte) 0;
        this.counts = new int[4];
        this.playerName = "";
        this.tag = "";
    }

    public boolean parse(String responseText) {
        if (responseText.length() == 0) {
            return false;
        }
        String[] fields = responseText.split("\u0001", 15);
        if (fields.length < 14) {
            return false;
        }
        try {
            this.code = Short.parseShort(fields[0], 16);
            this.score = Integer.parseInt(fields[1], 16);
            this.time = Integer.parseInt(fields[2], 16);
            this.round = Byte.parseByte(fields[3], 16);
            this.stage = Byte.parseByte(fields[4], 16);
            this.lives = Byte.parseByte(fields[5], 16);
            this.bonus = Byte.parseByte(fields[6], 16);
            this.mode = Byte.parseByte(fields[7], 16);
            this.counts[0] = Integer.parseInt(fields[8], 16);
            this.counts[1] = Integer.parseInt(fields[9], 16);
            this.counts[2] = Integer.parseInt(fields[10], 16);
            this.counts[3] = Integer.parseInt(fields[11], 16);
            this.playerName = fields[12];
            this.tag = fields[13];
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
