/*
 * Builds, sends and reads HTTP requests over HttpURLConnection for the upload endpoints. A caller
 * first gets a connection from prepareConnection, which puts GET parameters into the URL and sets
 * headers, timeouts and the method. It then passes that connection, with the same endpoint and
 * parameter map, to sendRequest. For POST endpoints, sendRequest builds a body matching the
 * endpoint in buildBody and writes it. readResponse then reads the status and the whole body text
 * into an HttpResponse, together with any transfer statistics the body recorded. Timeouts grow
 * with the retry count through getConnectTimeout and getReadTimeout.
 */
package app.cache.store;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import app.upload.ApiEndpoint;
import app.upload.ContentType;
import app.upload.HeaderName;
import app.upload.callback.HeadersCallback;
import app.upload.callback.RequestTransformer;
import app.upload.callback.SimpleUploadListener;
import app.upload.UploadService;
import net.jalvovia.model.TransferStats;
import net.jalvovia.model.body.FormBody;
import net.jalvovia.model.body.JsonBody;
import net.jalvovia.model.body.MultipartBody;
import net.jalvovia.model.body.RawBody;
import net.jalvovia.model.body.RequestBody;
import net.jalvovia.model.body.RequestBodyFactory;
import net.jalvovia.model.response.HttpResponse;

public final class HttpRequests {
  private static final String TAG = HttpRequests.class.getSimpleName();

