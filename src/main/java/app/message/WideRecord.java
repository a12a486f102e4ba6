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
            ident = Long.parseLong(deviceData[0],16);
            count = Integer.parseInt(deviceData[1],16);
            time = Long.parseLong(deviceData[2],16);
            flag = Byte.parseByte(deviceData[3],16);
            port = Byte.parseByte(deviceData[4],16);
            blueId = Byte.parseByte(deviceData[5],16);
            stat = Byte.parseByte(deviceData[6],16);
            lastDisconnect = Byte.parseByte(deviceData[7],16);
            discCause = Byte.parseByte(deviceData[8],16);
            servicesLength = Integer.parseInt(deviceData[9],16);
            rssi = Byte.parseByte(deviceData[10],16);
            services = Long.parseLong(deviceData[11],16);
            firstService = Byte.parseByte(deviceData[12],16);
            secondService = Byte.parseByte(deviceData[13],16);
            log = Long.parseLong(deviceData[14],16);
            itemList = Long.parseLong(deviceData[15],16);
            sessionKey = Long.parseLong(deviceData[16],16);
            mac = Long.parseLong(deviceData[17],16);
            name = deviceData[18];
            connectedDeviceData = deviceData[19];
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }
}
