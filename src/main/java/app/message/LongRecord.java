package app.message;

import java.util.Locale;

public class LongRecord{
    public int time = 0;
    public int timeSpan = 0;
    public long offset = 0;
    public long size = 0;
    public int presence = 0;

    public String formatLong(){
        String longEncoded = "";
        longEncoded = String.format(Locale.US, longEncoded,time,timeSpan,offset,size,presence);
        return longEncoded;
    }

    public boolean parseRecord(String data){
        String[] longData = data.split("",6);
        if(longData.length<5) return false;
        try {
            time = Integer.parseInt(longData[0], 16);
            timeSpan = Integer.parseInt(longData[1], 16);
            offset = Long.parseLong(longData[2], 16);
            size = Long.parseLong(""+longData[3], 16);
            presence = Integer.parseInt(longData[4], 16);
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }


}
