package app.message;

import java.util.Locale;

public class ChunkRecord extends Header{

    public byte flag = 0;
    public long span = 0;

    public long winner = 0;
    public String chunkName = "";

    public long chunkOffset = 0;

    public int count = 0;
    public byte[] chunkIds = new byte[]{0,0,0,0,0};
    public int[] chunkRange = new int[]{0,0,0,0,0,0,0,0};
    public int[] chunkAmps = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    public int[] extras = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    public LongRecord[] segments = new LongRecord[]{new LongRecord(),new LongRecord(),new LongRecord(),new LongRecord()};
    public String formatChunk(){
        String recordMeta = segments[0].formatLong();
        for(byte i=1;i<4;i++){
            recordMeta = recordMeta.concat(String.format(Locale.US,"\u0002%s", segments[i].formatLong()));
        }
        String idMeta = String.format(Locale.US,"%x", chunkIds[0]);
        for(byte i=1;i<5;i++){
            idMeta = idMeta.concat(String.format(Locale.US,"\u0001%x", chunkIds[i]));
        }
        String rangeMeta = String.format(Locale.US,"%x", chunkRange[0]);
        for(byte i=1;i<8;i++){
            rangeMeta = rangeMeta.concat(String.format(Locale.US,"\u0001%x", chunkRange[i]));
        }
        String ampMeta = String.format(Locale.US,"%x", chunkAmps[0]);
        for(byte i=1;i<24;i++){
            ampMeta = ampMeta.concat(String.format(Locale.US,"\u0001%x", chunkAmps[i]));
        }
        String seriesMeta = String.format(Locale.US,"%x", extras[0]);
        for(byte i=1;i<count;i++){
            seriesMeta = seriesMeta.concat(String.format(Locale.US,"\u0001%x", extras[i]));
        }
        String chunkMeta = "%s\u0001%x\u0001%x\u0001%x\u0001%s\u0001%x\u0001%x\u0001%s\u0001%s\u0001%s\u0001%s\u0004%s";
        chunkMeta = String.format(Locale.US, chunkMeta, formatHeader(), flag, span, winner, chunkName, chunkOffset, count, idMeta, rangeMeta, ampMeta, seriesMeta, recordMeta);
        return chunkMeta;
    }

    public boolean parseChunk(String data){
        String[] unpackData = data.split("\u0004",3);
        if(unpackData.length<2) return false;
        try{
            String[] headData = unpackData[0].split("\u0001", 24);
            if(headData.length<23) return false;
            major = Integer.parseInt(headData[0], 16);
            minor = Integer.parseInt(headData[1], 16);
            patch = Integer.parseInt(headData[2], 16);
            flag = Byte.parseByte(headData[3],16);
            span = Long.parseLong(headData[4],16);
            winner = Long.parseLong(headData[5],16);
            chunkName = headData[6];
            chunkOffset = Long.parseLong(headData[7],16);
            count = Integer.parseInt(headData[8],16);
            if(count>extras.length) return false;
            for(byte i=0;i<5;i++){
                chunkIds[i] = Byte.parseByte(headData[9+i],16);
            }
            for(byte i=0; i<8; i++){
                chunkRange[i] = Integer.parseInt(headData[i+14],16);
            }
            // the amplitude and series lists are read from a second split of the first part
            String[] pullAmind = unpackData[0].split("\u0001", 48+count);
            if(pullAmind.length<46+Math.max(count,0)) return false;
            for(byte i=0;i<24;i++){
                chunkAmps[i] = Integer.parseInt(pullAmind[i+22],16);
            }
            for(byte i=0;i<count;i++){
                extras[i] = Integer.parseInt(pullAmind[i+46],16);
            }
        }catch (NumberFormatException e){
            return false;
        }
        String[] longVar = unpackData[1].split("\u0002",5);
        if(longVar.length<4) return false;


        for(byte i=0; i<4;i++){
            if(!segments[i].parseRecord(longVar[i])) return false;
        }
        return true;
    }

}
