/*
 * Builds ordered parameter maps that describe an upload request, and optionally an exception, for
 * error reporting. A map starts with the service identity, gets a placeholder of null or -1 for
 * every request field, and is then overwritten from the request. Because LinkedHashMap keeps a
 * key's first position when it is overwritten, keys always come out in the placeholder order,
 * whatever the request provides.
 */
package app.cache.store;

import java.util.LinkedHashMap;
import java.util.Map;

import app.upload.ApiEndpoint;
import app.upload.UploadService;
import upload.request.UploadRequest;
import upload.request.param.ChunkContentType;

public final class RequestInfoBuilder {

  /**
   * A new map is built on every call, so callers may change the result freely.
   */
  private static Map<String, Object> commonParams() {
    Map<String, Object> errorParams = new LinkedHashMap<String, Object>();
    errorParams.put("serviceCode", UploadService.getServiceCode());
    errorParams.put("serviceVersion", UploadService.getServiceVersion());
    errorParams.put("serviceUserId", UploadService.getServiceUserId());

    return errorParams;
  }

  /**
   * null and -1 mark fields the request did not supply.
   */
  private static Map<String, Object> defaultParams() {
    Map<String, Object> errorParams = commonParams();
    errorParams.put("requestId", null);
    errorParams.put("requestType", null);
    errorParams.put("udServer", null);
    errorParams.put("uri", null);
    errorParams.put("maxRetryCount", -1);
    errorParams.put("retryCount", -1);
    errorParams.put("connectTimeoutMillis", -1);
    errorParams.put("readTimeoutMillis", -1);
    errorParams.put("contentType", null);
    errorParams.put("objectId", null);
    errorParams.put("fileName", null);
    errorParams.put("fileSize", -1);

    return errorParams;
  }

  /**
   * message and stackTrace are added first as null, so both keys are always present and come last.
   * A null exception leaves them null.
   */
  public static Map<String, Object> errorParams(UploadRequest request, Exception ex) {
    Map<String, Object> errorParams = paramsFor(request);
    errorParams.put("message", null);
    errorParams.put("stackTrace", null);

    if (ex != null) {
      errorParams.put("message", ex.getMessage());
      errorParams.put("stackTrace", AndroidInfo.stackTraceToString(ex));
    }

    return errorParams;
  }

  /**
   * A null request returns only the service identity and placeholders.
   */
  private static Map<String, Object> paramsFor(UploadRequest request) {
    Map<String, Object> errorParams = defaultParams();

    if (request == null) {
      return errorParams;
    }

    errorParams.put("requestId", request.getRequestId());
    errorParams.put("requestType", request.getRequestType());
    errorParams.put("udServer", request.getUdServer());
    errorParams.put("uri", request.getUrlPath());
    errorParams.put("maxRetryCount", request.getMaxRetryCount());
    errorParams.put("retryCount", request.getRetryCount());
    errorParams.put("connectTimeoutMillis", request.getConnectTimeout());
    errorParams.put("readTimeoutMillis", request.getReadTimeout());

    if (request.getParameter() != null) {
      errorParams.put("contentType", request.getParameter().getContentType());

      // For CHUNK_UPLOAD the parameter object must be a ChunkContentType, or the cast throws.
      if (request.getRequestType() == ApiEndpoint.CHUNK_UPLOAD) {
        errorParams.put("objectId", ((ChunkContentType) request.getParameter()).getObjectId());
      }

      // File.length returns 0 for a file that does not exist, so fileSize can be 0 here, not the
      // placeholder -1.
      if (request.getParameter().getFile() != null) {
        errorParams.put("fileName", request.getParameter().getFile().getName());
        errorParams.put("fileSize", request.getParameter().getFile().length());
      }
    }

    return errorParams;
  }
}
