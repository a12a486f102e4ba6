package app.message;

import java.util.Locale;

public class LongIntRecord extends Header{
    public long longInt = 0;
    public int trailingInt = 0;
    public String formatStamped(){
        return String.format(Locale.US, "%s\u0001%x\u0001%x", formatHeader(), longInt, trailingInt);
    }
    public boolean parseStamped(String data){
        String[] readVals = data.split("\u0001",6);
        if(readVals.length<5)return false;
        try{
            major = Integer.parseInt(readVals[0],16);
            minor = Integer.parseInt(readVals[1],16);
            patch = Integer.parseInt(readVals[2],16);
            longInt = Long.parseLong(readVals[3],16);
            trailingInt = Integer.parseInt(readVals[4],16);
        }catch(NumberFormatException nfe){
            return false;
        }
        return true;
    }
}
