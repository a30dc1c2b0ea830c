/*
 * Enumerates API versions, each with a sequential version code and major, minor and patch parts; a
 * version code maps back to its constant through a linear lookup.
 */
package app.upload;

/**
 * API 버전입니다.
 */
public enum ApiVersion {
	V_1_0_0(1, 1, 0, 0),
	V_1_0_1(2, 1, 0, 1),
	V_1_0_2(3, 1, 0, 2),
	V_1_0_3(4, 1, 0, 3),
	V_1_0_4(5, 1, 0, 4),
	V_1_0_5(6, 1, 0, 5),
	V_1_0_6(7, 1, 0, 6),
	V_1_0_7(8, 1, 0, 7),
	V_1_0_8(9, 1, 0, 8),
	V_1_0_9(10, 1, 0, 9),
	V_1_0_10(11, 1, 0, 10),
	V_1_1_0(12, 1, 1, 0),;

	private int versionCode;
	private int major;
	private int minor;
	private int patch;

	ApiVersion(int versionCode, int major, int minor, int patch) {
		this.versionCode = versionCode;
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	/**
	 * Joins the parts with dots, e.g. V_1_0_10 gives "1.0.10".
	 */
	public final String getVersionName() {
		return String.format("%d.%d.%d", major, minor, patch);
	}

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * Scans every constant for a matching code; an unknown code such as 0 throws
	 * IllegalArgumentException instead of returning null.
	 */
	public static final ApiVersion fromVersionCode(int versionCode) {
		for (ApiVersion type : ApiVersion.values()) {
			if (type.getVersionCode() == versionCode) {
				return type;
			}
		}

		throw new IllegalArgumentException(ApiVersion.class.getSimpleName() + "[Invalid Version Code : " + versionCode + "]");
	}
}
