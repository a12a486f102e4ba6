package app.message;

import java.util.Locale;

public class ArrayRecord{
    public int chunkLong = 0;
    public byte chunkValues = 0;
    public byte[] chunkSeries = new byte[]{0,0,0,0,0};
    public int[] chunks = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    public String formatEntries(){
        String entries = String.format(Locale.US, "%x", chunks[0]);
        for(byte i=1;i<chunkValues;i++){
            entries = entries.concat(String.format(Locale.US, "\u0001%x", chunks[i]));
        }
        String formatted = "%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%s";
        formatted = String.format(Locale.US,formatted,chunkLong,chunkValues,chunkSeries[0],chunkSeries[1],chunkSeries[2],chunkSeries[3],chunkSeries[4],entries);
        return formatted;
    }

    public boolean parseEntries(String data){
        String[] formattedVals = data.split("\u0001",8);
        if(formattedVals.length<7) return false;
        try{
            chunkLong = Integer.parseInt(formattedVals[0],16);
            chunkValues = Byte.parseByte(formattedVals[1],16);
            for(byte i=0;i<5;i++){
                chunkSeries[i] = Byte.parseByte(formattedVals[2+i],16);
            }
        }catch(NumberFormatException e){
            return false;
        }
        if(chunkValues>chunks.length) return false;
        String[] readBytes = data.split("\u0001",7+chunkValues);
        if(readBytes.length<7+chunkValues) return false;
        try{
            for(byte i=0;i<chunkValues;i++){
                chunks[i] = Integer.parseInt(readBytes[7+i],16);
            }
        }catch (NumberFormatException e){
            return false;
        }
        return true;
    }
}
