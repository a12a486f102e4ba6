package app.message;

import java.util.Locale;

public class ByteRecord extends Header{

    public byte flag = 0;

    public String formatByte(){
        String compactRequest = "";
        compactRequest = String.format(Locale.US,compactRequest, formatHeader(),flag);
        return compactRequest;
    }

}
