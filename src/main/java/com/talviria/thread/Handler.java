package com.talviria.thread;

/**
 * One unit of work for HttpThread or SQLiteThread. action() runs on that worker thread.
 */
public abstract class Handler {
    public abstract void action();
}
