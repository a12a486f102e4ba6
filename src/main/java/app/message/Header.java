package app.message;

import java.util.Locale;

public class Header{
    public int major = 0;
    public int minor = 0;
    public int patch = 0;

    public String formatHeader(){
        String header = "%x\u0001%x\u0001%x";
        header = String.format(Locale.US, header, major,minor,patch);
        return header;
    }

    public boolean parseHeader(String data){
        String[] unpackData = data.split("\u0001", 4);
        if(unpackData.length<3) return false;
        try{
            major = Integer.parseInt(unpackData[0],16);
            minor = Integer.parseInt(unpackData[1],16);
            patch = Integer.parseInt(unpackData[2],16);
            return true;
        }catch (NumberFormatException nfe){
            return false;
        }
    }


}
