/*
 * One shared SerialWorker named SQLiteThread, made lazily under the class lock, so database work
 * queued on it runs strictly in order.
 */
package com.talviria.thread;

/**
 * The serial worker for local database writes.
 */
public class SQLiteThread extends SerialWorker {
    private static SQLiteThread m_Inst;

    private SQLiteThread() {
        super("SQLiteThread");
    }

    public static synchronized SQLiteThread getInstance() {
        if (m_Inst == null) {
            m_Inst = new SQLiteThread();
        }
        return m_Inst;
    }
}
