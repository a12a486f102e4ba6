package app.lobby;

import java.util.ArrayList;
import java.util.List;

/**
 * The head section of the table list (1751): balance, the lobby's flags, the base/per-tai point
 * choices and the round choices. Fields are hex, separated by \u0001: code, balance, joinHidden,
 * allowCreate, allowRound, allowVip, allowPoints, allowReopen, n, n col/row pairs, m, m card codes.
 */
public class RoomListParser extends IntRecord {
    public long balance = 0;
    public int joinHidden = 0;
    public int allowCreate = 0;
    public int allowRound = 0;
    public int allowVip = 0;
    public int allowPoints = 0;
    public int allowReopen = 0;
    public List<Integer> cols = new ArrayList<Integer>();
    public List<Integer> rows = new ArrayList<Integer>();
    public List<Byte> cardCodes = new ArrayList<Byte>();

    public boolean parse(String raw) {
        String[] fields = raw.split("\u0001");
        if (fields.length < 10) return false;
        try {
            value = Integer.parseInt(fields[0], 16);
            balance = Long.parseLong(fields[1], 16);
            joinHidden = Integer.parseInt(fields[2], 16);
            allowCreate = Integer.parseInt(fields[3], 16);
            allowRound = Integer.parseInt(fields[4], 16);
            allowVip = Integer.parseInt(fields[5], 16);
            allowPoints = Integer.parseInt(fields[6], 16);
            allowReopen = Integer.parseInt(fields[7], 16);
            int n = Integer.parseInt(fields[8], 16);
            int i = 9;
            for (int k = 0; k < n; k++) {
                cols.add(Integer.parseInt(fields[i++], 16));
                rows.add(Integer.parseInt(fields[i++], 16));
            }
            int m = Integer.parseInt(fields[i++], 16);
            for (int k = 0; k < m; k++) {
                cardCodes.add((byte)Integer.parseInt(fields[i++], 16));
            }
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }
}
