package app.net;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.lobby.AppHelper;

/**
 * Reads the packets of AppHelper.resultListener and appends each to the receive queue
 * AppHelper.initLanguage, notifying its monitor; "0" is appended when the connection is lost.
 * send() hands the packet to a writer thread, so the caller (the main thread) never blocks.
 */
public class ConnectionThread extends Thread {
    public final Connection connection = AppHelper.resultListener;
    public final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });
    public volatile boolean running = true;

    @Override
    public void run() {
        final List<String> queue = AppHelper.initLanguage;
        try {
            while (running) {
                String packet = connection.read();
                synchronized (queue) {
                    queue.add(packet);
                    queue.notify();
                }
            }
        } catch (Exception e) {
            if (running) {
                synchronized (queue) {
                    queue.add("0");
                    queue.notify();
                }
            }
        }
        shutdown();
    }

    public synchronized void send(final String message) {
        if (!running) return;
        writer.execute(() -> {
            try {
                connection.write(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public synchronized void shutdown() {
        running = false;
        writer.shutdown();
    }
}
