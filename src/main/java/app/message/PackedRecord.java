package app.message;

import java.util.Locale;

public class PackedRecord{

    public byte subListVar = 0;
    public int subListLong = 0;

    public long subOffset = 0;
    public long subTime = 0;
    public byte subRssi = 0;
    public byte subTxPowerMax = 0;
    public int subName = 0;
    public byte subSet = 0;
    public long subServiceUuid = 0;
    public byte subPort = 0;
    public long subTxGrantStart = 0;
    public long subTxBuffSize = 0;
    public long subRxBuffSize = 0;
    public long subRxGrantStart = 0;
    public String subFilteredData = "";
    public String subRawAdvData = "";

    public String formatPacked(){
        return String.format(Locale.US, "%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%s\u0001%s",
                subListVar, subListLong, subOffset, subTime, subRssi, subTxPowerMax, subName, subSet,
                subServiceUuid, subPort, subTxGrantStart, subTxBuffSize, subRxBuffSize, subRxGrantStart,
                subFilteredData, subRawAdvData);
    }

    public boolean parsePacked(String data){
        String[] splitValues = data.split("\u0001",17);
        if(splitValues.length<16) return false;
        try{
            subListVar = (byte) Integer.parseInt(splitValues[0],16);
            subListLong = (int) Long.parseLong(splitValues[1],16);
            subOffset = Long.parseUnsignedLong(splitValues[2],16);
            subTime = Long.parseUnsignedLong(splitValues[3],16);
            subRssi = (byte) Integer.parseInt(splitValues[4],16);
            subTxPowerMax = (byte) Integer.parseInt(splitValues[5],16);
            subName = (int) Long.parseLong(splitValues[6],16);
            subSet = (byte) Integer.parseInt(splitValues[7],16);
            subServiceUuid = Long.parseUnsignedLong(splitValues[8],16);
            subPort = (byte) Integer.parseInt(splitValues[9],16);
            subTxGrantStart = Long.parseUnsignedLong(splitValues[10],16);
            subTxBuffSize = Long.parseUnsignedLong(splitValues[11],16);
            subRxBuffSize = Long.parseUnsignedLong(splitValues[12],16);
            subRxGrantStart = Long.parseUnsignedLong(splitValues[13],16);
            subFilteredData = splitValues[14];
            subRawAdvData = splitValues[15];
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }

    }
}
