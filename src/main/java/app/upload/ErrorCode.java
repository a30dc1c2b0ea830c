/*
 * Catalogues error conditions, each with a numeric code and a readable message; the codes fall in
 * separate ranges of 1 to 5, 51 to 57 and 100 to 102, so codes are not contiguous.
 */
package app.upload;

/**
 * SOS error code입니다.
 */
public enum ErrorCode {
	INCORRECT_CONTEXT(1, "Incorrect context. Maybe null."),
	INCORRECT_ENVIRONMENT(2, "Incorrect environment. Maybe null."),
	INCORRECT_CACHE_ROOT_DIRECTORY(3, "Incorrect cache root directory. Maybe null."),
	INCORRECT_SERVICE_CODE(4, "Incorrect service code. Maybe null or empty."),
	INCORRECT_SERVICE_VERSION(5, "Incorrect service version. Maybe null or empty."),

	INIT_REQUIRED(51, "Initialization required."),
	NETWORK_CONNECTION_REQUIRED(52, "Network connection required."),
	SERVICE_USER_ID_REQUIRED(53, "Service User ID required."),
	INCORRECT_CHUNK_SIZE(54, "Incorrect chunk size."),
	FILE_NOT_EXIST(55, "File does not exist."),

	INCORRECT_LIST(56, "Incorrect list. Maybe null or empty."),

	NO_SUCCESS_RESPONSE(57, "All requests and upload recheck are completed. But Success response not coming from server."),

	PREPARATION_FAILURE(100, "Preparation failure."),
	REQUEST_CREATION_FAILURE(101, "Requests creation failure."),
	INVALID_META_DATA(102, "Invalid meta data."),;
	private int code;
	private String message;

	ErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Builds the label from the code alone, e.g. FILE_NOT_EXIST gives "Error Code : 55"; the
	 * message is read separately through getMessage.
	 */
	public String getCodeText() {
		return "Error Code : " + this.code;
	}
}
