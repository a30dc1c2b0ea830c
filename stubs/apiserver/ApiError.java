package apiserver;

/**
 * An error answer: its HTTP status, and the code and message of its JSON body.
 */
class ApiError extends Exception {
    static final int LOGIN_REQUIRED = 401;
    static final int NEED_JOIN = 11001;

    final int status;
    final int errorCode;

    ApiError(int status, int errorCode, String errorMessage) {
        super(errorMessage);
        this.status = status;
        this.errorCode = errorCode;
    }

    static ApiError notFound(String what) {
        return new ApiError(404, 404, "No such " + what + ".");
    }

    static ApiError forbidden(String message) {
        return new ApiError(403, 403, message);
    }
}
