package app.message;

import java.util.Locale;

public class CompositeMessage extends Header {

    public byte kind = 0;
    public int width = 0, height = 0;
    public long stamp = 0;
    public byte[] flags = {0, 0, 0};
    public Location location = new Location();
    public FlagRecord[] hands = {new FlagRecord(), new FlagRecord(), new FlagRecord(), new FlagRecord()};
    public WideRecord[] players = {new WideRecord(), new WideRecord(), new WideRecord(), new WideRecord()};

    public String encode() {
        return String.format(Locale.US, "%s\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0004%s\u0004%s\u0002%s\u0002%s\u0002%s\u0004%s\u0002%s\u0002%s\u0002%s",
                formatHeader(), kind, width, height, stamp, flags[0], flags[1], flags[2], location.format(),
                hands[0].formatFlags(), hands[1].formatFlags(), hands[2].formatFlags(), hands[3].formatFlags(),
                players[0].formatWide(), players[1].formatWide(), players[2].formatWide(), players[3].formatWide());
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0004", 5);
        if (parts.length < 4) return false;
        String[] data = parts[0].split("\u0001", 11);
        if (data.length < 10) return false;
        try {
            major = Integer.parseInt(data[0], 16);
            minor = Integer.parseInt(data[1], 16);
            patch = Integer.parseInt(data[2], 16);
            kind = Byte.parseByte(data[3], 16);
            width = Integer.parseInt(data[4], 16);
            height = Integer.parseInt(data[5], 16);
            stamp = Long.parseLong(data[6], 16);
            flags[0] = Byte.parseByte(data[7], 16);
            flags[1] = Byte.parseByte(data[8], 16);
            flags[2] = Byte.parseByte(data[9], 16);
        } catch(NumberFormatException ignore) {
            return false;
        }
        location.parse(parts[1]);
        String[] dataS = parts[2].split("\u0002", 5);
        if (dataS.length < 4) return false;
        for (byte i = 0; i < 4; i++) {
            if (!hands[i].parseFlags(dataS[i])) return false;
        }
        String[] dataC = parts[3].split("\u0002", 5);
        if (dataC.length < 4) return false;
        for (byte i = 0; i < 4; i++) {
            if (!players[i].parseWide(dataC[i])) return false;
        }
        return true;
    }

}
