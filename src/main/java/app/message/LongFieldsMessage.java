package app.message;

import java.util.Locale;

public class LongFieldsMessage extends Header {

    public long timeA = 0, timeB = 0, timeC = 0;
    public int count = 0;
    public byte kind = 0;
    public long stamp = 0;
    public byte levelA = 0, levelB = 0;
    public long valueA = 0, valueB = 0, valueC = 0, valueD = 0;
    public String label = "", tag = "";

    public String encode() {
        return String.format(Locale.US, "%s\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%s\u0001%s",
                formatHeader(), timeA, timeB, timeC, count, kind, stamp, levelA, levelB,
                valueA, valueB, valueC, valueD, label, tag);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 18);
        if (parts.length < 17) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            timeA = Long.parseLong(parts[3], 16);
            timeB = Long.parseLong(parts[4], 16);
            timeC = Long.parseLong(parts[5], 16);
            count = Integer.parseInt(parts[6], 16);
            kind = Byte.parseByte(parts[7], 16);
            stamp = Long.parseLong(parts[8], 16);
            levelA = Byte.parseByte(parts[9], 16);
            levelB = Byte.parseByte(parts[10], 16);
            valueA = Long.parseLong(parts[11], 16);
            valueB = Long.parseLong(parts[12], 16);
            valueC = Long.parseLong(parts[13], 16);
            valueD = Long.parseLong(parts[14], 16);
            label = parts[15];
            tag = parts[16];
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
