/*
 * Enumerates uploadable resource kinds, each with an int code and a lowercase label.
 */
package app.upload;

/**
 * SOS upload의 resource type을 나타냅니다.
 */
public enum ResourceType {
	IMAGE(0, "image"),
	AUDIO(1, "audio"),
	VIDEO(2, "video"),
	FILE(3, "file"),
	EVIDEO(4, "evideo");

	private int code;
	private String label;

	ResourceType(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Returns the constant whose code matches, e.g. 2 gives VIDEO; a code outside 0 to 4 throws
	 * IllegalArgumentException.
	 */
	public static final ResourceType fromCode(int code) {
		for (ResourceType type : ResourceType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}

		throw new IllegalArgumentException(ResourceType.class.getSimpleName() + "[Invalid Code : " + code + "]");
	}
}
