package com.naver.glink.android.sdk;

import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage counts sent to the API server, e.g. "GSP" each time the main window refreshes. Nobody waits
 * for the answer.
 */
public class Statistics {

    private Statistics() {
    }

    /** POST {apiUrl}/statistics with the parameter code. */
    public static void sendRequest(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        // The listener overrides nothing, so the answer and any failure are ignored. The SDK's own
        // context is used, so callers pass none.
        RequestBuilders.COMMON.post("/statistics", params, Response.class)
                .execute(AppSdk.getContext(), new RequestListener<Response>() {
                });
    }
}
