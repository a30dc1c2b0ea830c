/*
 * Sends one unit-upload request and turns the JSON reply into a UnitResponse. The
 * UploadRequest.call() loop drives it: it takes buildUrl and getParams to set up the connection,
 * hands the body to parseResponse, and wraps the parsed body through createResult. When a
 * RequestTransformer is present, it has the last word on both the URL string and the parameter
 * map.
 */
package upload.request;

import app.cache.store.JsonConverter;
import app.upload.ApiEndpoint;
import app.upload.callback.RequestTransformer;
import app.upload.callback.SimpleUploadListener;
import net.jalvovia.model.TransferStats;
import net.jalvovia.model.response.ChunkResponse2;
import net.jalvovia.model.response.HttpResponse;
import net.jalvovia.model.response.UnitResponse;
import upload.request.param.ChunkContentType;
import upload.request.param.UploadParameter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChunkUploadRequest extends UploadRequest<ResponseWrapper<UnitResponse>, UnitResponse>
{
    public ChunkUploadRequest(File cacheRootDir, ApiEndpoint type, UploadParameter parameter, String udServer, int maxRetryCount, RequestTransformer httpInterceptor, SimpleUploadListener retryListener)
    {
        super(cacheRootDir, type, parameter, udServer, maxRetryCount, httpInterceptor, retryListener);
    }

    @Override
    public Map<String, Object> getParams()
    {
        // A null parameter yields a null map, which is passed on to the connection helpers as is.
        if (parameter == null)
        {
            return null;
        }
        // The transformer receives the map built by toMap, and its return value replaces that map;
        // without a transformer the raw map is used.
        if (httpInterceptor != null) {
            return httpInterceptor.transformParams(parameter.toMap());
        }
        else
            return parameter.toMap();
    }

    @Override
    public String getRequestTag()
    {
        // 获取Class类名
        StringBuffer requestTag = new StringBuffer(UploadRequest.class.getSimpleName() + "[" + requestId + "]" + requestType);

        // For the two upload endpoint types the parameter must be a ChunkContentType, or the cast
        // throws ClassCastException. For unit 3 the tag then ends in (UnitIndex:3).
        if (requestType == ApiEndpoint.NORMAL_UPLOAD || requestType == ApiEndpoint.CHUNK_UPLOAD)
        {
            requestTag.append("(UnitIndex:" + ((ChunkContentType) parameter).getUnitIndex() + ")");
        }
        return requestTag.toString();
    }

    @Override
    public String getUrlPath()
    {
        // The endpoint path is a format string filled with the parameter's path argument. A path
        // of /u/%s with argument abc gives /u/abc.
        return String.format(requestType.getPath(), parameter.getPathArgument());
    }

    @Override
    public String buildUrl() throws MalformedURLException
    {
        URL url;
        // Only a positive port is written into the URL. Otherwise the three-argument constructor
        // leaves the port out, so the scheme's default port applies.
        if (requestType.getPort() > 0)
        {
            url = new URL(requestType.getScheme(), udServer, requestType.getPort(), getUrlPath());
        }
        else
        {
            url = new URL(requestType.getScheme(), udServer, getUrlPath());
        }
        if (httpInterceptor != null) {
            return httpInterceptor.transformUrl(url.toString());
        }
        else
            return url.toString();
    }

    @Override
    UnitResponse parseResponse(HttpResponse httpResponse) throws JSONException
    {
        UnitResponse unitResponse = null;

        JSONObject jsonResponseData = new JSONObject(httpResponse.getBody());

        // If parseVideoInfo finds nothing, this returns null rather than an empty UnitResponse.
        ChunkResponse2 videoInfo = JsonConverter.parseVideoInfo(jsonResponseData);
        if (videoInfo != null)
        {
            unitResponse = new UnitResponse();
            unitResponse.setUnitInfo(videoInfo);
        }

        return unitResponse;
    }

    @Override
    ResponseWrapper<UnitResponse> createResult(ApiEndpoint requestType, UnitResponse responseBody, TransferStats transferStats)
    {
        return new ResponseWrapper<>(requestType, responseBody, transferStats);
    }
}
