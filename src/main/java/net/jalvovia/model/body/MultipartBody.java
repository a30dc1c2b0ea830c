/*
 * Builds a multipart/form-data request from text parts and at most one file byte range, and
 * streams it with a precomputed Content-Length. writeTo joins every part header and the file part
 * header into one string, adds the range length and the closing delimiter to get the total, then
 * writes header, file bytes and closing delimiter in that order. writeFileSegment copies the range
 * from disk in buffers, reports progress, and returns the write time that getTransferStats
 * reports.
 */
package net.jalvovia.model.body;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Lombok;
import app.upload.callback.SimpleUploadListener;
import net.jalvovia.model.TransferStats;
import app.upload.ContentType;
import app.upload.HeaderName;
import org.apache.http.NameValuePair;

public class MultipartBody extends RequestBody {
  private List<NameValuePair> parts = new ArrayList<NameValuePair>();
  /**
   * Optional; when it is null the request carries only text parts and getTransferStats throws
   * NullPointerException.
   */
  private FileSegment fileBody = null;
  /**
   * Holds the milliseconds returned by writeFileSegment, not a byte count; stays -1 until a file
   * segment is written.
   */
  private long writtenBytes = -1L;
  private ContentType partContentType = ContentType.TEXT_PLAIN_TYPE;
  private String charset = "ISO-8859-1";

  public MultipartBody(ContentType contentType) {
    super(contentType);
  }

  public MultipartBody addPart(NameValuePair namedItem) {
    this.parts.add(namedItem);
    return this;
  }

  public void setFileBody(FileSegment fileBody) {
    this.fileBody = fileBody;
  }

  @Override
  public void writeTo(HttpURLConnection conn, boolean noProgessPublish, SimpleUploadListener listener) {
    try {
      StringBuffer header = new StringBuffer();
      if ((this.parts != null) && (!this.parts.isEmpty())) {
        for (NameValuePair part : this.parts) {
          header.append(formatPartHeader(partContentType, part.getName(), part.getValue(), "ISO-8859-1"));
        }
      }

      long length = 0L;
      if (this.fileBody != null) {
        length = this.fileBody.getEnd() - this.fileBody.getStart() + 1L;
        header.append(formatFilePartHeader(this.fileBody.getName(), "ISO-8859-1", this.fileBody.getFile(),
            this.fileBody.getStart(), this.fileBody.getEnd()));
      }

      // Every header char stands for one byte. For a 300-char header, a 1000-byte range and the
      // 30-char closing delimiter, totalBytes is 1330; if the bytes written differ from this, the
      // fixed-length stream throws an IOException.
      long totalBytes = header.toString().length() + length + "\r\n--***SOS-HTTP-REQUEST***--\r\n".length();
      conn.setDoOutput(true);
      conn.setRequestProperty(HeaderName.CONTENT_TYPE.getValue(), contentType.getValue()
          + "; boundary=" + "***SOS-HTTP-REQUEST***");
      conn.setRequestProperty(HeaderName.CONTENT_LENGTH.getValue(), String.valueOf(totalBytes));
      conn.setFixedLengthStreamingMode((int) totalBytes);
      DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
      wr.writeBytes(header.toString());
      wr.flush();
      if (this.fileBody != null) {
        this.writtenBytes = writeFileSegment(wr, this.fileBody.getFile(), this.fileBody.getChunkIndex(),
            this.fileBody.getChunkSize(), this.fileBody.getStart(), this.fileBody.getEnd(),
            this.fileBody.getFlags(), noProgessPublish, listener);
      }

      wr.writeBytes("\r\n--***SOS-HTTP-REQUEST***--\r\n");
      wr.flush();

      try {
        wr.close();
      } catch (IOException ignore) {
      }
    }
    catch (Throwable t) {
      // Rethrows any failure, checked IOException included, without declaring it, so callers see
      // the original exception.
      throw Lombok.sneakyThrow(t);
    }
  }

  public MultipartBody(ContentType contentType, ContentType partContentType, String charset) {
    super(contentType);
    this.partContentType = partContentType;
    this.charset = charset;
  }

  @Override
  public TransferStats getTransferStats() {
    // Pairs the range length with the write time held in writtenBytes; throws NullPointerException
    // when no file segment was set.
    return new TransferStats(this.fileBody.getLength(), this.writtenBytes);
  }

  /**
   * Each part opens with CRLF and the boundary line, so the body begins with a CRLF before the
   * first boundary, and each value runs up to the next part's CRLF.
   */
  private static String formatPartHeader(ContentType contentType, String name, String value, String charset)
      throws UnsupportedEncodingException
  {
    StringBuffer header = new StringBuffer();
    header.append("\r\n").append("--").append("***SOS-HTTP-REQUEST***");
    header.append("\r\n").append(HeaderName.CONTENT_DISPOSITION.getValue()
        + ": form-data; name=" + quote(name) + "\r\n");
    header.append(HeaderName.CONTENT_TYPE.getValue() + ": " + contentType.getValue()
        + "; charset=" + charset).append("\r\n");
    // getBytes uses the platform default charset; decoding those bytes as ISO-8859-1 maps each
    // byte to one char, so the header length equals the bytes writeBytes sends.
    header.append("\r\n").append(new String(value.getBytes(), charset));
    return header.toString();
  }

