package app.net;

import android.os.Handler;

import java.util.List;

/**
 * Posts the scene's pump to its handler while packets wait in the queue. It sleeps on the
 * queue's monitor, which ConnectionThread notifies per packet; a scene stops it by clearing
 * running or waiting and notifying.
 */
public class MessageLoop extends Thread {
    public final Handler handler;
    public final Runnable pump;
    public final List<String> queue;
    public volatile boolean running = true;
    public volatile boolean waiting = true;

    public MessageLoop(Handler handler, Runnable pump, List<String> queue) {
        this.handler = handler;
        this.pump = pump;
        this.queue = queue;
    }

    @Override
    public void run() {
        while (running && waiting) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    try {
                        queue.wait(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running || !waiting || queue.isEmpty()) continue;
            }
            handler.post(pump);
            synchronized (queue) {
                try {
                    queue.wait(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
