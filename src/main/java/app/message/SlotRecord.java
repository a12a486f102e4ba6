package app.message;

public class SlotRecord extends Header{
    public byte compact = 0;
    public int compactSize = 0;
    public PackedRecord[] cStats = new PackedRecord[]{new PackedRecord(),new PackedRecord(),new PackedRecord(),new PackedRecord()};

    public boolean parseSlots(String data){
        String[] unpackData = data.split("", 2);
        if(unpackData.length<1) return false;
        String[] headData = unpackData[0].split("", 6);
        if(headData.length<5) return false;
        try {
            major = Integer.parseInt(headData[0], 16);
            minor = Integer.parseInt(headData[1], 16);
            patch = Integer.parseInt(headData[2], 16);
            compact = Byte.parseByte(headData[3], 16);
            compactSize = Integer.parseInt(headData[4], 16);
        }catch(NumberFormatException e){
            return false;
        }
        if(unpackData.length<2) return false;
        String[] statSlots = unpackData[1].split("",5);
        if(statSlots.length<4) return false;
        for(byte i=0;i<4;i++){
            if(!cStats[i].parsePacked(statSlots[i])) return false;
        }
        return true;
    }
}
