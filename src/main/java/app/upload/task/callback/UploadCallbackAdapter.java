/*
 * Forwards one file's upload events to a multi-file UploadListener, tagging each event with the
 * file index fixed at construction.
 */
package app.upload.task.callback;

import app.upload.callback.SimpleUploadListener;
import app.upload.callback.UploadListener;
import app.upload.task.UploadTask;
import net.jalvovia.model.Endpoint;
import net.jalvovia.model.TransferStats;

import java.util.List;

public class UploadCallbackAdapter extends SimpleUploadListener {

    int index;
    /**
     * Every forwarding method dereferences this field, so it must not be null.
     */
    UploadListener callback;

    public UploadCallbackAdapter (int index, UploadListener callback){
        this.index= index;
        this.callback = callback;
    }

    @Override
    public void onError(Exception e) {
        // A general error is reported as a creation failure for this file.
        callback.onCreationFailure(index, e);
    }
    @Override
    public void onPreCheckError(Exception e) {
        // Forwarded without the index.
        callback.onPreCheckError(e);
    }

    @Override
    public void onTasksCreated(List<UploadTask> tasks) {
        // The inherited behavior runs before forwarding, here and in the other overrides that call
        // super.
        super.onTasksCreated(tasks);
        callback.onCreation(index, tasks);
    }

    @Override
    public void onFailure(String requestId, Exception e) {
        callback.onFileUploadFailure(index, requestId, e);
    }

    @Override
    public void onPartUploaded(int current, int total, TransferStats uploadInfo) {
        super.onPartUploaded(current, total, uploadInfo);
        callback.onFileUploadProgress(index, current, total, uploadInfo);
    }

    @Override
    public void onSuccess(Endpoint endpoint, TransferStats uploadInfo) {
        super.onSuccess(endpoint, uploadInfo);
        callback.onFileUploadSuccess(index, endpoint, uploadInfo);
    }

}