  static {
    // Runs once when the class is loaded. Below API level 8 (FROYO) it turns off HTTP keep-alive
    // for every URL connection in the process through the standard http.keepAlive system property.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
      System.setProperty("http.keepAlive", "false");
    }
  }

  /**
   * Ten seconds plus the square of the retry count in seconds, capped at 30 seconds. For example,
   * retry 0 gives 10000 ms, retry 3 gives 10000 + 9000 = 19000 ms, and retry 5 gives 35000, which
   * is cut to 30000. A negative count is squared too, so it still adds time.
   */
  public static int getConnectTimeout(int retryCount) {
    int result = 10 * 1000 + (int) Math.pow(retryCount, 2d) * 1000;
    return result > 30 * 1000 ? 30 * 1000 : result;
  }

  /**
   * Twenty seconds plus twice the squared retry count in seconds, capped at 60 seconds. For
   * example, retry 3 gives 20000 + 18000 = 38000 ms, retry 4 gives 52000 ms, and retry 5 gives
   * 70000, which is cut to 60000.
   */
  public static int getReadTimeout(int retryCount) {
    int result = 20 * 1000 + (int) Math.pow(retryCount, 2d) * 2 * 1000;
    return result > 60 * 1000 ? 60 * 1000 : result;
  }

  /**
   * Sets the fixed X-SOS-* identification headers and the request id, then any headers supplied by
   * the transformer. The network header comes from NetworkUtils.getNetworkDescription, which
   * returns null when no network is connected. Must run before the connection is opened, because
   * request properties cannot be changed afterwards.
   */
  private static void addHeaders(HttpURLConnection connection, String requestId,
      RequestTransformer transformer) {
    // setRequestProperty replaces any earlier value, while addRequestProperty appends. A callback
    // header with the same name as a fixed one is therefore sent next to it, not in place of it.
    connection.setRequestProperty(HeaderName.CONNECTION.getValue(), "Close");
    connection.addRequestProperty("X-SOS-OS", AndroidInfo.getAndroidVersion());
    connection.addRequestProperty("X-SOS-Device", AndroidInfo.getDeviceName());
    connection.addRequestProperty("X-SOS-Network", NetworkUtils.getNetworkDescription(UploadService.getContext()));
    connection.addRequestProperty("X-SOS-Service", UploadService.getServiceVersion());
    connection.addRequestProperty("X-SOS-Version", UploadService.version.getVersionName());
    connection.addRequestProperty("X-SOS-Request-Id", requestId);
    if (transformer != null) {
      // Only transformers that also implement HeadersCallback add headers. The callback fills an
      // empty map, and each entry is then added to the connection.
      if (transformer instanceof HeadersCallback) {
        Map<String, String> headers = new HashMap<String, String>();
        ((HeadersCallback) transformer).modifyHeaders(headers);
        for (String key : headers.keySet()) {
          connection.addRequestProperty(key, headers.get(key));
        }
      }
    }
  }

  /**
   * Only GET endpoints get a query string: "?" followed by the map encoded as UTF-8 by
   * RequestBody.encodeMap. For any other method, or a null or empty map, the server URL is
   * returned unchanged. POST parameters travel in the body built by buildBody instead.
   */
  private static String buildUrl(String urlValue, ApiEndpoint type, Map<String, Object> paramMap)
      throws UnsupportedEncodingException {
    StringBuffer result = new StringBuffer(urlValue);

    // 여기서 파라미터에 대한 처리를 한다.
    if ("GET".equalsIgnoreCase(type.getHttpMethod())) {
      if (paramMap != null && !paramMap.isEmpty()) {
        result.append("?");
        result.append(RequestBody.encodeMap(paramMap, "UTF-8"));
      }
    }

    return result.toString();
  }

  /**
   * Returns an unopened connection with headers, timeouts, no caching and the endpoint's HTTP
   * method already set. The caller must pass it to sendRequest before anything else connects it,
   * since method and properties are fixed once the connection is made.
   */
  public static HttpURLConnection prepareConnection(String udServer, String requestId,
      ApiEndpoint type, Map<String, Object> paramMap, int connectTimeout, int readTimeout,
      RequestTransformer requestTransformer) throws IOException {
    String urlValue = buildUrl(udServer, type, paramMap);

    URL url = new URL(urlValue);
    // openConnection does not contact the server. The cast requires an http or https URL.
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    addHeaders(connection, requestId, requestTransformer);

    connection.setConnectTimeout(connectTimeout);
    connection.setReadTimeout(readTimeout);
    connection.setDoInput(true);
    connection.setUseCaches(false);
    connection.setDefaultUseCaches(false);
    connection.setRequestMethod(type.getHttpMethod());

    return connection;
  }

  /**
   * Logs the request, writes a body only for POST endpoints, then reads the reply. A GET request,
   * an empty parameter map, or an endpoint with no case in buildBody sends no body, so
   * transferStats stays null in the HttpResponse.
   */
  public static <T> HttpResponse sendRequest(HttpURLConnection connection, String requestId,
      ApiEndpoint type, Map<String, Object> paramMap, boolean retryAll,
      SimpleUploadListener listener) throws IOException, JSONException {
    // Print information about the connection
    Log.i(TAG, "Request["
            +requestId
            +"] RequestType = " + type
            +", RequestMethod = " + connection.getRequestMethod()
            +", RequestProperties = " + (connection.getRequestProperties() == null
                ? connection.getRequestProperties()
                : connection.getRequestProperties().toString())
            +", URL = " + connection.getURL().toString()
            +", ParameterMap = " + paramMap
            +", RetryRequest = " + retryAll
    );

    TransferStats transferStats = null;
    if ("POST".equalsIgnoreCase(type.getHttpMethod())) {
      RequestBody body = buildBody(type, paramMap);

      if (body != null) {
        // The body writes itself to the connection with the retry flag and progress listener. Its
        // statistics are read only after the write completes.
        body.writeTo(connection, retryAll, listener);
        transferStats = body.getTransferStats();
      }
    }

    return readResponse(connection, transferStats);
  }

  /**
   * HttpURLConnection.getInputStream throws for error statuses such as 404. The catch then reads
   * the same exchange through getErrorStream, so error bodies are returned as responses, not
   * thrown. Any exception that still occurs, checked ones included, is rethrown unchanged by
   * sneakyThrow even though the method declares none.
   */
  public static HttpResponse readResponse(HttpURLConnection connection, TransferStats  transferStats) {
    InputStream inputStream = null;
    int responseCode = 0;

    try {
      try {
        inputStream = connection.getInputStream();
        // The status is read after getInputStream, which has already completed the exchange.
        responseCode = connection.getResponseCode();
      } catch (Exception e) {
        try {
          inputStream = connection.getErrorStream();
          responseCode = connection.getResponseCode();
        } catch (Exception e2) {
          // If the fallback fails too, this second exception propagates and the first one is
          // dropped.
          throw e2;
        }
      }

      // An error status with an empty body has no error stream.
      if (inputStream == null) {
        return new HttpResponse(responseCode, "", transferStats);
      }

      BufferedReader reader = null;
      try {
        // The body is always decoded as UTF-8, whatever charset the response declares.
        reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = null;

        StringBuffer result = new StringBuffer();
        // readLine strips line terminators, so a body "a\nb" is returned as "ab".
        while((line = reader.readLine()) != null) {
          result.append(line);
        }

        return new HttpResponse(responseCode, result.toString(), transferStats);
      } catch(Exception e) {
        throw e;
      } finally {
        // Closing the reader also closes the wrapped response stream. A failure to close is
        // ignored so that it never replaces a response already being returned.
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {

          }
        }
      }
    } catch (Throwable t) {
      // checked exceptions pass through undeclared
      throw sneakyThrow(t);
    }
  }

  /**
   * Picks the body type from the endpoint and fills it from fixed map keys, casting each value. A
   * value of the wrong type throws ClassCastException. Returns null for a null or empty map and
   * for any endpoint not listed, so no body is written then.
   */
  private static RequestBody buildBody(ApiEndpoint endpoint, Map<String, Object> params) {
    if (params == null || params.isEmpty()) {
      return null;
    }

    RequestBody body = null;

    switch(endpoint) {
      // Multipart parts: id, range and serviceCode as text, then a file segment. The segment is
      // described by unit index and count, start and end byte offsets, and a buffer size.
      case CHUNK_UPLOAD:
        body = RequestBodyFactory.create(ContentType.MULTIPART_FORM_DATA);
        ((MultipartBody) body).addPart(new BasicNameValuePair("id", (String) params.get("id")));
        ((MultipartBody) body).addPart(new BasicNameValuePair("range", (String) params.get("range")));
        ((MultipartBody) body).addPart(new BasicNameValuePair("serviceCode", (String) params.get("serviceCode")));
        ((MultipartBody) body).addPart(new MultipartBody.FileSegment("file", (File)params.get("file"), (Integer)params.get("unitIndex"), (Integer)params.get("unitCount"), (Long)params.get("startByteOffset"), (Long)params.get("endByteOffset"), (Integer)params.get("bufferSize")));

        // maxEncodeTime must be an Integer in the map; it is sent as its decimal text.
        if (params.containsKey("maxEncodeTime")) {
          // 이 데이터는 인코딩 요청 데이터임
          ((MultipartBody) body).addPart(new BasicNameValuePair("maxEncodeTime", Integer
              .toString((Integer) params.get("maxEncodeTime"))));
        }
        break;
      // Form-encoded fields only, with no file. Each value, including length, must be stored as a
      // String.
      case CHUNK_UPLOAD_PREPARATION:
        body = RequestBodyFactory.create(ContentType.APPLICATION_X_WWW_FORM_URLENCODED);
        ((FormBody) body).addPair(new BasicNameValuePair("userId", (String) params.get("userId")));
        ((FormBody) body).addPair(new BasicNameValuePair("length", (String) params.get("length")));
        ((FormBody) body).addPair(new BasicNameValuePair("serviceCode", (String) params.get("serviceCode")));
        ((FormBody) body).addPair(new BasicNameValuePair("filename", (String) params.get("filename")));
        break;
      // Same shape as CHUNK_UPLOAD, but with userId in place of id and range.
      case NORMAL_UPLOAD:
        body = RequestBodyFactory.create(ContentType.MULTIPART_FORM_DATA);
        ((MultipartBody) body).addPart(new BasicNameValuePair("userId", (String) params.get("userId")));
        ((MultipartBody) body).addPart(new BasicNameValuePair("serviceCode", (String) params.get("serviceCode")));
        ((MultipartBody) body).addPart(new MultipartBody.FileSegment("file", (File)params.get("file"), (Integer)params.get("unitIndex"), (Integer)params.get("unitCount"), (Long)params.get("startByteOffset"), (Long)params.get("endByteOffset"), (Integer)params.get("bufferSize")));

        if (params.containsKey("maxEncodeTime")) {
          // 이 데이터는 인코딩 요청 데이터임
          ((MultipartBody) body).addPart(new BasicNameValuePair("maxEncodeTime", Integer
              .toString((Integer) params.get("maxEncodeTime"))));
        }
        break;
      // The whole parameter map is serialized as the JSON body.
      case VIDEO_SESSION:
        body = RequestBodyFactory.create(ContentType.APPLICATION_JSON_TYPE);
        ((JsonBody) body).addParams(params);
        break;
      case ERROR_LOG_DISPATCH:
        body = RequestBodyFactory.create(ContentType.APPLICATION_JSON_TYPE);
        ((JsonBody) body).addParams(params);
        break;
      // The raw body is the text of key. A missing key sends the literal text "null".
      case VIDEO_VALIDATE:
        body = RequestBodyFactory.create(ContentType.GRAPH_QL_QUERY);
        ((RawBody) body).setBody(String.valueOf(params.get("key")));
        break;
      // Text fields use String.valueOf, so any value type is accepted for them. The file segment,
      // however, casts chunkIndex and chunkSize to Integer, and chunkSize fills the position that
      // bufferSize fills for the other uploads.
      case VIDEO_UPLOAD:
        body = RequestBodyFactory.create(ContentType.VIDEO_MULTIPART_FORM_DATA);
        ((MultipartBody) body).addPart(new BasicNameValuePair("fileName", (String) params.get("fileName")));
        ((MultipartBody) body).addPart(new BasicNameValuePair("fileSize", String.valueOf(params.get("fileSize"))));
        ((MultipartBody) body).addPart(new BasicNameValuePair("key", (String) params.get("key")));
        ((MultipartBody) body).addPart(new BasicNameValuePair("chunkIndex", String.valueOf(params.get("chunkIndex"))));
        ((MultipartBody) body).addPart(new BasicNameValuePair("chunkSize", String.valueOf(params.get("chunkSize"))));
        ((MultipartBody) body).addPart(new BasicNameValuePair("currentChunkSize", String.valueOf(params.get("currentChunkSize"))));
        ((MultipartBody) body).addPart(new BasicNameValuePair("chunkUpload", String.valueOf(params.get("chunkUpload"))));
        ((MultipartBody) body).addPart(new MultipartBody.FileSegment("file", (File)params.get("file"), (Integer)params.get("chunkIndex"), (Integer)params.get("chunkCount"), (Long)params.get("startByteOffset"), (Long)params.get("endByteOffset"), (Integer)params.get("chunkSize")));
        break;
    }

    return body;
  }

  /**
   * The unchecked cast to the type variable erases to Throwable, so the original exception is
   * thrown unwrapped and without a checked-exception declaration. It never returns. The
   * RuntimeException return type only lets callers write "throw sneakyThrow(t)" so the compiler
   * sees the method end.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
