/*
 * Base for request bodies that write themselves to an HttpURLConnection and report transfer
 * statistics, with shared helpers for URL-encoding and quoting used by the subclasses.
 */
package net.jalvovia.model.body;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import lombok.Lombok;
import app.upload.callback.SimpleUploadListener;
import net.jalvovia.model.TransferStats;
import app.upload.ContentType;
import org.apache.http.NameValuePair;
import org.json.JSONException;

public abstract class RequestBody {
  protected ContentType contentType;

  protected RequestBody(ContentType contentType) {
    this.contentType = contentType;
  }

  /**
   * Skips entries whose value is not a String and leaves keys unencoded; {a="x y", n=5} gives
   * a=x+y, and a null or empty map gives an empty string.
   */
  public static String encodeMap(Map<String, Object> hashmap, String charset) throws UnsupportedEncodingException {
    StringBuffer msg = new StringBuffer();
    if (hashmap != null && !hashmap.isEmpty()) {
      String sep = "";
      for (Map.Entry<String, Object> entry : hashmap.entrySet()) {
        if (entry.getValue() instanceof String) {
          msg.append(sep);
          msg.append(entry.getKey());
          msg.append("=");
          msg.append(URLEncoder.encode((String) entry.getValue(), charset));
          sep = "&";
        }
      }
    }
    return msg.toString();
  }

  /**
   * Encodes every pair, unlike encodeMap; a null value makes URLEncoder throw
   * NullPointerException, which sneakyThrow rethrows unchanged.
   */
  public static String encodeNameValuePairs(List<NameValuePair> params, String charset) {
    try {
      StringBuffer msg = new StringBuffer();
      if (params != null && !params.isEmpty()) {
        String sep = "";
        for (NameValuePair pair : params) {
          msg.append(sep);
          msg.append(pair.getName());
          msg.append("=");
          msg.append(URLEncoder.encode(pair.getValue(), charset));
          sep = "&";
        }
      }
      return msg.toString();
    }
    catch (Throwable t) {
      throw Lombok.sneakyThrow(t);
    }
  }

  /**
   * Implementations set headers and fixed-length mode before opening the stream; noProgessPublish
   * suppresses listener progress in the bodies that report it.
   */
  public abstract void writeTo(HttpURLConnection conn, boolean noProgessPublish, SimpleUploadListener listener) throws IOException, JSONException;

  public abstract TransferStats getTransferStats();

  /**
   * Wraps the text in double quotes without escaping, so file becomes "file".
   */
  protected static String quote(String value) {
    return "\"" + value + "\"";
  }
}
