/*
 * Runs one HTTP call to the upload service with retries and is the base for every request type
 * here. A subclass supplies the URL, the parameters and the log tag, turns the raw reply into a
 * body K, and wraps that body as T; call() ties these steps together on whichever thread runs this
 * Callable. Each attempt opens a fresh connection, sends, checks status, parses and validates; for
 * upload endpoint types it also caches the result before returning. A SosException or an
 * interruption ends the call at once, and any other exception is retried after a backoff delay.
 */
package upload.request;

import android.util.Log;

import app.cache.store.AndroidInfo;
import app.cache.store.CacheDataStore;
import app.cache.store.HttpRequests;
import app.upload.ApiEndpoint;
import app.upload.SosException;
import app.upload.callback.RequestTransformer;
import app.upload.callback.SimpleUploadListener;
import net.jalvovia.model.TransferStats;
import net.jalvovia.model.response.HttpResponse;
import net.jalvovia.model.response.ResponseBody;
import upload.request.param.ChunkContentType;
import upload.request.param.UploadParameter;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;

public abstract class UploadRequest<T extends ResponseWrapper<K>, K extends ResponseBody> implements Callable<T>
{
    private static final String TAG = UploadRequest.class.getSimpleName();

    // region member variable
    protected String requestId;
    protected ApiEndpoint requestType;
    protected UploadParameter parameter;
    protected File cacheRootDir;
    protected String udServer;
    /**
     * Timeouts in milliseconds, starting at 10_000 and 20_000. call() may replace them on retry
     * and never resets them, so a reused instance keeps the last values.
     */
    protected int connectTimeout;
    protected int readTimeout;
    protected int maxRetryCount;
    /**
     * retryCount counts failed attempts in the current call() and is reset to 0 when call()
     * starts. retried is passed to sendRequest on every attempt.
     */
    protected int retryCount;
    protected boolean retried;
    protected RequestTransformer httpInterceptor;
    protected SimpleUploadListener retryListener;
    // endregion

    abstract T createResult(ApiEndpoint requestType, K responseBody, TransferStats transferStats);

    abstract K parseResponse(HttpResponse httpResponse) throws JSONException;

    public abstract String buildUrl() throws MalformedURLException;

    public abstract Map<String, Object> getParams();

    public abstract String getRequestTag();

    public abstract String getUrlPath();

