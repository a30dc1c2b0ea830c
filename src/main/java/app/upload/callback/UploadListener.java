package app.upload.callback;

import app.upload.ApiEndpoint;
import app.upload.ExecutionMode;
import app.upload.UploadMode;
import app.upload.task.UploadTask;
import net.jalvovia.model.Endpoint;
import net.jalvovia.model.TransferStats;

import java.util.List;
import java.util.Map;

/**
 * Callback providing the progress of file upload tasks
 */
public abstract class UploadListener extends BaseCallback {
    /**
     * Called before the creation phase of upload initialization
     * starts
     *
     * @param callId the id of a group of uploading files
     */
    public void onCreationStart(int callId) {
    }

    /**
     * Called for progress during creation
     * phase of file upload with the same <code>callId</code>
     *
     * @param callId          the call id
     * @param processingCount the progress value
     */
    public void onCreationProgress(int callId, int processingCount) {
    }

    /**
     * Called when the tasks of a group have been created
     *
     * @param callId the id for a group of uploading files
     * @param tasks  the tasks created
     */
    public void onCreation(final int callId, final List<UploadTask> tasks) {
    }

    /**
     * Called when the tasks of all groups have been created
     *
     * @param uploadTasksCalls the tasks created, by call id
     */
    public void onCreationComplete(final Map<Integer, List<UploadTask>> uploadTasksCalls) {
    }

    /**
     * Called when the creation phase fails
     *
     * @param callId            the call id
     * @param e                 the exception
     */
    public abstract void onCreationFailure(final int callId, final Exception e);

    /**
     * Called before the preparation phase
     *
     * @param callId the call id
     */
    public void onPreparationStart(final int callId) {
    }

    /**
     * Called when a file for a group is prepared successfully for uploading
     *
     * @param callId        the call id
     * @param uploadMode    the upload mode
     * @param executionMode the execution mode
     * @param filePath      path to the file
     */
    public void onPreparationSuccess(final int callId,
                                     final UploadMode uploadMode,
                                     final ExecutionMode executionMode,
                                     final String filePath) {
    }

    /**
     * Called when the preparation phase fails
     *
     * @param callId           the call id
     * @param e                the exception
     */
    public abstract void onPreparationFailure(final int callId, final Exception e);

    /**
     * Called when the preparation phase is complete
     *
     * @param callIdFilePaths the file paths, by call id
     */
    public void onPreparationComplete(final Map<Integer, String> callIdFilePaths) {
    }

    /**
     * Called when the upload of a group starts
     *
     * @param callId    the call id
     * @param chunkSize the chunk value
     */
    public void onFileUploadStart(final int callId, final int chunkSize) {
    }

    /**
     * Called for progress of the upload
     *
     * @param callId                 the call id
     * @param current_chunk          the current chunk
     * @param number_of_requests     the total number of parts
     * @param uploadProgressAndTotal the transfer stats
     */
    public void onFileUploadProgress(final int callId,
                                     final int current_chunk,
                                     final int number_of_requests,
                                     final TransferStats uploadProgressAndTotal) {
    }

    /**
     * Called if a file fails during upload
     *
     * @param callId   the call id
     * @param filePath the path to file
     * @param e        the exception
     */
    public abstract void onFileUploadFailure(final int callId, final String filePath, final Exception e);

    /**
     * Called when the upload of a group succeeds
     *
     * @param callId the call id
     */
    public void onFileUploadSuccess(final int callId, Endpoint statusServiceEndpoint, TransferStats transferStats) {
    }

    /**
     * Called when the uploads of all groups are complete
     *
     * @param endpoints     the endpoints, by call id
     * @param transferStats the transfer stats, by call id
     */
    public abstract void onFileUploadComplete(
            final Map<Integer, Endpoint> endpoints,
            final Map<Integer, TransferStats> transferStats);

    /**
     * Called when request for a <code>call id</code> is canceled
     */
    public void onFileUploadCancel(final int callId) {
    }

    /**
     * Reports a retry of a request for a call id, with the retry count, the wait before retrying
     * and the exception that triggered it; by default it does nothing.
     */
    public void onRequestRetry(
            final int callId,
            final ApiEndpoint endpoint,
            final int retryCount,
            final long after,
            final Exception exception) {
    }

    /**
     * Redeclared as abstract so every concrete listener must handle precondition errors.
     */
    @Override
    public abstract void onPreCheckError(final Exception e);


    // File Upload Degree of Progress Listener
    public final synchronized void publishFileDataUploadProgress(final int callId, final long totalPartSizeInBytes, final long transferredPartSizeInBytes, final int partNumber, final int totalPartCount) {
        // Being synchronized on the listener serializes progress callbacks from parallel part
        // uploads, so onFileDataUploadProgress is never entered concurrently on the same instance.
        this.onFileDataUploadProgress(callId, totalPartSizeInBytes, transferredPartSizeInBytes, partNumber, totalPartCount);
    }


    /**
     * 준비 단계
     */
    public void onFileDataUploadPreparation(final int callId, final long totalFileSizeInBytes) {
    }


    /**
     * 파일 업로드 진행 상태 발생 콜백
     */
    protected void onFileDataUploadProgress(final int callId, final long totalPartSizeInBytes, final long transferredPartSizeInBytes, final int partNumber, final int totalPartCount) {
    }

}
