package app.upload;

/**
 * SOS업데이트 시 전송하는 데이터의 키와 값에 대해 이름을 명시하기 위한 enum
 */
public enum SosDataKey {
	// version 버전
	// gcd Geoip Location Data
	// mdcd Metadata

	SOS_VERSION_INFO_DATA(null, "ver"),
	GEOIPLOCATION_DATA(null, "gcd"),
	/**
	 * Each key sets exactly one name: metadata uses the meta name, the others use the plain name.
	 */
	META_DATA("mdcd", null);
	private String metaName;
	private String name;

	SosDataKey(String metaName, String name) {
		this.metaName = metaName;
		this.name = name;
	}

	/**
	 * Returns null for META_DATA.
	 */
	public String getName() {
		return name;
	}

	public String getMetaName() {
		return metaName;
	}
}
