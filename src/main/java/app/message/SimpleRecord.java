package app.message;

import java.util.Locale;

public class SimpleRecord extends Header{
    public byte flag = 0;
    public boolean parseSimple(String data){
        String[] requestData = data.split("\u0001",5);
        if(requestData.length<4) return false;
        try {
            major = Integer.parseInt(requestData[0], 16);
            minor = Integer.parseInt(requestData[1], 16);
            patch = Integer.parseInt(requestData[2], 16);
            flag = Byte.parseByte(requestData[3],16);
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }

    public String formatSimple(){
        String formatted = "%s\u0001%x";
        formatted = String.format(Locale.US,formatted,formatHeader(),flag);
        return formatted;
    }
}
