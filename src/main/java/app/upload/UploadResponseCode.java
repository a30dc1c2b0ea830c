/*
 * Maps named upload response outcomes to HTTP status numbers, such as 200 for SUCCESS and 308 for
 * CONTINUE.
 */
package app.upload;

/**
 * API의 Response code입니다.
 */
public enum UploadResponseCode {
	SUCCESS(200),
	CONTINUE(308),
	FILE_VALIDATION_ERROR(406),
	FILE_SIZE_LIMIT_ERROR(413),
	FILE_THUMBNAIL_CREATION_ERROR(415),;

	private int code;

	UploadResponseCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
