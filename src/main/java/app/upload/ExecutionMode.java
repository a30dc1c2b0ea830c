/*
 * Enumerates the AUTO, SEQUENTIAL and PARALLEL executor modes, each with an int code and a label.
 */
package app.upload;

/**
 * SOS Executor mode입니다.
 */
public enum ExecutionMode {
	AUTO(0, "AUTO"),
	SEQUENTIAL(1, "SEQUENTIAL"),
	PARALLEL(2, "PARALLEL");

	private int code;
	private String label;

	ExecutionMode(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Linear search by code; a code outside 0 to 2 throws IllegalArgumentException.
	 */
	public static final ExecutionMode fromCode(int code) {
		for (ExecutionMode type : ExecutionMode.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}

		throw new IllegalArgumentException(ExecutionMode.class.getSimpleName() + "[Invalid Code : " + code + "]");
	}
}
