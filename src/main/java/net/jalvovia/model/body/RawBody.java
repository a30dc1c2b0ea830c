package net.jalvovia.model.body;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import app.upload.callback.SimpleUploadListener;
import net.jalvovia.model.TransferStats;
import app.upload.ContentType;
import app.upload.HeaderName;

public class RawBody extends RequestBody {
  private String body;

  public RawBody(ContentType contentType) {
    super(contentType);
  }

  @Override
  public void writeTo(HttpURLConnection conn, boolean noProgessPublish, SimpleUploadListener listener) throws IOException {
    // Decodes the UTF-8 bytes as ISO-8859-1 so each byte becomes one char. Throws
    // NullPointerException if setBody was never called.
    String body = new String(this.body.getBytes("UTF-8"), "ISO-8859-1");
    // One char per byte, so the character count is the byte count.
    long totalBytes = body.length();
    conn.setDoOutput(true);
    conn.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(), contentType.getValue() + "; charset=UTF-8");
    conn.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(totalBytes));
    // The fixed length must match the bytes written exactly, or the connection rejects the stream.
    conn.setFixedLengthStreamingMode((int) totalBytes);
    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
    // writeBytes keeps only the low byte of each char, which is the whole byte here.
    wr.writeBytes(body);
    wr.flush();
    try {
      wr.close();
    } catch (IOException ignore) {
    }
  }

  public RawBody setBody(String body) {
    this.body = body;
    return this;
  }

  @Override
  public TransferStats getTransferStats() {
    return null;
  }
}
