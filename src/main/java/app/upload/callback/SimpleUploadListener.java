package app.upload.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.upload.ApiEndpoint;
import app.upload.task.UploadTask;
import net.jalvovia.model.Endpoint;
import net.jalvovia.model.TransferStats;

import java.util.List;

/**
 * Callback providing the progress of a single file upload
 */
public abstract class SimpleUploadListener extends BaseCallback {
    /**
     * Called when the upload starts
     */
    public void onStart() {
    }

    /**
     * Called in the preparation phase with the total file size
     */
    public void onPreparation(long totalFileSizeInBytes) {}

    /**
     * Called when the upload tasks have been created
     *
     * @param tasks the tasks created
     */
    public void onTasksCreated(@NonNull final List<UploadTask> tasks) {}

    /**
     * Called when an error occurs
     *
     * @param exceptionInfo the exception
     */
    public abstract void onError(@Nullable final Exception exceptionInfo);

    /**
     * Called when a part has been uploaded
     *
     * @param taskIndex     current task index
     * @param taskCount     tasks count
     * @param transferStats the transfer stats
     */
    public void onPartUploaded(final int taskIndex, final int taskCount, final TransferStats transferStats) {}

    /**
     * Called when the upload fails
     *
     * @param e the exception
     */
    public abstract void onFailure(@NonNull final String taskInfo, @NonNull final Exception e);

    /**
     * Called when all parts of the file are uploaded
     */
    public void onSuccess(Endpoint statusServiceEndpoint, TransferStats transferStats) { }

    /**
     * Called when the upload is canceled
     */
    public void onCancel(final int callId) {}

    /**
     * Called before a request is retried, with the attempt number and the wait before it; by
     * default it does nothing.
     */
    public void onRetry(
            ApiEndpoint endpoint,
            int retryCount,
            long after,
            Exception exception) {}


    /**
     * Called when the upload is complete
     */
    public void onComplete() {}

    /**
     * Redeclared as abstract so every concrete listener must handle precondition errors.
     */
    @Override
    public abstract void onPreCheckError(final Exception e);


    // File Upload Degree of Progress Listener
    public final synchronized void publishProgress(final long totalPartSizeInBytes, final long transferredPartSizeInBytes, final int partNumber, final int totalPartCount) {
        // Being synchronized on the listener keeps onProgress calls from concurrent parts from
        // overlapping on the same instance.
        this.onProgress(totalPartSizeInBytes, transferredPartSizeInBytes, partNumber, totalPartCount);
    }

    /**
     * 파일 업로드 진행 상태 발생 콜백
     */
    protected void onProgress(final long totalPartSizeInBytes, final long transferredPartSizeInBytes, final int partNumber, final int totalPartCount) {}

}
