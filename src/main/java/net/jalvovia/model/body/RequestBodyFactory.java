/*
 * Maps a content type to the body class that writes it: form, multipart, JSON or raw text. Video
 * multipart gets parts typed as JSON with a UTF-8 charset; a null type throws
 * IllegalArgumentException.
 */
package net.jalvovia.model.body;

import app.upload.ContentType;

public class RequestBodyFactory {
  public static RequestBody create(ContentType contentType) {
    if (contentType == null) {
      throw new IllegalArgumentException("Http Content Type is null.");
    }
    switch (contentType) {
      case APPLICATION_X_WWW_FORM_URLENCODED:
        return new FormBody(contentType);
      case MULTIPART_FORM_DATA:
        return new MultipartBody(contentType);
      case APPLICATION_JSON_TYPE:
        return new JsonBody(contentType);
      case VIDEO_MULTIPART_FORM_DATA:
        return new MultipartBody(contentType, ContentType.APPLICATION_JSON_TYPE, "UTF-8");
      case GRAPH_QL_QUERY:
        return new RawBody(contentType);
    }
    // Reached for any enum constant that the switch does not list.
    throw new IllegalArgumentException(String.format("HttpContentType [%s] is not valid.", contentType.name()));
  }
}
