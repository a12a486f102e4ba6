package app.message;

import java.util.Locale;

public class ChunkRecord extends Header{

    public byte chunkVar = 0;
    public long chunkTime = 0;

    public long chunkEnd = 0;
    public String chunkName = "";

    public long chunkOffset = 0;

    public int chunkPresence = 0;
    public byte[] chunkIds = new byte[]{0,0,0,0,0};
    public int[] chunkRange = new int[]{0,0,0,0,0,0,0,0};
    public int[] chunkAmps = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    public int[] chunkSeries = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    public LongRecord[] chunks = new LongRecord[]{new LongRecord(),new LongRecord(),new LongRecord(),new LongRecord()};
    public String formatChunk(){
        String recordMeta = chunks[0].formatLong();
        for(byte i=1;i<4;i++){
            recordMeta = recordMeta.concat(String.format(Locale.US,"", chunks[i].formatLong()));
        }
        String idMeta = String.format(Locale.US,"", chunkIds[0]);
        for(byte i=1;i<5;i++){
            idMeta = idMeta.concat(String.format(Locale.US,"", chunkIds[i]));
        }
        String rangeMeta = String.format(Locale.US,"", chunkRange[0]);
        for(byte i=1;i<8;i++){
            rangeMeta = rangeMeta.concat(String.format(Locale.US,"", chunkRange[i]));
        }
        String ampMeta = String.format(Locale.US,"", chunkAmps[0]);
        for(byte i=1;i<24;i++){
            ampMeta = ampMeta.concat(String.format(Locale.US,"", chunkAmps[i]));
        }
        String seriesMeta = String.format(Locale.US,"", chunkSeries[0]);
        for(byte i=1;i<chunkPresence;i++){
            seriesMeta = seriesMeta.concat(String.format(Locale.US,"", chunkSeries[i]));
        }
        String chunkMeta = "";
        chunkMeta = String.format(Locale.US, chunkMeta, formatHeader(), chunkVar, chunkTime, chunkEnd, chunkName, chunkOffset, chunkPresence, idMeta, rangeMeta, ampMeta, seriesMeta, recordMeta);
        return chunkMeta;
    }

    public boolean parseChunk(String data){
        String[] unpackData = data.split("",3);
        if(unpackData.length<2) return false;
        try{
            String[] headData = unpackData[0].split("", 24);
            if(headData.length<23) return false;
            major = Integer.parseInt(headData[0], 16);
            minor = Integer.parseInt(headData[1], 16);
            patch = Integer.parseInt(headData[2], 16);
            chunkVar = Byte.parseByte(headData[3],16);
            chunkTime = Long.parseLong(headData[4],16);
            chunkEnd = Long.parseLong(headData[5],16);
            chunkName = headData[6];
            chunkOffset = Long.parseLong(headData[7],16);
            chunkPresence = Integer.parseInt(headData[8],16);
            if(chunkPresence>chunkSeries.length) return false;
            for(byte i=0;i<5;i++){
                chunkIds[i] = Byte.parseByte(headData[9+i],16);
            }
            for(byte i=0; i<8; i++){
                chunkRange[i] = Integer.parseInt(headData[i+14],16);
            }
            // the amplitude and series lists are read from a second split of the first part
            String[] pullAmind = unpackData[0].split("", 48+chunkPresence);
            if(pullAmind.length<46+Math.max(chunkPresence,0)) return false;
            for(byte i=0;i<24;i++){
                chunkAmps[i] = Integer.parseInt(pullAmind[i+22],16);
            }
            for(byte i=0;i<chunkPresence;i++){
                chunkSeries[i] = Integer.parseInt(pullAmind[i+46],16);
            }
        }catch (NumberFormatException e){
            return false;
        }
        String[] longVar = unpackData[1].split("",5);
        if(longVar.length<4) return false;


        for(byte i=0; i<4;i++){
            if(!chunks[i].parseRecord(longVar[i])) return false;
        }
        return true;
    }

}
