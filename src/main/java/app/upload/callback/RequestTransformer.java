package app.upload.callback;

import java.util.Map;

/**
 * Hook for rewriting a request's URL and parameters before it is sent.
 */
public interface RequestTransformer {
    /**
     * Transforms the url of a request
     *
     * @param url the original url
     * @return the url to use
     */
    String transformUrl(String url);

    /**
     * Transforms the parameters of a request
     *
     * @param params the original parameter map
     * @return the parameter map to use
     */
    Map<String, Object> transformParams(Map<String, Object> params);
}
