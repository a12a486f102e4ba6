package app.message;

import java.util.Locale;

public class ArrayIntRecord extends Header{
    public int[] channelData = new int[]{0,0,0,0};
    public String formatWeights(){
        return String.format(Locale.US, "%s\u0001%x\u0001%x\u0001%x\u0001%x",
                formatHeader(), channelData[0], channelData[1], channelData[2], channelData[3]);
    }
    public boolean parseWeights(String data){
        String[] readWeights = data.split("\u0001",8);
        if(readWeights.length<7) return false;
        try{
            major = Integer.parseInt(readWeights[0], 16);
            minor = Integer.parseInt(readWeights[1], 16);
            patch = Integer.parseInt(readWeights[2], 16);
            channelData[0] = Integer.parseInt(readWeights[3], 16);
            channelData[1] = Integer.parseInt(readWeights[4], 16);
            channelData[2] = Integer.parseInt(readWeights[5], 16);
            channelData[3] = Integer.parseInt(readWeights[6], 16);
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }
}
