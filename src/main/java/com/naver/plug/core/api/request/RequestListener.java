package com.naver.plug.core.api.request;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

/**
 * Hears the outcome of a request on the main thread: onSuccess or onFailure, then onFinally either
 * way. Each method is optional.
 */
public abstract class RequestListener<T extends Response> {
    /**
     * It runs on the main thread, or inside execute() for a cached answer or a failed network
     * check.
     */
    public void onSuccess(T response) {
    }

    public void onFailure(PlugError error) {
    }

    /** Called last, with the response on success or the error on failure (the other is null). */
    public void onFinally(T response, PlugError error) {
    }
}
