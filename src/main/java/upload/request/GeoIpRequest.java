/*
 * Calls a geo-IP endpoint and returns the server's reply as a plain BaseResponse. It plugs into
 * UploadRequest.call() like the other request types. Its path, however, comes from the parameter's
 * secondary path argument, and the update endpoint's path is left unformatted.
 */
package upload.request;

import app.cache.store.JsonConverter;
import app.upload.ApiEndpoint;
import app.upload.callback.RequestTransformer;
import app.upload.callback.SimpleUploadListener;
import net.jalvovia.model.TransferStats;
import net.jalvovia.model.response.BaseResponse;
import net.jalvovia.model.response.HttpResponse;
import upload.request.param.ChunkContentType;
import upload.request.param.UploadParameter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoIpRequest extends UploadRequest<ResponseWrapper<BaseResponse>, BaseResponse>
{
    public GeoIpRequest(File cacheRootDir, ApiEndpoint type, UploadParameter parameter, String udServer, int maxRetryCount, RequestTransformer httpInterceptor, SimpleUploadListener retryListener)
    {
        super(cacheRootDir, type, parameter, udServer, maxRetryCount, httpInterceptor, retryListener);
    }

    @Override
    public Map<String, Object> getParams()
    {
        // A null parameter gives a null map.
        if (parameter == null)
        {
            return null;
        }
        // With a transformer, its result stands in for the map from toMap.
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

        // For upload endpoint types the parameter must be a ChunkContentType; a geo-IP request
        // with another type gets the plain tag.
        if (requestType == ApiEndpoint.NORMAL_UPLOAD || requestType == ApiEndpoint.CHUNK_UPLOAD)
        {
            requestTag.append("(UnitIndex:" + ((ChunkContentType) parameter).getUnitIndex() + ")");
        }
        return requestTag.toString();
    }

    @Override
    public String getUrlPath()
    {
        String urlPath = requestType.getPath();

        // GEOIPLOCATION_UPDATE uses the endpoint path verbatim, so the parameter is not read for
        // it. Every other type substitutes the secondary path argument into the format string.
        if (requestType != ApiEndpoint.GEOIPLOCATION_UPDATE)
        {
            urlPath = String.format(requestType.getPath(), parameter.getSecondaryPathArgument());
        }

        return urlPath;
    }

    @Override
    public String buildUrl() throws MalformedURLException
    {
        // Unlike the sibling request types, the port is always passed. java.net.URL treats -1 as a
        // signal to use the scheme's default port.
        URL url = new URL(requestType.getScheme(), udServer, requestType.getPort(), getUrlPath());

        if (httpInterceptor != null) {
            return httpInterceptor.transformUrl(url.toString());
        }
        else
            return url.toString();
    }

    @Override
    BaseResponse parseResponse(HttpResponse httpResponse) throws JSONException
    {
        JSONObject jsonResponseData = new JSONObject(httpResponse.getBody());

        // There is no wrapping step here: whatever parseBaseResponse returns is the body that
        // call() validates next.
        return JsonConverter.parseBaseResponse(jsonResponseData);
    }

    @Override
    ResponseWrapper createResult(ApiEndpoint requestType, BaseResponse responseBody, TransferStats transferStats)
    {
        return new ResponseWrapper<>(requestType, responseBody, transferStats);
    }
}
