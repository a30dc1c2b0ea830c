/*
 * Enumerates the AUTO, NORMAL and CHUNK upload modes with int codes 0 to 2.
 */
package app.upload;

/**
 * SOS Upload mode입니다.
 */
public enum UploadMode {
	AUTO(0, "AUTO"),
	NORMAL(1, "NORMAL"),
	CHUNK(2, "CHUNK");

	private int code;
	private String label;

	UploadMode(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Looks up a mode by code; any other code throws IllegalArgumentException rather than falling
	 * back to AUTO.
	 */
	public static final UploadMode fromCode(int code) {
		for (UploadMode type : UploadMode.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}

		throw new IllegalArgumentException(UploadMode.class.getSimpleName() + "[Invalid Code : " + code + "]");
	}
}
