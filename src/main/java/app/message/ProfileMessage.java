package app.message;

import java.util.Locale;

public class ProfileMessage extends Header {

    public byte[] codes = {0, 0, 0};
    public int[] counts = {0, 0, 0, 0, 0, 0};
    public int[] offsets = {0, 0, 0, 0};
    public byte[] levels = {0, 0, 0, 0};
    public byte mode = 0;

    public String encode() {
        return String.format(Locale.US,
                "%s\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x",
                formatHeader(), codes[0], codes[1], codes[2],
                counts[0], counts[1], counts[2], counts[3], counts[4], counts[5],
                offsets[0], offsets[1], offsets[2], offsets[3],
                levels[0], levels[1], levels[2], levels[3],
                mode);
    }

    public boolean decode(String s) {
        String[] parts = s.split("\u0001", 22);
        if (parts.length < 21) return false;
        try {
            major = Integer.parseInt(parts[0], 16);
            minor = Integer.parseInt(parts[1], 16);
            patch = Integer.parseInt(parts[2], 16);
            for (byte i = 0; i < 3; i++) {
                codes[i] = Byte.parseByte(parts[3 + i], 16);
            }
            for (byte i = 0; i < 6; i++) {
                counts[i] = Integer.parseInt(parts[6 + i], 16);
            }
            for (byte i = 0; i < 4; i++) {
                offsets[i] = Integer.parseInt(parts[12 + i], 16);
                levels[i] = Byte.parseByte(parts[16 + i], 16);
            }
            mode = Byte.parseByte(parts[20], 16);
        } catch(NumberFormatException ignore) {
            return false;
        }
        return true;
    }

}
