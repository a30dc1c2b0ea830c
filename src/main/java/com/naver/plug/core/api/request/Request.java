package com.naver.plug.core.api.request;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonParseException;
import com.naver.plug.cafe.ui.widget.progress.ProgressDialog;
import com.naver.plug.cafe.util.json.GsonHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import app.cache.store.NetworkUtils;

/**
 * One API call: its method, path, parameters and response class. It is sent over Volley, its JSON
 * answer parsed with Gson into the response class, and the outcome handed to a RequestListener on
 * the main thread. The last successful response is kept and can be read back or reused.
 */
public class Request<T extends Response> {
    public static final int GET = com.android.volley.Request.Method.GET;
    public static final int POST = com.android.volley.Request.Method.POST;
    public static final int PUT = com.android.volley.Request.Method.PUT;
    public static final int DELETE = com.android.volley.Request.Method.DELETE;

    private static RequestQueue requestQueue;

    private final int method;
    private final String path;
    private final Map<String, String> params;
    private final Class<T> responseClass;
    private boolean showProgress;
    /**
     * The check is on by default, so an offline device fails at once with NETWORK_ERROR instead of
     * waiting for a timeout.
     */
    private boolean checkNetworkConnected = true;
    private Object tag;
    private T cachedResponse;
    private com.android.volley.Request<T> pending;

    public Request(int method, String path, Map<String, String> params, Class<T> responseClass) {
        this.method = method;
        this.path = path;
        // A null map becomes an empty one, so getUrl() and the form body never see null.
        this.params = params == null ? new HashMap<String, String>() : params;
        this.responseClass = responseClass;
    }

    public Request<T> showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public Request<T> checkNetworkConnected(boolean checkNetworkConnected) {
        this.checkNetworkConnected = checkNetworkConnected;
        return this;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** The last response this request received, or null before the first success. */
    public T getCachedResponse() {
        return cachedResponse;
    }

    /** The server the path is sent to; a builder of this API's requests gives it. */
    protected String getBaseUrl() {
        return "";
    }

    /** The full URL, with the parameters as the query of a GET or DELETE. */
    public String getUrl() {
        String url = getBaseUrl() + path;
        // Only GET and DELETE put params in the query; POST and PUT send them as the form body
        // through getParams(). Since && binds before ||, this reads "(not GET and not DELETE) or
        // no params".
        if (method != GET && method != DELETE || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // appendQueryParameter encodes each key and value, so "a b" goes out as "a%20b".
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    public void execute(Context context, RequestListener<T> listener) {
        execute(context, false, listener);
    }

    /**
     * Sends the request. With useCache and a response already received, that response is handed on
     * at once and nothing is sent.
     */
    public void execute(Context context, boolean useCache, final RequestListener<T> listener) {
        // The cached answer is handed over at once, inside this call and on the caller's thread,
        // before execute() returns.
        if (useCache && cachedResponse != null) {
            listener.onSuccess(cachedResponse);
            listener.onFinally(cachedResponse, null);
            return;
        }
        // This failure is also reported inside this call, before anything is queued.
        if (checkNetworkConnected && !NetworkUtils.isConnected(context)) {
            PlugError error = new PlugError(PlugError.NETWORK_ERROR, "The network is not connected.");
            listener.onFailure(error);
            listener.onFinally(null, error);
            return;
        }
        // The dialog is made even when it is not shown, because both listeners call dismiss()
        // either way.
        final ProgressDialog progress = new ProgressDialog();
        if (showProgress && context instanceof Activity) {
            progress.show((Activity) context);
        }
        // A request run again drops its earlier one still on the way, so only the latest answer is
        // delivered.
        cancel();
        pending = new com.android.volley.Request<T>(method, getUrl(), new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progress.dismiss();
                PlugError error = toPlugError(volleyError);
                listener.onFailure(error);
                listener.onFinally(null, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return Request.this.getHeaders();
            }

            @Override
            protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // This runs on Volley's network thread. An empty body parses to null and is
                    // delivered as a null response.
                    T parsed = GsonHelper.getGson().fromJson(new String(response.data, "UTF-8"), responseClass);
                    // There is no cache entry, to match setShouldCache(false).
                    return com.android.volley.Response.success(parsed, null);
                } catch (UnsupportedEncodingException | JsonParseException e) {
                    // A body that is not JSON for the response class reaches the error listener
                    // instead.
                    return com.android.volley.Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                // Volley calls this on the main thread, and never after cancel().
                progress.dismiss();
                // The answer is stored before the listener runs, so the listener can already read
                // it through getCachedResponse().
                cachedResponse = response;
                listener.onSuccess(response);
                listener.onFinally(response, null);
            }
        };
        pending.setShouldCache(false);
        // There is one attempt only, with a 10 000 ms timeout: 0 retries, and a backoff of 1 that
        // is never used.
        pending.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        // Volley's own tag, so queued requests that share it can be cancelled together through the
        // queue.
        pending.setTag(tag);
        queue(context).add(pending);
    }

    public void cancel() {
        if (pending != null) {
            // After cancel(), neither listener of this request hears anything.
            pending.cancel();
            pending = null;
        }
    }

    /** The server's {errorCode, errorMessage} when it answered with one, else a network error. */
    private static PlugError toPlugError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // A timeout or no connection has no networkResponse and goes straight to a network error.
        if (response != null && response.data != null) {
            try {
                // A JSON body without errorCode still parses, and leaves the code at 0.
                PlugError error = GsonHelper.getGson().fromJson(new String(response.data, "UTF-8"), PlugError.class);
                if (error != null) {
                    return error;
                }
            } catch (UnsupportedEncodingException | JsonParseException ignored) {
                // not an error body: fall through to a network error
            }
        }
        // getMessage() may be null, which becomes "null".
        return new PlugError(PlugError.NETWORK_ERROR, String.valueOf(volleyError.getMessage()));
    }

    /**
     * This is synchronized so that two first calls from different threads cannot make two queues;
     * the application context keeps no Activity alive.
     */
    private static synchronized RequestQueue queue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
