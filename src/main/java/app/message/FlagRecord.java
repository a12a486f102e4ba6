package app.message;

import java.util.Locale;

public class FlagRecord{
    public int deviceCount = 0;
    public byte leScanResult = 0;
    public byte gattStatus = 0;
    public byte bleChange = 0;
    public byte discSource = 0;
    public byte serviceCount = 0;
    public byte[] serviceList = new byte[]{0,0,0,0,0};
    public int[] uuidList = new int[]{0,0,0,0,0,0,0,0};
    public int[] clientList = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    public String formatFlags(){
        String flags = String.format(Locale.US, "%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x",
                deviceCount, leScanResult, gattStatus, bleChange, discSource, serviceCount);
        for(byte i=0;i<serviceCount;i++){
            flags = flags.concat(String.format(Locale.US, "\u0001%x", serviceList[i]));
        }
        for(byte i=0;i<discSource;i++){
            flags = flags.concat(String.format(Locale.US, "\u0001%x", uuidList[i]));
        }
        for(byte i=0;i<bleChange;i++){
            flags = flags.concat(String.format(Locale.US, "\u0001%x", clientList[i]));
        }
        return flags;
    }
    public boolean parseFlags(String data)
    {
        String[] receivedData = data.split("\u0001");
        if(receivedData.length<6) return false;
        try{
            deviceCount = (int) Long.parseLong(receivedData[0],16);
            leScanResult = (byte) Integer.parseInt(receivedData[1],16);
            gattStatus = (byte) Integer.parseInt(receivedData[2],16);
            bleChange = (byte) Integer.parseInt(receivedData[3],16);
            discSource = (byte) Integer.parseInt(receivedData[4],16);
            serviceCount = (byte) Integer.parseInt(receivedData[5],16);
            if(serviceCount>serviceList.length || discSource>uuidList.length || bleChange>clientList.length) return false;
            int needed = 6 + Math.max(serviceCount,0) + Math.max(discSource,0) + Math.max(bleChange,0);
            if(receivedData.length<needed) return false;
            // the header counts give the length of each list that follows
            int place = 6;
            for(byte i=0;i<serviceCount;i++){
                serviceList[i] = (byte) Integer.parseInt(receivedData[place],16);
                place++;
            }
            for(byte i=0;i<discSource;i++){
                uuidList[i] = (int) Long.parseLong(receivedData[place],16);
                place++;
            }
            for(byte i=0;i<bleChange;i++){
                clientList[i] = (int) Long.parseLong(receivedData[place],16);
                place++;
            }
            return true;
        } catch (NumberFormatException nfe){
            return false;
        }
    }

}
