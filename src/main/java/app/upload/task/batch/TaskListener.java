/*
 * Base for batch listeners that UploadTask notifies on add, start, done and cancel. Each notify
 * method is final and synchronized on the listener, so one batch's handlers never overlap and its
 * counters change one event at a time.
 */
package app.upload.task.batch;

import app.upload.task.UploadTask;

/**
 * callback 패턴을 제공하는 Abstract 클래스
 * UploadTask의 콜백으로 유지된다.
 */
public abstract class TaskListener {

    /** Notification entrypoints
     * @see app.upload.task.UploadTask
     **/
    public final synchronized void notifyCancel(UploadTask task){
        onCancel(task);
    }

    public final synchronized void notifyDone(UploadTask task) {
        onDone(task);
    }

    public final synchronized void notifyAdd(UploadTask task) {
        onAdd(task);
    }

    public final synchronized void notifyStart(UploadTask task){ onStart(task); }

    /**Abstract Handler functions.*/
    protected abstract void onCancel(UploadTask task);
    protected abstract void onDone(UploadTask task);
    protected abstract void onAdd(UploadTask task);
    protected abstract void onStart(UploadTask task);
}