    public UploadRequest(
            File cacheRootDir,
            ApiEndpoint type,
            UploadParameter parameter,
            String udServer,
            int maxRetryCount,
            RequestTransformer httpInterceptor,
            SimpleUploadListener retryListener)
    {
        // A random UUID per instance, so the same id is logged and passed to the connection
        // helpers on every retry.
        this.requestId = UUID.randomUUID().toString();
        this.cacheRootDir = cacheRootDir;
        this.requestType = type;

        this.parameter = parameter;
        this.udServer = udServer;
        this.maxRetryCount = maxRetryCount;
        this.retryCount = 0;
        this.httpInterceptor = httpInterceptor;

        this.retryListener = retryListener;

        this.connectTimeout = 10_000;
        this.readTimeout = 20_000;
        this.retried = false;
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    public int getMaxRetryCount()
    {
        return maxRetryCount;
    }

    public UploadParameter getParameter()
    {
        return parameter;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public ApiEndpoint getRequestType()
    {
        return requestType;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public String getUdServer()
    {
        return udServer;
    }

    @Override
    public String toString()
    {
        return UploadRequest.class.getSimpleName() +
                "{" +
                "requestId=" + requestId +
                ", cacheRootDir=" + cacheRootDir +
                ", requestType=" + requestType +
                ", parameter=" + parameter +
                ", udServer=" + udServer +
                ", maxRetryCount=" + maxRetryCount +
                ", retryCount=" + retryCount +
                ", httpRequestInterceptor=" + httpInterceptor +
                "}";
    }

    /**
     * call() never clears this flag, so setting it to true before call() applies it from the first
     * attempt.
     */
    public void setRetried(boolean retried)
    {
        this.retried = retried;
    }

    @Override
    public T call() throws IOException, InterruptedException, JSONException
    {
        retryCount = 0;
        HttpURLConnection urlConnection = null;

        while (true)
        {
            try
            {
                // 在任务开始时检查中断标志，便于响应中断
                if (Thread.currentThread().isInterrupted())
                {
                    // Checked before any network work; the same check repeats after the response
                    // arrives and again before caching.
                    throw new InterruptedException("|INTERRUPTED|");
                }

                // The connection is rebuilt on each attempt with the current timeouts, so values
                // changed in the catch block apply on the next try. getParams() runs here and
                // again for sendRequest, so a transformer's transformParams runs twice per
                // attempt.
                urlConnection = HttpRequests.prepareConnection(
                        buildUrl(),
                        requestId,
                        requestType,
                        getParams(),
                        connectTimeout,
                        readTimeout,
                        httpInterceptor);

                // region 发送报文，并接收响应
                HttpResponse httpResponse = HttpRequests.sendRequest(
                        urlConnection,
                        requestId,
                        requestType,
                        getParams(),
                        retried,
                        retryListener);
                Log.d(TAG, getRequestTag() + "{RetryCount:" + retryCount + "} Response = " + httpResponse.toString());
                // endregion

                // region 处理响应
                // 接收输出后，再次检查可能任何时候发出的中断信号
                if (Thread.currentThread().isInterrupted())
                {
                    throw new InterruptedException("|INTERRUPTED|");
                }

                // region 校验响应
                httpResponse.checkStatus();
                // endregion

                // region 对响应报文进行二次解析
                K responseBody = parseResponse(httpResponse);
                // Exceptions from checkStatus, parseResponse or validate reach the catch blocks
                // below: a SosException ends the call, and other exceptions are retried.
                responseBody.withRequestType(requestType).validate();
                Log.d(TAG, getRequestTag() + "{RetryCount:" + retryCount + "} ResponseBody = " + responseBody.toString());
                // endregion

                // 处理响应前，再次检查可能任何时候发出的中断信号
                if (Thread.currentThread().isInterrupted())
                {
                    throw new InterruptedException("|INTERRUPTED|");
                }

                // region 上传请求完成后，缓存返回数据
                if (requestType == ApiEndpoint.NORMAL_UPLOAD || requestType == ApiEndpoint.CHUNK_UPLOAD)
                {
                    // Only upload endpoint types write to the cache, and only after validation
                    // succeeds; their parameter must be a ChunkContentType for this cast.
                    CacheDataStore.updateCachedMetaData(cacheRootDir, (ChunkContentType) parameter, responseBody.getResult());
                }
                // endregion

                return createResult(requestType, responseBody, httpResponse.getTransferStats());
                // endregion
            }
            catch (SosException e)
            {
                // Rethrown without using up a retry; the finally block still disconnects.
                Log.w(TAG, getRequestTag() + "{RetryCount:" + retryCount + "}|WARNING| Exception = " + AndroidInfo.stackTraceToString(e));
                throw e;
            }
            catch (InterruptedException e)
            {
                Log.w(TAG, getRequestTag() + "{RetryCount:" + retryCount + "}|WARNING| Exception = " + AndroidInfo.stackTraceToString(e));
                throw e;
            }
            catch (Exception e)
            {
                // Retries continue while retryCount < maxRetryCount. With maxRetryCount 3,
                // attempts run at counts 0, 1, 2 and 3, four tries in all, and the failure at
                // count 3 is rethrown unchanged. With 0 there is a single try.
                if (retryCount >= maxRetryCount)
                {
                    Log.e(TAG, getRequestTag() + "|ERROR| Exception = " + AndroidInfo.stackTraceToString(e));
                    throw e;
                }

                // region 重建urlConnection新实例，执行重试
                if (e instanceof ConnectException)
                {
                    // Only the timeout that matches the failure kind is replaced, using the
                    // HttpRequests value for the current retry count; other failures keep both
                    // timeouts.
                    connectTimeout = HttpRequests.getConnectTimeout(retryCount);
                }
                if (e instanceof SocketTimeoutException)
                {
                    readTimeout = HttpRequests.getReadTimeout(retryCount);
                }

                // 重试策略
                long delay = AndroidInfo.computeBackoffMillis(retryCount);
                // The listener is told the retry count, the upcoming delay and the cause before
                // the wait begins.
                if (retryListener != null)
                {
                    retryListener.onRetry(requestType, retryCount, delay, e);
                }
                Log.w(TAG, getRequestTag() + " Attempt Retry After " + delay + "(ms)" +
                        " With ConnectTimeout|ReadTimeout[" + connectTimeout + "|" + readTimeout + "](ms) :" +
                        " RetryCount/MaxRetryCount(" + retryCount + "/" + maxRetryCount + ")" +
                        " Caused By Exception = " + AndroidInfo.stackTraceToString(e));

                // An interrupt during this sleep throws InterruptedException out of the catch
                // block, ending call() with no further retries. Because finally runs only after
                // this block, the failed connection is disconnected after the wait.
                Thread.sleep(delay);
                retried = true;
                // endregion

                retryCount++;
            }
            finally
            {
                // region 断开连接
                if (urlConnection != null)
                {
                    // Runs after every attempt, successful or not, so each try uses its own
                    // connection.
                    urlConnection.disconnect();
                    Log.d(TAG, getRequestTag() + "|DISCONNECTED|");
                    urlConnection = null;
                }
                // endregion
                Log.d(TAG, getRequestTag() + "|COMPLETED|");
            }
        }
    }
}
