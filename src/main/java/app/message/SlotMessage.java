package app.message;

import java.util.Locale;

public class SlotMessage extends Header {

    public byte kind;
    public int size, count;
    public Segment[] segments = {new Segment(), new Segment()};

    public String encode() {
        String s = "";
        if (count > 0) {
            s = segments[0].encode();
            if (count == 2) {
                s = s.concat(String.format(Locale.US, "\u0002%s", segments[1].encode()));
            }
        }
        return String.format(Locale.US, "%s\u0001%x\u0001%x\u0001%x\u0004%s", formatHeader(), kind, size, count, s);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0004", 3);
        if (parts.length < 2) return false;
        String[] data = parts[0].split("\u0001", 7);
        if (data.length < 6) return false;
        try {
            major = Integer.parseInt(data[0], 16);
            minor = Integer.parseInt(data[1], 16);
            patch = Integer.parseInt(data[2], 16);
            kind = Byte.parseByte(data[3], 16);
            size = Integer.parseInt(data[4], 16);
            count = Integer.parseInt(data[5], 16);
        } catch(NumberFormatException ignore) {
            return false;
        }
        if (count <= 0) return true;
        if (parts[1].length() <= 0) return true;
        String[] seg = parts[1].split("\u0002");
        if (seg.length == 0) return false;
        if (seg.length > 2) return false;
        for (int i = 0; i < seg.length; i++) {
            if (!segments[i].decode(seg[i])) return false;
        }
        return true;
    }

}
