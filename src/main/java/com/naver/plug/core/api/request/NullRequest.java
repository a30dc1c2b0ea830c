package com.naver.plug.core.api.request;

import android.content.Context;

import com.naver.plug.core.api.Response;

/**
 * A request that sends nothing and never answers, for a call that has nothing to ask.
 */
public class NullRequest<T extends Response> extends Request<T> {

    private NullRequest() {
        // No path or response class is needed, since execute() never sends.
        super(GET, null, null, null);
    }

    public static <T extends Response> Request<T> nullRequest() {
        return new NullRequest<>();
    }

    /**
     * Nothing runs here: the listener hears neither onSuccess, onFailure nor onFinally.
     */
    @Override
    public void execute(Context context, boolean useCache, RequestListener<T> listener) {
    }
}
