package com.naver.plug.moot.api.request;

import com.naver.plug.core.api.PlugError;

/**
 * Hears a lounge API request that failed: the server's error, or a network error when no answer
 * came.
 */
public interface ApiErrorListener {
    /**
     * errorCode is PlugError.NETWORK_ERROR (-1) when no server error body could be read.
     */
    void onError(PlugError error);
}
