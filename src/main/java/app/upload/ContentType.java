/*
 * Names the MIME type strings sent as request content types; some constants share a value, so
 * VIDEO_MULTIPART_FORM_DATA and MULTIPART_FORM_DATA both yield "multipart/form-data".
 */
package app.upload;

/**
 * API 호출에서 사용되는 content type입니다.
 */
public enum ContentType {
	APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded"),
	APPLICATION_OCTET_STREAM_TYPE("application/octet-stream"),
	APPLICATION_JSON_TYPE("application/json"),
	MULTIPART_FORM_DATA("multipart/form-data"),
	TEXT_PLAIN_TYPE("text/plain"),
	VIDEO_MULTIPART_FORM_DATA("multipart/form-data"),
	GRAPH_QL_QUERY("application/json");

	private String value;

	ContentType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
