package com.talviria.thread;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * A single serial worker: handlers run one at a time in the order they were added; the worker is a
 * daemon thread started on the first addHandler.
 */
public class SerialWorker {
    private final String TAG;

    private final LinkedBlockingQueue<Handler> m_Queue = new LinkedBlockingQueue<>();
    private Thread m_Worker;

    SerialWorker(String name) {
        TAG = name;
    }

    public void addHandler(Handler handler) {
        m_Queue.add(handler);
        startWorker();
    }

    private synchronized void startWorker() {
        if (m_Worker != null) {
            return;
        }
        m_Worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Handler handler;
                    try {
                        handler = m_Queue.take();
                    } catch (InterruptedException e) {
                        continue;
                    }
                    // One failing action must not stop the queue.
                    try {
                        handler.action();
                    } catch (Throwable t) {
                        Log.e(TAG, "action failed", t);
                    }
                }
            }
        }, TAG);
        m_Worker.setDaemon(true);
        m_Worker.start();
    }
}
