package app.message;

import java.util.Locale;

public class LongRecord{
    public int code = 0;
    public int revision = 0;
    public long startTime = 0;
    public long endTime = 0;
    public int presence = 0;

    public String formatLong(){
        String longEncoded = "%x\u0001%x\u0001%x\u0001%x\u0001%x";
        longEncoded = String.format(Locale.US, longEncoded,code,revision,startTime,endTime,presence);
        return longEncoded;
    }

    public boolean parseRecord(String data){
        String[] longData = data.split("\u0001",6);
        if(longData.length<5) return false;
        try {
            code = Integer.parseInt(longData[0], 16);
            revision = Integer.parseInt(longData[1], 16);
            startTime = Long.parseLong(longData[2], 16);
            endTime = Long.parseLong(""+longData[3], 16);
            presence = Integer.parseInt(longData[4], 16);
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }


}
