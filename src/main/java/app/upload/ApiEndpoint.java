/*
 * Lists the server endpoints the uploader calls, each pairing a numeric code with a scheme, HTTP
 * method, port and path; paths containing %s need a value formatted in before use.
 */
package app.upload;

/**
 * API 호출에서 사용되는 API endpoint를 나타냅니다.
 */
public enum ApiEndpoint {
	GEOIPLOCATION_UPDATE(0, "http", "GET", 80, "/api/geoiplocation"),
	NORMAL_UPLOAD(1, "http", "POST", 80, "/ud/%s/upload"),
	CHUNK_UPLOAD_PREPARATION(2, "http", "POST", 80, "/ud/%s/prepare"),
	CHUNK_UPLOAD(3, "http", "POST", 80, "/ud/%s/cupload"),

	// Log endpoint
	ERROR_LOG_DISPATCH(50, "http", "POST", 80, "/api/log/%s"),

	// video upload api
	VIDEO_SESSION(100, "http", "POST", 0, "/upload/v2/sessions"),
	/**
	 * The video entries carry port 0, where the entries above use 80.
	 */
	VIDEO_UPLOAD(101, "http", "POST", 0, "/upload/v1/files"),
	VIDEO_VALIDATE(102, "http", "POST", 0, "/api/v1/files");

	private int code;
	private String scheme;
	private String httpMethod;
	private int port;
	/**
	 * Path template, e.g. NORMAL_UPLOAD's "/ud/%s/upload", which takes one formatted value.
	 */
	private String path;

	ApiEndpoint(int code, String scheme, String httpMethod, int port, String path) {
		this.code = code;
		this.scheme = scheme;
		this.httpMethod = httpMethod;
		this.port = port;
		this.path = path;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public int getPort() {
		return port;
	}

	public String getScheme() {
		return scheme;
	}

	public String getPath() {
		return path;
	}
}
