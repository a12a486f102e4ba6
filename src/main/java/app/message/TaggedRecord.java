package app.message;

import java.util.Locale;

public class TaggedRecord extends Header{
    public byte tag = 0;

    public boolean parseTagged(String data){
        String[] requestData = data.split("\u0001",5);
        if(requestData.length<4) return false;
        try {
            major = Integer.parseInt(requestData[0], 16);
            minor = Integer.parseInt(requestData[1], 16);
            patch = Integer.parseInt(requestData[2], 16);
            tag = Byte.parseByte(requestData[3],16);
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }

    public String formatTagged(){
        String formatted = "%s\u0001%x";
        formatted = String.format(Locale.US,formatted,formatHeader(),tag);
        return formatted;
    }
}
