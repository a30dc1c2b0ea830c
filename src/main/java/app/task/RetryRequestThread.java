/*
 * Runs one upload request on its own thread and retries it up to three times when the response is
 * not valid. It pauses between attempts for a backoff computed from the attempt count. The outcome
 * is kept in a field that getResult reads, so callers should read it only after the thread has
 * finished, for example after join.
 */
package app.task;

import android.util.Log;

import app.cache.store.AndroidInfo;
import upload.request.ResponseWrapper;
import upload.request.UploadRequest;

public class RetryRequestThread extends Thread {

    private static final String TAG = RetryRequestThread.class.getSimpleName();

    /**
     * The request is used by run and may be null; in that case the first call throws, the
     * exception is caught, and the result is null.
     */
    private UploadRequest request;
    /**
     * Stays null until the first attempt returns. After three invalid replies it holds the last
     * invalid response. After any exception it is null.
     */
    private ResponseWrapper result;

    public RetryRequestThread(UploadRequest request) {
        this.request = request;
        this.result = null;
    }

    private String getLogPrefix() {
        return "[--- "
                + RetryRequestThread.class.getSimpleName()
                + " ---]";
    }

    public ResponseWrapper getResult() {
        return result;
    }

    @Override
    public void run() {
        int retryCount = 0;

        try {
            // Each attempt increments retryCount only after an invalid reply, so there are at most
            // three calls. With counts 0, 1 and 2, computeBackoffMillis gets those three values in
            // that order.
            while (retryCount < 3) {
                try {
                    Log.w(TAG, getLogPrefix() +
                            "{RetryCount:" + retryCount + "}|STARTED|"
                            + " Request = "
                            + (request == null ? request : request.toString()));
                    request.setRetried(true);
                    result = request.call();
                    if (!result.isValid()) {
                        long retryInterval =
                                AndroidInfo.computeBackoffMillis(retryCount);
                        Log.w(TAG, getLogPrefix()
                                + " Attempt Retry After " + retryInterval + "(ms)"
                                + " : RetryCount/MaxRetryCount("
                                + retryCount + "/3)");
                        Thread.sleep(retryInterval);
                        ++retryCount;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, getLogPrefix()
                            + "|ERROR|"
                            + " Exception = "
                            + AndroidInfo.stackTraceToString(e));
                    result = null;
                    break;
                }
            }
        } finally {
            Log.w(TAG, getLogPrefix()
                    + "|COMPLETED|"
                    + " RequestResult = "
                    + (result == null ? result : result.toString()));
        }
    }
}
