/*
 * Tracks parallel upload tasks where any finishing task may return the final valid response. Each
 * completion adds to the byte and time totals and reports progress. The first valid response marks
 * the rest complete and reports onSuccess once. If every task finishes with only interim
 * responses, a recheck request on a separate thread decides between onSuccess and onFailure. An
 * execution failure before any valid response cancels all tasks and reports onFailure once.
 */
package app.upload.task.batch;

import android.util.Log;

import app.cache.store.AndroidInfo;
import app.cache.store.RequestInfoBuilder;
import app.task.RetryRequestThread;
import app.upload.ErrorCode;
import app.upload.LogType;
import app.upload.callback.SimpleUploadListener;
import app.upload.task.UploadTask;
import app.upload.UploadService;
import net.jalvovia.model.TransferStats;
import upload.request.ResponseWrapper;
import upload.request.UploadRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelBatch extends TaskListener {

    private final static String LOG_TAG = ParallelBatch.class.getSimpleName();

    private AtomicBoolean successFlag;
    private AtomicBoolean cancelFlag;
    private AtomicBoolean errorFlag;

    /**
     * Set when a valid response arrives; after that, interim completions report nothing and
     * execution failures are only logged as warnings.
     */
    private AtomicBoolean cancelled;
    private AtomicBoolean startNotified;

    /**
     * Counts down from taskCount as completions are reported; if it reaches zero through interim
     * responses, the recheck runs.
     */
    private AtomicInteger remaining;

    private int taskCount;
    private List<UploadTask> tasks;
    private TransferStats result;
    private SimpleUploadListener callback;

    public ParallelBatch(int tasksCount, SimpleUploadListener callback, long len) {
        this.taskCount = tasksCount;
        this.cancelled = new AtomicBoolean(false);
        this.startNotified = new AtomicBoolean(false);
        this.successFlag = new AtomicBoolean(false);
        this.errorFlag = new AtomicBoolean(false);
        this.cancelFlag = new AtomicBoolean(false);
        this.remaining = new AtomicInteger(tasksCount);
        this.tasks = Collections.synchronizedList(new ArrayList<UploadTask>());
        this.result = new TransferStats();
        this.callback = callback;
    }

    private void cancelAll() {
        Iterator<UploadTask> iterator = tasks.iterator();
        UploadTask task;
        while (iterator.hasNext()){
            task = iterator.next();
            task.cancelTask(true);
        }
    }

    @Override
    protected void onDone(UploadTask task) {
        try {
            ResponseWrapper responseWrapper = task.get();
            TransferStats fileDataTransferInfo = responseWrapper.getFileDataTransferInfo();
            result.addTransferByteSize(fileDataTransferInfo.getTransferByteSize());
            result.addTransferTimeMillis(fileDataTransferInfo.getTransferTimeMillis());
            // An invalid response is an interim result: it counts toward progress but does not
            // finish the upload.
            if(!responseWrapper.isValid()){
                if(!cancelled.get() && callback != null) {
                    // The decrement happens only when a callback is set and no valid response has
                    // arrived.
                    callback.onPartUploaded(taskCount - remaining.decrementAndGet(), taskCount, fileDataTransferInfo);
                    if(remaining.get() == 0) {
                        //all sub tasks done
                        ResponseWrapper recheckResponse = recheck(task.getRequest());

                        // A null or invalid recheck result ends the upload with
                        // NO_SUCCESS_RESPONSE.
                        if(recheckResponse != null && recheckResponse.isValid()){
                            callback.onSuccess(recheckResponse.getResultData(), result);
                        }else {
                            Log.e(LOG_TAG, ErrorCode.NO_SUCCESS_RESPONSE.getMessage());
                            callback.onFailure(task.getRequest().getRequestId(), new IllegalStateException(ErrorCode.NO_SUCCESS_RESPONSE.getCodeText()));
                        }
                    }
                }
            }else{
                Log.i(LOG_TAG, "========== [ UPLOAD SUCCESS ] ==========");
                cancelled.set(true);
                if(!successFlag.getAndSet(true)){
                    // Example: taskCount 5 with two interim completions leaves remaining at 3;
                    // this valid response drops it to 2, and the loop reports 3, 4 and 5 of 5
                    // before onSuccess.
                    int sRemaining = remaining.decrementAndGet();
                    while(sRemaining >= 0)
                    {
                        if(callback != null) {
                            callback.onPartUploaded(taskCount - sRemaining, taskCount, fileDataTransferInfo);
                        }
                        sRemaining--;
                    }
                    if(callback != null){
                        // The totals passed here cover only the tasks completed up to now.
                        callback.onSuccess(responseWrapper.getResultData(), result);
                    }
                }
            }
        } catch (CancellationException | InterruptedException c) {
        } catch (ExecutionException e) {
            if(!cancelled.get()) {
                Log.e(LOG_TAG, AndroidInfo.stackTraceToString(e));
                // Any failure before a valid response cancels every registered task; errorFlag
                // limits onFailure to the first failure.
                cancelAll();
                if (!errorFlag.getAndSet(true)) {
                    if(callback != null)
                        callback.onFailure(task.getRequest().getRequestId(), e);
                }
                UploadService.dispatchLog(LogType.ERROR, RequestInfoBuilder.errorParams(task.getRequest(), e));
            }else{
                Log.w(LOG_TAG, AndroidInfo.stackTraceToString(e));
            }
        }
    }

    @Override
    public void onAdd(UploadTask task) {
        tasks.add(task);
        if(tasks.size() == taskCount){
            if(callback != null){
                callback.onTasksCreated(tasks);
            }
        }
    }

    @Override
    public void onStart(UploadTask task) {
        if(!this.startNotified.getAndSet(true)) {
           if(callback != null){
                 // Fires once, when the first task starts.
                 callback.onStart();
            }
        }
    }

    @Override
    public void onCancel(UploadTask task) {
        if(!this.cancelFlag.getAndSet(true)) {
            if(callback != null){
                 callback.onCancel(taskCount);
            }
        }
    }

    /**
     * Starts a RetryRequestThread and joins it. This blocks the handler and, through the
     * synchronized notify methods, every other event for this batch until the thread ends.
     * Exceptions are logged, and the thread's result is returned anyway.
     */
    private ResponseWrapper recheck(UploadRequest request) {
        RetryRequestThread task =  new RetryRequestThread(request);
        try {
            task.start();
            task.join();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Rechecking Upload Error. Exception = " + AndroidInfo.stackTraceToString(e));
        }
        return task.getResult();
    }

}
