package com.naver.plug.moot.api.request;

import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * A lounge API request on its way, which can still be called off: after cancel() neither of its
 * listeners hears anything.
 */
public class MootCancelableRequest<T extends MootResponses> {
    private final Request<T> request;

    public MootCancelableRequest(Request<T> request) {
        this.request = request;
    }

    public void cancel() {
        // Once cancelled, the request delivers neither its answer nor its error.
        request.cancel();
    }
}
