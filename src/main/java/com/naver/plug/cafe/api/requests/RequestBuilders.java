package com.naver.plug.cafe.api.requests;

import android.text.TextUtils;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.login.CafeLoginStore;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.util.Map;

/**
 * Builds the requests of one API. Each request is sent to the API server that the SDK's settings
 * name (read when the request is sent, so requests built before the SDK starts still go to it),
 * with the signed-in member's access token.
 */
public class RequestBuilders {
    /** The cafe API. */
    public static final RequestBuilders COMMON = new RequestBuilders("");
    /** The API gateway: the same server, under its own path prefix. */
    public static final RequestBuilders PLUG_API_GW = new RequestBuilders("/gw");

    /** The header that carries the member's access token. */
    public static final String AUTHORIZATION = "Authorization";

    private final String pathPrefix;

    /**
     * Private, so COMMON and PLUG_API_GW are the only instances.
     */
    private RequestBuilders(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public <T extends Response> Request<T> get(String path, Class<T> responseClass) {
        return build(Request.GET, path, null, responseClass);
    }

    public <T extends Response> Request<T> get(String path, Map<String, String> params, Class<T> responseClass) {
        return build(Request.GET, path, params, responseClass);
    }

    public <T extends Response> Request<T> post(String path, Class<T> responseClass) {
        return build(Request.POST, path, null, responseClass);
    }

    public <T extends Response> Request<T> post(String path, Map<String, String> params, Class<T> responseClass) {
        return build(Request.POST, path, params, responseClass);
    }

    public <T extends Response> Request<T> put(String path, Class<T> responseClass) {
        return build(Request.PUT, path, null, responseClass);
    }

    public <T extends Response> Request<T> put(String path, Map<String, String> params, Class<T> responseClass) {
        return build(Request.PUT, path, params, responseClass);
    }

    public <T extends Response> Request<T> delete(String path, Class<T> responseClass) {
        return build(Request.DELETE, path, null, responseClass);
    }

    /**
     * Every cafe API request is built here as a Request subclass, so its base URL and headers are
     * worked out each time they are asked for.
     */
    private <T extends Response> Request<T> build(int method, String path, Map<String, String> params,
            Class<T> responseClass) {
        return new Request<T>(method, path, params, responseClass) {
            @Override
            protected String getBaseUrl() {
                // With COMMON's empty prefix this is apiUrl itself. An unset apiUrl leaves only
                // the prefix.
                return AppSdk.getConfig().apiUrl + pathPrefix;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The token is added to the base headers, which are kept.
                Map<String, String> headers = super.getHeaders();
                // A visitor sends no token; the server then answers as to someone not signed in.
                String accessToken = CafeLoginStore.getAccessToken(AppSdk.getContext());
                // isEmpty catches both null and "", so no bare "Bearer " header is ever sent.
                if (!TextUtils.isEmpty(accessToken)) {
                    // The token is read again on each call, so a sign-in or sign-out between
                    // building and sending takes effect.
                    headers.put(AUTHORIZATION, "Bearer " + accessToken);
                }
                return headers;
            }
        };
    }
}
