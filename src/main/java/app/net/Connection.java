package app.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The socket to the game server named by the server list. A packet is UTF-8 text preceded by its
 * length in bytes as a 4-byte big-endian int (README, protocol choices).
 */
public class Connection {
    public Socket socket = null;
    public DataInputStream input = null;
    public DataOutputStream output = null;

    public boolean connect(String host, int port) {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setTcpNoDelay(true);
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            close(true);
            return false;
        }
    }

    public String read() throws IOException {
        byte[] data = new byte[input.readInt()];
        input.readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    public synchronized void write(String message) throws IOException {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        output.writeInt(data.length);
        output.write(data);
        output.flush();
    }

    public void close(boolean force) {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
