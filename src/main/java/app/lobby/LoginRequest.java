package app.lobby;

import java.util.Locale;

/**
 * The login packet (1501 account, 1528 social sign-in) sent in answer to 1704.
 */
public class LoginRequest extends IntRecord {
    public String accountName = "";
    public String accountPassword = "";
    public String label = "";
    public String text = "";
    public String versionName = "";
    public String channel = "";
    public String remoteText = "";
    public int serverCode = 0;
    public int stamp = 0;

    public void setType(int type) { value = type; }

    public void setAccountName(String accountName) { this.accountName = accountName; }

    public void setAccountPassword(String accountPassword) { this.accountPassword = accountPassword; }

    public void setLabel(String label) { this.label = label; }

    public void setText(String text) { this.text = text; }

    public void setVersionName(String versionName) { this.versionName = versionName; }

    public void setChannel(String channel) { this.channel = channel; }

    public void setRemoteText(String remoteText) { this.remoteText = remoteText; }

    public void setServerCode(int serverCode) { this.serverCode = serverCode; }

    public void setStamp(int stamp) { this.stamp = stamp; }

    public String toPacket() {
        return String.format(Locale.US, "%x\u0001%x\u0001%x\u0001%s\u0001%s\u0001%s\u0001%s\u0001%s\u0001%s\u0001%s",
                value, stamp, serverCode, accountName, accountPassword, label, text, versionName, channel, remoteText);
    }
}
