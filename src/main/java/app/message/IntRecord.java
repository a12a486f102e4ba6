package app.message;

public class IntRecord extends Header{
    public byte flag = 0;
    public int feedback = 0;
    public boolean parseAmount(String data){
        String[] feedbackVals = data.split("\u0001",6);
        if(feedbackVals.length<5) return false;
        try{
            major = Integer.parseInt(feedbackVals[0], 16);
            minor = Integer.parseInt(feedbackVals[1], 16);
            patch = Integer.parseInt(feedbackVals[2], 16);
            flag = Byte.parseByte(feedbackVals[3], 16);
            feedback = Integer.parseInt(feedbackVals[4], 16);
        }catch(NumberFormatException e){
            return false;
        }
        return true;
    }

}