  /**
   * Ends with the blank line that separates headers from content, so the file bytes written next
   * form the part body; its Content-Length repeats the inclusive range size.
   */
  private static String formatFilePartHeader(String name, String charset, File file, long start, long end)
      throws UnsupportedEncodingException
  {
    StringBuffer header = new StringBuffer();
    header.append("\r\n").append("--").append("***SOS-HTTP-REQUEST***");
    header.append("\r\n").append(HeaderName.CONTENT_DISPOSITION.getValue() + ": form-data; name=" + quote(name) + "; filename=" +
        quote(new String(file.getName().getBytes(), charset)) + "\r\n");
    header.append(HeaderName.CONTENT_TYPE.getValue() + ": " + ContentType.APPLICATION_OCTET_STREAM_TYPE.getValue() + "\r\n");
    header.append(HeaderName.CONTENT_TRANSFER_ENCODING.getValue() + ": binary" + "\r\n");
    header.append(HeaderName.CONTENT_LENGTH.getValue() + ": " + (end - start + 1L)).append("\r\n");
    header.append("\r\n");
    return header.toString();
  }

  // Returns the time spent writing, in milliseconds.
  private static long writeFileSegment(DataOutputStream dataOutputStream, File file, int chunkIndex, int chunkSize, long start, long end,
                                       int flag, boolean noProgessPublish, SimpleUploadListener listener) throws IOException
  {
    try {
      RandomAccessFile raf = null;
      try {
        long writtenTime = 0L;
        // A reversed range is clamped to start, so one byte is sent; the int cast below limits a
        // segment to Integer.MAX_VALUE bytes.
        if (end < start) {
          end = start;
        }
        int totalWriteBytes = (int) (end - start + 1L);
        int readBytes = totalWriteBytes;
        raf = new RandomAccessFile(file, "r");
        // A positive flag caps each write: a 2500-byte segment with flag 1000 goes out as 1000,
        // 1000 and 500 bytes, while zero or a negative value sends the whole segment in one
        // buffer.
        int bufferSize = flag > 0 ? Math.min(readBytes, flag) : readBytes;
        byte[] buffer = new byte[bufferSize];
        Arrays.fill(buffer, (byte) 0);
        raf.seek(start);
        while (raf.read(buffer, 0, bufferSize) != -1) {
          long now = System.currentTimeMillis();
          dataOutputStream.write(buffer, 0, bufferSize);
          // Only the write call is timed, so disk reads are not part of the returned total.
          writtenTime += System.currentTimeMillis() - now;
          if ((listener != null) && (!noProgessPublish)) {
            // Reports each buffer with the segment total and the chunk index and size, passed
            // through unchanged.
            listener.publishProgress(bufferSize, totalWriteBytes, chunkIndex, chunkSize);
          }
          readBytes -= bufferSize;
          if (readBytes <= 0) break;
          // Shrinks the last buffer to the remaining bytes so the loop stops exactly at end.
          bufferSize = Math.min(readBytes, bufferSize);
        }
        return writtenTime;
      }
      finally {
        try {
          if (raf != null)
            raf.close();
        }
        catch (IOException ignore) {
        }
      }
    }
    catch (Throwable t) {
      throw Lombok.sneakyThrow(t);
    }
  }

  /**
   * One inclusive byte range of a file, sent as a named part; chunkIndex and chunkSize only reach
   * the progress listener, and flags caps the write buffer.
   */
  public static class FileSegment
  {
    private String name;
    private File file;
    private int chunkIndex;
    private int chunkSize;
    private long start;
    private long end;
    private int flags;

    public FileSegment(String name, File file, int chunkIndex, int chunkSize, long start, long end, int flags) {
      this.name = name;
      this.file = file;
      this.chunkIndex = chunkIndex;
      this.chunkSize = chunkSize;
      this.start = start;
      this.end = end;
      this.flags = flags;
    }

    public int getFlags() {
      return this.flags;
    }

    public long getEnd() {
      return this.end;
    }

    public File getFile() {
      return this.file;
    }

    /**
     * Inclusive end: start 0 and end 1023 give 1024.
     */
    public long getLength() {
      return this.end - this.start + 1L;
    }

    public String getName() {
      return this.name;
    }

    public long getStart() {
      return this.start;
    }

    public int getChunkSize() {
      return this.chunkSize;
    }

    public int getChunkIndex() {
      return this.chunkIndex;
    }
  }
}
