package app.message;

import java.util.Locale;

public class WideRecord{
    public long ident = 0;
    public int count = 0;
    public long time = 0;
    public byte flag = 0;
    public byte port = 0;
    public byte blueId = 0;
    public byte stat = 0;
    public byte lastDisconnect = 0;
    public byte discCause = 0;
    public int servicesLength = 0;
    public byte rssi = 0;
    public long services = 0;
    public byte firstService = 0;
    public byte secondService = 0;
    public long log = 0;
    public long itemList = 0;
    public long sessionKey = 0;
    public long mac = 0;
    public String name = "";
    public String connectedDeviceData = "";

    public String formatWide(){
        return String.format(Locale.US, "%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%s\u0001%s",
                ident, count, time, flag, port, blueId, stat, lastDisconnect, discCause, servicesLength,
                rssi, services, firstService, secondService, log, itemList, sessionKey, mac, name, connectedDeviceData);
    }

    public boolean parseWide(String data){
        String[] deviceData = data.split("\u0001",21);
        if(deviceData.length<20) return false;
        try{
            ident = Long.parseUnsignedLong(deviceData[0],16);
            count = (int) Long.parseLong(deviceData[1],16);
            time = Long.parseUnsignedLong(deviceData[2],16);
            flag = (byte) Integer.parseInt(deviceData[3],16);
            port = (byte) Integer.parseInt(deviceData[4],16);
            blueId = (byte) Integer.parseInt(deviceData[5],16);
            stat = (byte) Integer.parseInt(deviceData[6],16);
            lastDisconnect = (byte) Integer.parseInt(deviceData[7],16);
            discCause = (byte) Integer.parseInt(deviceData[8],16);
            servicesLength = (int) Long.parseLong(deviceData[9],16);
            rssi = (byte) Integer.parseInt(deviceData[10],16);
            services = Long.parseUnsignedLong(deviceData[11],16);
            firstService = (byte) Integer.parseInt(deviceData[12],16);
            secondService = (byte) Integer.parseInt(deviceData[13],16);
            log = Long.parseUnsignedLong(deviceData[14],16);
            itemList = Long.parseUnsignedLong(deviceData[15],16);
            sessionKey = Long.parseUnsignedLong(deviceData[16],16);
            mac = Long.parseUnsignedLong(deviceData[17],16);
            name = deviceData[18];
            connectedDeviceData = deviceData[19];
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }
}
