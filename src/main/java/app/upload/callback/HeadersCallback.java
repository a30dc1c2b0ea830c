package app.upload.callback;

import java.util.Map;

/**
 * Adds header editing to the URL and parameter transformations it inherits.
 */
public interface HeadersCallback extends RequestTransformer {
    /**
     * Called with the headers of a request
     *
     * @param headers the headers map
     */
    void modifyHeaders(Map<String, String> headers);
}
