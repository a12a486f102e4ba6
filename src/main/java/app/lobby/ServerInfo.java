/*
 * Holds one game server's name, address, load figures and display fields. Each getter reads one
 * field. getIconIndex returns serverIcon, getCapacity returns maxUser, and getCurrentCount returns
 * user. setFull is the only setter.
 */
package app.lobby;

/**
 * One game server of the server list (the gs element of the login and server-list replies).
 */
public class ServerInfo {
    public String name = "";
    public String host = "";
    public int port = 0;
    public byte order = 0;
    public int user = 0;
    public int maxUser = 0;
    public int session = 0;
    public int maxSession = 0;
    public int serverId = 0;
    public String info = "";
    public int serverIcon = 0;
    public boolean full = false;

    public String getName() { return name; }

    public String getHost() { return host; }

    public int getPort() { return port; }

    public int getServerId() { return serverId; }

    public int getIconIndex() { return serverIcon; }

    public int getCapacity() { return maxUser; }

    public int getCurrentCount() { return user; }

    public String getInfo() { return info; }

    public void setFull(boolean full) { this.full = full; }
}
