/*
 * Uploads one video. A session request yields a video id, the file is split into ranges uploaded
 * as parallel chunk tasks through UploadService, and every task is awaited. A validation endpoint
 * is then polled once per second until its status is DONE, which ends in onSuccess with the
 * returned endpoint. The cancel token is checked before chunks are sent, after they finish and
 * before each poll; cancellation before the chunks or during polling ends in onComplete. Session
 * errors and failed or invalid chunks end in onError.
 */
package app.upload.video;

import android.graphics.Point;
import android.util.Log;

import app.cache.store.AndroidInfo;
import app.cache.store.FileUtils;
import app.cache.store.RequestInfoBuilder;
import app.upload.ApiEndpoint;
import app.upload.ErrorCode;
import app.upload.ExecutionMode;
import app.upload.LogType;
import app.upload.UploadMode;
import app.upload.callback.RequestTransformer;
import app.upload.callback.SimpleUploadListener;
import app.upload.task.UploadTask;
import app.upload.task.batch.ChunkBatch;
import app.upload.task.callback.Cancelable;
import app.upload.UploadService;
import net.jalvovia.model.ServerInfo;
import net.jalvovia.model.TransferStats;
import net.jalvovia.model.response.ChunkResponse2;
import net.jalvovia.model.response.FileResponse;
import net.jalvovia.model.response.ServiceInfo;
import net.jalvovia.model.response.UnitResponse;
import upload.request.ChunkUploadRequest;
import upload.request.FileUploadRequest;
import upload.request.ResponseWrapper;
import upload.request.ServiceRequest;
import upload.request.UploadRequest;
import upload.request.param.VideoChunkParams;
import upload.request.param.VideoSessionParams;
import upload.request.param.VideoValidateParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class VideoUploadRunnable implements Runnable {
    ServerInfo environment;
    File cacheRootDir;
    int threadCount;
    String sessionId;
    String fileName;
    String filePath;
    long chunkLimit;
    SimpleUploadListener callback;
    Cancelable cancelToken;
    RequestTransformer requestTransformer;

    public VideoUploadRunnable(File cacheRootDir, ServerInfo environment, String sessionId, String fileName, String filePath, long chunkLimit, int threadCount, RequestTransformer requestTransformer, SimpleUploadListener callback, Cancelable cancelToken) {

        // onStart fires on the constructing thread before run; the ChunkBatch created later sends
        // another onStart when the first chunk task starts.
        if(callback != null){
            callback.onStart();
        }

        this.cacheRootDir = cacheRootDir;
        this.environment = environment;
        this.sessionId = sessionId;
        this.fileName = fileName;
        this.filePath = filePath;
        this.chunkLimit = chunkLimit;
        this.callback = callback;
        this.cancelToken = cancelToken;
        this.requestTransformer = requestTransformer;
        this.threadCount = threadCount;
    }

    /**
     * Runs the session request synchronously. On failure it logs, dispatches an error log built
     * from the request (still null if its construction threw), and rethrows so run reports
     * onError.
     */
    private ResponseWrapper<FileResponse> createSession(ServerInfo environment, File cacheRootDir, String sessionId, String fileName, String filePath, long chunkLimit) throws IOException, InterruptedException, JSONException {
        File videoFile = new File(filePath);
        ResponseWrapper<FileResponse> result = null;
        UploadRequest<ResponseWrapper<FileResponse>, FileResponse> request = null;
        try {
            request = new FileUploadRequest(cacheRootDir, ApiEndpoint.VIDEO_SESSION, new VideoSessionParams(sessionId, fileName, videoFile, chunkLimit), environment.getDomain(), 1, null, null);
            result = request.call();

        } catch (Exception e) {
            Log.e(VideoUploadRunnable.class.getSimpleName(), ErrorCode.PREPARATION_FAILURE.getMessage() + " Exception = " + AndroidInfo.stackTraceToString(e));
            UploadService.dispatchLog(LogType.ERROR, RequestInfoBuilder.errorParams(request, e));
            throw e;
        }
        return result;
    }

    @Override
    public void run() {
        try {
            ResponseWrapper<FileResponse> response = createSession(environment, cacheRootDir, sessionId, fileName, filePath, chunkLimit);
            response.getResponseBody();
            // The video id from the session response keys both the chunk uploads and the
            // validation polling.
            ServiceInfo serviceInfo = response.getResponseBody().getServiceInfo();
            File videoFile = new File(filePath);
            // A cancelled token skips the upload and reports completion instead; a null token
            // never cancels.
            if (cancelToken == null || !cancelToken.isCanceled()){
                // The chunk limit is narrowed to int here, so it must fit in an int for the file
                // to be split as configured.
                Boolean result = uploadChunks(videoFile, serviceInfo.getVideoId(), sessionId, (int)chunkLimit, callback);
                // If the token is cancelled while chunks upload, this branch sends onError rather
                // than onComplete.
                if (result && (cancelToken == null || !cancelToken.isCanceled())){
                    awaitValidation(serviceInfo.getVideoId(), null, callback, cancelToken);
                } else {
                    if (callback != null){
                        callback.onError(new Exception("Video Upload Fail"));
                    }
                }
            }else{
                if(callback != null) {
                    callback.onComplete();
                }
            }
        }catch (Exception e){
            if(callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Blocks on each task's result in list order. The first invalid response stops the wait and
     * returns false, and any exception, including a failed or cancelled chunk, also returns false.
     */
    private boolean uploadChunks(File file, String videoId, String sessionId, int chunkLimit, SimpleUploadListener callback) {
        try {
            // Every chunk request allows the configured number of retries.
            List<UploadRequest> createRequests = buildChunkRequests(UploadService.getEnvironment().getApiKey(), sessionId, videoId, this.cacheRootDir, file, UploadService.getMaxRetryCount(), chunkLimit, requestTransformer, callback);
            List<UploadTask> tasks = wrapTasks(createRequests, callback);
            // The ChunkBatch already passed its own list of these tasks to onTasksCreated when the
            // last task was added, so the callback receives this event twice.
            if (callback != null) {
                callback.onTasksCreated(tasks);
            }
            UploadService.submitTasks(UploadMode.CHUNK, ExecutionMode.PARALLEL, tasks);
            boolean flag = true;
            for (int i = 0; i < tasks.size(); i++) {
                UploadTask uploadTask = tasks.get(i);
                // get() blocks until that chunk finishes; the tasks run in parallel, so waiting in
                // order only delays the check.
                ResponseWrapper responseWrapper = uploadTask.get();
                if (!responseWrapper.isValid()) {
                    flag = false;
                    break;
                }
            }
            return flag;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Polls until the status is DONE, the token is cancelled or a request throws. There is no
     * limit on the number of polls, and exceptions propagate to run.
     */
    private void awaitValidation(String videoId, TransferStats result, SimpleUploadListener callback, Cancelable cancelToken) throws IOException, InterruptedException, JSONException {
        UnitResponse unitResponse;
        while (true){
            if (cancelToken != null && cancelToken.isCanceled()){
                if(callback != null) {
                    callback.onComplete();
                }
                return;
            }
            // A new request is built for every poll.
            UploadRequest<ResponseWrapper<UnitResponse>, UnitResponse> request = new ChunkUploadRequest(cacheRootDir, ApiEndpoint.VIDEO_VALIDATE, new VideoValidateParams(videoId), environment.getPath(),1, null, null);
            ResponseWrapper<UnitResponse> call = request.call();
            unitResponse = call.getResponseBody();
            if (unitResponse.getChunkResponse().getStatus() == ChunkResponse2.VideoStatus.DONE){
                break;
            }

            // poll the validation status once per second
            Thread.sleep(1000);
        }
        if(callback != null){
            // run passes null stats, so onSuccess receives null here.
            callback.onSuccess(unitResponse.getEndpoint(), result);
        }
    }

    /**
     * Reports the file length through onPreparation, then builds one ServiceRequest per range. If
     * splitIntoUnits returns three ranges, the requests carry indices 0, 1 and 2, each with total
     * 3 and its range's y value.
     */
    private static List<UploadRequest> buildChunkRequests(String api_key, String sessionId, String videoId, File cacheRootDir, File file, int maxRetryCount, int chunkLimit, RequestTransformer requestTransformer, SimpleUploadListener callback) {
        List<UploadRequest> requests = new ArrayList<>();
        long len = file.length();
        if(callback != null) {
            callback.onPreparation(len);
        }

        //Split Files
        ArrayList<Point> ranges = FileUtils.splitIntoUnits(file, chunkLimit);

        for(int i = 0; i < ranges.size() ; i++)
        {
            VideoChunkParams params = new VideoChunkParams(videoId, file, sessionId, i, ranges.size(), chunkLimit, ranges.get(i).y);
            ServiceRequest request = new ServiceRequest(cacheRootDir, ApiEndpoint.VIDEO_UPLOAD, params, api_key, maxRetryCount, requestTransformer, callback);
            requests.add(request);
        }
        return requests;
    }

    /**
     * All tasks share one ChunkBatch sized to the request count; each UploadTask constructor
     * registers itself with it, so progress and failure events flow through that batch.
     */
    private static List<UploadTask> wrapTasks(List<UploadRequest> requests, SimpleUploadListener callback) {
        List<UploadTask> task = new ArrayList<>();
        ChunkBatch listener = new ChunkBatch(requests.size(), callback);
        UploadTask uploadTask;
        for(UploadRequest request : requests){
            uploadTask = new UploadTask(request, listener);
            task.add(uploadTask);
        }
        return task;
    }
}
