/*
 * Collects a map of parameters, converts it recursively into an org.json JSONObject and writes the
 * UTF-8 text as a fixed-length request body. toJsonValue dispatches each value: collections and
 * arrays go through toJsonArray or arrayToJson, maps through toJsonObject, and each of these calls
 * back into toJsonValue for its elements. addParams merges into one map, so a later call
 * overwrites earlier keys.
 */
package net.jalvovia.model.body;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.upload.callback.SimpleUploadListener;
import net.jalvovia.model.TransferStats;
import app.upload.ContentType;
import app.upload.HeaderName;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBody extends RequestBody {
  /**
   * Only this initializer assigns the flag, so a null value becomes JSONObject.NULL and is written
   * as JSON null.
   */
  private boolean serializeNulls = true;
  private Map<String, Object> params = new HashMap<String, Object>();

  public JsonBody(ContentType contentType) {
    super(contentType);
  }

  /**
   * Returns null for unsupported types and for any exception thrown while converting, so a nested
   * map with a non-String or null key vanishes silently, while the same key at the top level makes
   * writeTo throw.
   */
  private static Object toJsonValue(Object value, boolean serializeNulls) {
    try {
      if (value == null) {
        return serializeNulls ? JSONObject.NULL : null;
      }
      if ((value instanceof JSONArray) || (value instanceof JSONObject)) {
        return value;
      }
      if (value instanceof Collection) {
        Collection<?> collection = (Collection<?>) value;
        return toJsonArray(collection, serializeNulls);
      }
      if (value.getClass().isArray()) {
        return arrayToJson(value, serializeNulls);
      }
      if (value instanceof Map) {
        Map<?, ?> map = (Map<?, ?>) value;
        return toJsonObject(map, serializeNulls);
      }
      // Enums and the listed boxed primitives and strings are handed to org.json unchanged.
      if (value instanceof Enum) {
        return value;
      }
      if (value instanceof Boolean || value instanceof Byte || value instanceof Character || value instanceof Double ||
          value instanceof Float || value instanceof Integer || value instanceof Long || value instanceof Short ||
          value instanceof String)
      {
        return value;
      }
      // other JDK types are sent as text; anything else is dropped
      if (value.getClass().getPackage().getName().startsWith("java.")) {
        return value.toString();
      }
    }
    catch (Exception ignore) {
    }
    return null;
  }

  public JsonBody addParams(Map<String, Object> params) {
    this.params.putAll(params);
    return this;
  }

  @Override
  public void writeTo(HttpURLConnection conn, boolean noProgessPublish, SimpleUploadListener listener) throws IOException, JSONException {
    JSONObject json = toJsonObject(this.params, this.serializeNulls);
    // Decodes the UTF-8 bytes as ISO-8859-1 so each byte becomes one char; this keeps length()
    // equal to the byte count and writeBytes lossless.
    String body = new String(json.toString().getBytes("UTF-8"), "ISO-8859-1");
    long totalBytes = body.length();
    conn.setDoOutput(true);
    conn.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(), contentType.getValue() + "; charset=UTF-8");
    conn.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(totalBytes));
    conn.setFixedLengthStreamingMode((int) totalBytes);
    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    wr.writeBytes(body);
    wr.flush();
    try {
      wr.close();
    } catch (IOException ignore) {
    }
  }

  /**
   * The cast throws ClassCastException for a non-String key, and a null key throws
   * NullPointerException.
   */
  private static JSONObject toJsonObject(Map<?, ?> map, boolean serializeNulls) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    for (Map.Entry<?, ?> entry : map.entrySet()) {
      String key = (String) entry.getKey();
      if (key == null)
        throw new NullPointerException("Key is null.");
      // org.json removes a key whose value is null, so values that convert to null are left out of
      // the object.
      jsonObject.put(key, toJsonValue(entry.getValue(), serializeNulls));
    }
    return jsonObject;
  }

  private static JSONArray toJsonArray(Collection collection, boolean serializeNulls) {
    JSONArray jsonArray = new JSONArray();
    if (collection != null) {
      for (Object object : collection) {
        jsonArray.put(toJsonValue(object, serializeNulls));
      }
    }
    return jsonArray;
  }

  private static JSONArray arrayToJson(Object value, boolean serializeNulls) throws JSONException {
    if (!value.getClass().isArray())
      throw new JSONException("Not a primitive value : " + value.getClass());
    // Array.get boxes primitive elements, so an int[] {1, 2} becomes [1,2] through the Integer
    // branch of toJsonValue.
    int length = Array.getLength(value);
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < length; i++) {
      jsonArray.put(toJsonValue(Array.get(value, i), serializeNulls));
    }
    return jsonArray;
  }

  @Override
  public TransferStats getTransferStats() {
    // JSON bodies report no transfer statistics; callers receive null.
    return null;
  }
}
