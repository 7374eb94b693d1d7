/*
 * Base thread for long-running workers: run() calls the subclass's doWork() and then chooses the
 * cancellation or completion hook from the interrupt flag. The two enums hold status and error
 * values.
 */
package com.norvinor.website.util.thread;

public abstract class AsyncTask extends Thread {

    public AsyncTask() {
        TaskStatus status = TaskStatus.PENDING;
        TaskError error = TaskError.NONE;
    }

    public enum TaskError {
        NONE, NETWORK_NOT_OPEN, SERVER_NO_RESPONSE, SERVER_DATA_EXCEPTION
    }

    public enum TaskStatus {
        PENDING, RUNNING, COMPLETE, CANCELLED
    }

    @Override public void interrupt() {
        super.interrupt();
    }

    @Override public void run() {
        TaskStatus status = TaskStatus.RUNNING;
        if (!isInterrupted()) {
            doWork();
        }
        // The flag is read again after doWork, so an interrupt during the work leads to
        // onCancelled rather than onComplete.
        if (isInterrupted()) {
            status = TaskStatus.CANCELLED;
            onCancelled();
        } else {
            status = TaskStatus.COMPLETE;
            onComplete();
        }
    }

    protected abstract void doWork();
    private void onCancelled() {

    }

    private void onComplete() {

    }

}
