/*
 * Fetches storage service information and returns it as a ServiceResponse. It follows the same
 * path through UploadRequest.call() as the other request types. buildUrl and getParams set up the
 * connection, parseResponse extracts a ChunkResponse from the JSON body, and createResult wraps it
 * with the transfer statistics.
 */
package upload.request;

import app.cache.store.JsonConverter;
import app.upload.ApiEndpoint;
import app.upload.callback.RequestTransformer;
import app.upload.callback.SimpleUploadListener;
import net.jalvovia.model.TransferStats;
import net.jalvovia.model.response.ChunkResponse;
import net.jalvovia.model.response.HttpResponse;
import net.jalvovia.model.response.ServiceResponse;
import upload.request.param.ChunkContentType;
import upload.request.param.UploadParameter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequest extends UploadRequest<ResponseWrapper<ServiceResponse>, ServiceResponse>
{
    public ServiceRequest(File cacheRootDir, ApiEndpoint type, UploadParameter parameter, String udServer, int maxRetryCount, RequestTransformer httpInterceptor, SimpleUploadListener retryListener)
    {
        super(cacheRootDir, type, parameter, udServer, maxRetryCount, httpInterceptor, retryListener);
    }

    @Override
    public Map<String, Object> getParams()
    {
        if (parameter == null)
        {
            // With no parameter there is nothing to send, so the map is null.
            return null;
        }

        // The transformer's return value replaces the map built by toMap.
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

        // Only the two upload endpoint types add a unit index, and those require a
        // ChunkContentType parameter.
        if (requestType == ApiEndpoint.NORMAL_UPLOAD || requestType == ApiEndpoint.CHUNK_UPLOAD)
        {
            requestTag.append("(UnitIndex:" + ((ChunkContentType) parameter).getUnitIndex() + ")");
        }

        return requestTag.toString();
    }

    @Override
    public String getUrlPath()
    {
        // Reads the parameter through getParameter(), which returns the same field. A null
        // parameter throws NullPointerException here.
        return String.format(requestType.getPath(), getParameter().getPathArgument());
    }

    @Override
    public String buildUrl() throws MalformedURLException
    {
        // The endpoint's port is never used. The three-argument URL constructor always falls back
        // to the scheme's default port.
        URL url = new URL(requestType.getScheme(), udServer, getUrlPath());
        if (httpInterceptor != null) {
            return httpInterceptor.transformUrl(url.toString());
        }
        else
            return url.toString();
    }

    @Override
    ServiceResponse parseResponse(HttpResponse httpResponse) throws JSONException
    {
        ServiceResponse serviceResponse = null;

        // SOS存储服务信息解析
        JSONObject jsonResponseData = new JSONObject(httpResponse.getBody());

        // If no ChunkResponse can be parsed, this returns null rather than an empty
        // ServiceResponse.
        ChunkResponse service = JsonConverter.parseChunkResponse(jsonResponseData);
        if (service != null)
        {
            serviceResponse = new ServiceResponse();
            serviceResponse.setService(service);
        }

        return serviceResponse;
    }

    @Override
    ResponseWrapper<ServiceResponse> createResult(ApiEndpoint requestType, ServiceResponse responseBody, TransferStats transferStats)
    {
        return new ResponseWrapper<>(requestType, responseBody, transferStats);
    }
}
