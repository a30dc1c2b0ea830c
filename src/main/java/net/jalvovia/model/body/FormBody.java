/*
 * Collects name/value pairs and writes them as a URL-encoded form body to an HttpURLConnection
 * with a fixed Content-Length and a UTF-8 charset label.
 */
package net.jalvovia.model.body;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import app.upload.callback.SimpleUploadListener;
import net.jalvovia.model.TransferStats;
import app.upload.ContentType;
import app.upload.HeaderName;
import org.apache.http.NameValuePair;

public class FormBody extends RequestBody {
  private List<NameValuePair> pairs = new ArrayList<NameValuePair>();

  public FormBody(ContentType contentType) {
    super(contentType);
  }

  public FormBody addPair(NameValuePair pair) {
    pairs.add(pair);
    return this;
  }

  @Override
  public void writeTo(HttpURLConnection conn, boolean noProgessPublish, SimpleUploadListener listener) throws IOException {
    String body = RequestBody.encodeNameValuePairs(this.pairs, "UTF-8");
    // Values are percent-encoded to ASCII, so for ASCII names the char count equals the bytes
    // writeBytes sends.
    long totalBytes = body.length();
    conn.setDoOutput(true);
    conn.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(), contentType.getValue() + "; charset=UTF-8");
    conn.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(totalBytes));
    // Fixed-length mode and both headers must be set before getOutputStream opens the stream; the
    // int cast limits the body to Integer.MAX_VALUE bytes.
    conn.setFixedLengthStreamingMode((int) totalBytes);
    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    wr.writeBytes(body);
    wr.flush();

    try {
      wr.close();
    } catch (IOException ignore) {
    }
  }

  @Override
  public TransferStats getTransferStats() {
    // Form bodies keep no transfer statistics; callers receive null.
    return null;
  }
}
