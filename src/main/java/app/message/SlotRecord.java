package app.message;

import java.util.Locale;

public class SlotRecord extends Header{
    public byte compact = 0;
    public int compactSize = 0;
    public PackedRecord[] slots = new PackedRecord[]{new PackedRecord(),new PackedRecord(),new PackedRecord(),new PackedRecord()};

    public String formatSlots(){
        return String.format(Locale.US, "%s\u0001%x\u0001%x\u0004%s\u0002%s\u0002%s\u0002%s", formatHeader(), compact, compactSize,
                slots[0].formatPacked(), slots[1].formatPacked(), slots[2].formatPacked(), slots[3].formatPacked());
    }

    public boolean parseSlots(String data){
        String[] unpackData = data.split("\u0004", 2);
        if(unpackData.length<1) return false;
        String[] headData = unpackData[0].split("\u0001", 6);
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
        String[] statSlots = unpackData[1].split("\u0002",5);
        if(statSlots.length<4) return false;
        for(byte i=0;i<4;i++){
            if(!slots[i].parsePacked(statSlots[i])) return false;
        }
        return true;
    }
}
