package app.message;

public class MixedRecord extends Header{
    public int transmitPower = 0;
    public int rssi = 0;
    public byte reason = 0;
    public long time = 0;
    public long offset = 0;
    public boolean parseMixed(String data){
        String[] infoValues = data.split("\u0001",9);
        if(infoValues.length<8) return false;
        try {
            major = Integer.parseInt(infoValues[0], 16);
            minor = Integer.parseInt(infoValues[1], 16);
            patch = Integer.parseInt(infoValues[2], 16);
            transmitPower = Integer.parseInt(infoValues[3], 16);
            rssi = Integer.parseInt(infoValues[4], 16);
            reason = Byte.parseByte(infoValues[5], 16);
            time = Long.parseLong(infoValues[6], 16);
            offset = Long.parseLong(infoValues[7], 16);
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }
}
