package app.message;

import java.util.Locale;

public class ByteRecord extends Header{

    public byte flag = 0;

    public String formatByte(){
        String compactRequest = "%s\u0001%x";
        compactRequest = String.format(Locale.US,compactRequest, formatHeader(),flag);
        return compactRequest;
    }

    public boolean parseByte(String data){
        String[] parts = data.split("\u0001",5);
        if(parts.length<4) return false;
        try{
            major = Integer.parseInt(parts[0],16);
            minor = Integer.parseInt(parts[1],16);
            patch = Integer.parseInt(parts[2],16);
            flag = Byte.parseByte(parts[3],16);
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }

}
