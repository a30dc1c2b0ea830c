package com.naver.plug.moot.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.cafe.login.CafeLoginStore;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.ApiErrorListener;
import com.naver.plug.moot.api.request.MootCancelableRequest;
import com.naver.plug.moot.api.response.MootResponses;

import java.util.Map;

/**
 * Sends requests to one part of the lounge API, which lives under "/moot" on the SDK's API server:
 * its top level, or one lounge ("/moot/lounges/{loungeNo}"), whose paths then need no lounge
 * number. Each request carries the signed-in member's access token.
 */
public class ApiClient {
    /** The client of the lounge API's top level. */
    public static final ApiClient ROOT = new ApiClient("/moot");

    /**
     * This is an example of a path relative to the API server: "/moot/lounges/7".
     */
    private final String basePath;

    /** The client of one lounge. */
    public ApiClient(int loungeNo) {
        // ApiClient(7) sends to "/moot/lounges/7", so a path "/boards/3" becomes
        // "/moot/lounges/7/boards/3".
        this("/moot/lounges/" + loungeNo);
    }

    private ApiClient(String basePath) {
        this.basePath = basePath;
    }

    /**
     * Sends a request and hands its parsed answer to the listener, or its error to the error
     * listener, on the main thread.
     *
     * @param method Request.GET, POST, PUT or DELETE
     * @param params the query of a GET or DELETE, the form of a POST or PUT; may be null
     */
    public <T extends MootResponses> MootCancelableRequest<T> send(int method, String path, Map<String, String> params,
                                                                 Class<T> responseClass,
                                                                 final Response.Listener<T> listener,
                                                                 final ApiErrorListener errorListener) {
        // Each send makes a new Request, so no answer is cached or shared between calls.
        Request<T> request = new Request<T>(method, path, params, responseClass) {
            @Override
            protected String getBaseUrl() {
                // The base is read at send time, so a changed API server in the SDK config applies
                // to the next request.
                return AppSdk.getConfig().apiUrl + basePath;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The signed-in member's token, as the cafe API's requests carry it; none for a visitor.
                Map<String, String> headers = super.getHeaders();
                // Volley asks for the headers when it sends, so the token is read then, not when
                // send() was called.
                String accessToken = CafeLoginStore.getAccessToken(AppSdk.getContext());
                if (!TextUtils.isEmpty(accessToken)) {
                    headers.put(RequestBuilders.AUTHORIZATION, "Bearer " + accessToken);
                }
                return headers;
            }
        };
        // onFinally is not used, and a null answer still reaches listener.onResponse.
        request.execute(AppSdk.getContext(), new RequestListener<T>() {
            @Override
            public void onSuccess(T response) {
                listener.onResponse(response);
            }

            @Override
            public void onFailure(PlugError error) {
                errorListener.onError(error);
            }
        });
        // The wrapper only cancels this one call; answers already delivered stay delivered.
        return new MootCancelableRequest<>(request);
    }
}
