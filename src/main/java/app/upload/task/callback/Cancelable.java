/*
 * Lets code ask whether an upload was cancelled; VideoUploadRunnable polls it between steps.
 */
package app.upload.task.callback;

public interface Cancelable {
    boolean isCanceled();
}
