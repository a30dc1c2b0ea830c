/*
 * Tracks a fixed number of chunk upload tasks for one upload. It collects them as they register,
 * forwards the first start and the first cancel once each, adds every successful chunk's bytes and
 * time to a running total, and reports progress as completed over total. It never reports overall
 * success; VideoUploadRunnable does that after validation. The first execution failure before any
 * chunk succeeds cancels all tasks and reports onFailure once.
 */
package app.upload.task.batch;

import android.util.Log;

import app.cache.store.AndroidInfo;
import app.cache.store.RequestInfoBuilder;
import app.upload.LogType;
import app.upload.callback.SimpleUploadListener;
import app.upload.task.UploadTask;
import app.upload.UploadService;
import net.jalvovia.model.TransferStats;
import upload.request.ResponseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ChunkBatch extends TaskListener {

    private final static String LOG_TAG = ChunkBatch.class.getSimpleName();

    private AtomicBoolean successFlag;
    private AtomicBoolean cancelFlag;
    private AtomicBoolean errorFlag;

    /**
     * Set by the first successful completion; after that, execution failures are only logged as
     * warnings and no longer cancel the batch or report failure.
     */
    private AtomicBoolean cancelled;
    private AtomicBoolean startNotified;

    /**
     * Starts at taskCount and drops by one per successful completion; progress is reported as
     * taskCount minus this value.
     */
    private AtomicInteger remaining;

    private int taskCount;
    private List<UploadTask> tasks;
    private TransferStats result;
    private SimpleUploadListener callback;

    public ChunkBatch(int tasksCount, SimpleUploadListener callback){
        this.taskCount = tasksCount;
        this.cancelled = new AtomicBoolean(false);
        this.startNotified = new AtomicBoolean(false);
        this.successFlag = new AtomicBoolean(false);
        this.errorFlag = new AtomicBoolean(false);
        this.cancelFlag = new AtomicBoolean(false);
        this.remaining = new AtomicInteger(taskCount);
        this.tasks = Collections.synchronizedList(new ArrayList<UploadTask>());
        this.result = new TransferStats();
        this.callback = callback;
    }

    /**
     * Uses cancelTask, so this batch's onCancel is not fired; running tasks are interrupted, and
     * tasks that already finished keep their result.
     */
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
            // Does not block, because notifyDone is called after the task's run returned; a
            // cancelled task throws CancellationException here, and that exception is ignored.
            ResponseWrapper responseWrapper = task.get();
            TransferStats fileDataTransferInfo = responseWrapper.getFileDataTransferInfo();
            result.addTransferByteSize(fileDataTransferInfo.getTransferByteSize());
            result.addTransferTimeMillis(fileDataTransferInfo.getTransferTimeMillis());

            cancelled.set(true);
            if(callback != null) {
                // Example: with taskCount 4, the second completion drops remaining from 3 to 2 and
                // reports 2 of 4.
                callback.onPartUploaded(taskCount - remaining.decrementAndGet(), taskCount, fileDataTransferInfo);
            }
            Log.i(LOG_TAG, String.format("========== [ CHUNK UPLOAD UPLOADING (%d/%d) ] ==========", taskCount - remaining.get(), taskCount));

            if(remaining.get() > 0)
            {
                //DO NOTHING
            }else{
                Log.i(LOG_TAG, "========== [ CHUNK UPLOAD SUCCESS ] ==========");
            }

        } catch (CancellationException | InterruptedException c) {
        } catch (ExecutionException e) {
            if(!cancelled.get()) {
                Log.e(LOG_TAG, AndroidInfo.stackTraceToString(e));
                cancelAll();
                // Later failures still cancel tasks and dispatch error logs, but only the first
                // reaches onFailure.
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
        // Fires only when the count equals taskCount exactly.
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
        // Only UploadTask.cancel reaches here, not cancelAll's cancelTask calls, and only the
        // first cancel is forwarded.
        if(!this.cancelFlag.getAndSet(true)) {
            if(callback != null){
                 callback.onCancel(taskCount);
            }
        }
    }

}
