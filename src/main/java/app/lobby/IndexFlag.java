/*
 * Holds an int code and a flag truncated to one byte.
 */
package app.lobby;

public class IndexFlag {
    public int code;
    public byte flag;

    public IndexFlag(int code, int flag) {
        this.code = code;
        this.flag = (byte) flag;
    }
}
