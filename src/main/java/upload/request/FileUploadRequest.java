/*
 * Sends a request whose JSON reply carries session information and returns it as a FileResponse.
 * UploadRequest.call() supplies the control flow: buildUrl and getParams feed the connection,
 * parseResponse converts the body, and createResult pairs the parsed body with the transfer
 * statistics. When a RequestTransformer is set, it gets the final say over the URL string and the
 * parameter map.
 */
package upload.request;

import app.cache.store.JsonConverter;
import app.upload.ApiEndpoint;
import app.upload.callback.RequestTransformer;
import app.upload.callback.SimpleUploadListener;
import net.jalvovia.model.TransferStats;
import net.jalvovia.model.response.FileResponse;
import net.jalvovia.model.response.HttpResponse;
import net.jalvovia.model.response.ServiceInfo;
import upload.request.param.ChunkContentType;
import upload.request.param.UploadParameter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadRequest extends UploadRequest<ResponseWrapper<FileResponse>, FileResponse>
{
    public FileUploadRequest(File cacheRootDir, ApiEndpoint type, UploadParameter parameter, String udServer, int maxRetryCount, RequestTransformer httpInterceptor, SimpleUploadListener retryListener)
    {
        super(cacheRootDir, type, parameter, udServer, maxRetryCount, httpInterceptor, retryListener);
    }

    @Override
    public Map<String, Object> getParams()
    {
        // No parameter means no parameter map; the null is returned unchanged.
        if (parameter == null)
        {
            return null;
        }

        // The transformer's returned map replaces the one from toMap, so whatever it returns is
        // what gets sent.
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

        // Upload endpoint types require a ChunkContentType parameter for this cast; other types
        // use the plain tag of class name, request id and type.
        if (requestType == ApiEndpoint.NORMAL_UPLOAD || requestType == ApiEndpoint.CHUNK_UPLOAD)
        {
            requestTag.append("(UnitIndex:" + ((ChunkContentType) parameter).getUnitIndex() + ")");
        }

        return requestTag.toString();
    }

    @Override
    public String getUrlPath()
    {
        // Substitutes the parameter's path argument into the endpoint's format string, so the path
        // must contain a matching placeholder.
        return String.format(requestType.getPath(), parameter.getPathArgument());
    }

    @Override
    public String buildUrl() throws MalformedURLException
    {
        URL url;
        // A port of zero or less is left out of the URL, and the scheme's default port is used
        // instead.
        if (requestType.getPort() > 0)
        {
            url = new URL(requestType.getScheme(), udServer, requestType.getPort(), getUrlPath());
        } else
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
    FileResponse parseResponse(HttpResponse httpResponse) throws JSONException
    {
        FileResponse fileResponse = null;

        // SOS会话信息解析
        JSONObject jsonResponseData = new JSONObject(httpResponse.getBody());

        // A reply with no parsable session returns null instead of an empty FileResponse. A body
        // that is not a JSON object makes the JSONObject constructor throw JSONException, which
        // call() treats as a retryable failure.
        ServiceInfo session = JsonConverter.parseSession(jsonResponseData);
        if (session != null)
        {
            fileResponse = new FileResponse();
            fileResponse.setSession(session);
        }

        return fileResponse;
    }

    @Override
    ResponseWrapper<FileResponse> createResult(ApiEndpoint requestType, FileResponse responseBody, TransferStats transferStats)
    {
        return new ResponseWrapper<>(requestType, responseBody, transferStats);
    }
}
