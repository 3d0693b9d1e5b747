// Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils.http), written for this app: the handle that cancels a running transfer.
package com.lidroid.xutils.http;

public abstract class HttpHandler<T> {

    private boolean cancelled;
    private boolean finished;

    protected HttpHandler() {
    }

    /** Stops the transfer; no later callback except onCancelled. Does nothing once it has finished. */
    public void cancel() {
        synchronized (this) {
            if (cancelled || finished) {
                return;
            }
            cancelled = true;
        }
        onCancel();
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    /** Marks the transfer finished; false if it was cancelled first. */
    protected synchronized boolean finish() {
        if (cancelled) {
            return false;
        }
        finished = true;
        return true;
    }

    /** Called once, on the thread that called cancel(), to abort the work. */
    protected abstract void onCancel();
}
