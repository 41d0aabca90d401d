/*
 * One shared SerialWorker named HttpThread, made on first getInstance; network work queued on it
 * runs strictly one after another.
 */
package com.talviria.thread;

/**
 * The serial worker for network requests.
 */
public class HttpThread extends SerialWorker {
    private static HttpThread m_Inst;

    private HttpThread() {
        super("HttpThread");
    }

    public static synchronized HttpThread getInstance() {
        if (m_Inst == null) {
            m_Inst = new HttpThread();
        }
        return m_Inst;
    }
}
