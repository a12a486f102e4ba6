package app.message;

import java.util.Locale;

public class NamedRecord extends Header{
    public byte flag = 0;
    public String name = "";

    public String formatNamed(){
        return String.format(Locale.US, "%s\u0001%x\u0001%s", formatHeader(), flag, name);
    }

    public boolean parseNamed(String data){
        String[] requestValues = data.split("\u0001",6);
        if (requestValues.length<5) return false;
        try{
            major = Integer.parseInt(requestValues[0], 16);
            minor = Integer.parseInt(requestValues[1], 16);
            patch = Integer.parseInt(requestValues[2], 16);
            flag = Byte.parseByte(requestValues[3],16);
            name = requestValues[4];
            return true;
        }catch (NumberFormatException e){
            return false;
        }
    }

}
