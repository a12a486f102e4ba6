package app.message;

import java.util.Locale;

public class PairRecord extends Header{
    public byte requested = 0;
    public byte actual = 0;

    public boolean parsePair(String data){
        String[] valuePair = data.split("\u0001",6);
        if(valuePair.length<5) return false;
        try {
            major = Integer.parseInt(valuePair[0], 16);
            minor = Integer.parseInt(valuePair[1], 16);
            patch = Integer.parseInt(valuePair[2], 16);
            requested = Byte.parseByte(valuePair[3], 16);
            actual = Byte.parseByte(valuePair[4], 16);
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }

    public String formatPair(){
        String formatted = "%s\u0001%x\u0001%x";
        formatted = String.format(Locale.US,formatted,formatHeader(),requested,actual);
        return formatted;
    }
}
