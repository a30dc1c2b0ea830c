/*
 * Ties each log type to a string key and the endpoint it is sent to; ERROR uses
 * ERROR_LOG_DISPATCH, whose path takes a %s value.
 */
package app.upload;

public enum LogType {
	ERROR("error", ApiEndpoint.ERROR_LOG_DISPATCH);

	private String key;
	private ApiEndpoint endpoint;

	LogType(String key, ApiEndpoint endpoint) {
		this.key = key;
		this.endpoint = endpoint;
	}

	public String getKey() {
		return key;
	}

	public ApiEndpoint getEndpoint() {
		return endpoint;
	}
}
