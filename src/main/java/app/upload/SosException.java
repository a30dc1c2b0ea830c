/*
 * Unchecked exception carrying an int code alongside its message.
 */
package app.upload;

/**
 * SOS의 exception입니다.
 */
@SuppressWarnings("WeakerAccess")
public class SosException extends RuntimeException {
	private int code;

	public SosException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * Appends the code, e.g. code 55 with "File does not exist." gives "File does not exist.[CODE
	 * : 55]".
	 */
	@Override
	public String getMessage() {
		return super.getMessage() + "[" + "CODE : " + code + "]";
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
