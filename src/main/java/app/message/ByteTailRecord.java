package app.message;

import java.util.Locale;

public class ByteTailRecord extends Header{
    public byte tail = 0;

    public boolean parseByteTail(String data){
        String[] parts = data.split("\u0001",5);
        if(parts.length<4) return false;
        try{
            major = Integer.parseInt(parts[0],16);
            minor = Integer.parseInt(parts[1],16);
            patch = Integer.parseInt(parts[2],16);
            tail = Byte.parseByte(parts[3],16);
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }
    public String formatByteTail(){
        String formatString = String.format(Locale.US,"%s\u0001%x", formatHeader(),tail);
        return formatString;
    }
}
