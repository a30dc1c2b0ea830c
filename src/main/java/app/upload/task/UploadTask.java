/*
 * Runs an UploadRequest as a FutureTask and reports its lifecycle to an optional TaskListener: add
 * during construction, start just before the request runs, done afterwards, and cancel when
 * cancel() succeeds.
 */
package app.upload.task;

import app.upload.task.batch.TaskListener;
import upload.request.ResponseWrapper;
import upload.request.UploadRequest;

import java.util.concurrent.FutureTask;

public class UploadTask extends FutureTask<ResponseWrapper> {

    private UploadRequest request;
    private final TaskListener listener;

    public UploadTask(UploadRequest callable, TaskListener listener){
        super(callable);
        this.request = callable;
        this.listener = listener;

        if (this.listener != null){
            this.listener.notifyAdd(this);
        }

    }

    /**
     * Cancels without notifying the listener, so a batch can cancel its tasks from inside its own
     * handlers without firing onCancel.
     */
    public boolean cancelTask(boolean mayInterruptIfRunning){
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean result = super.cancel(mayInterruptIfRunning);
        if(result  && (listener != null)){
            listener.notifyCancel(this);
        }
        return result;
    }

    @Override
    public void run() {
        try {
            if (!isCancelled()) {
                if (listener != null){
                    listener.notifyStart(this);
                }
                super.run();
            }
        } finally {
            if (listener != null) {
                listener.notifyDone(this);
            }
        }
    }

    public UploadRequest getRequest() {
        return request;
    }
}
