/*
 * Builds a JSON object string by collecting named sections in a map and serializing that map with
 * Gson. create always starts with an empty streamingStatus section. Each with method adds or
 * replaces one section and returns the builder for chaining. toJson can be called at any point and
 * renders whatever has been added so far.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.AppSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StreamingParamsBuilder {

    /**
     * Maps each section name to its value; because this is a HashMap, key order in the JSON is not
     * fixed, and adding a section twice replaces the first value.
     */
    private Map<String, Object> data = new HashMap<>();

    public static StreamingParamsBuilder create() {
        return new StreamingParamsBuilder();
    }

    private StreamingParamsBuilder() {
        data.put("streamingStatus", Collections.emptyMap());
    }

    public StreamingParamsBuilder withTitle() {
        // An empty map serializes as {}, so create().withTitle().toJson() yields streamingStatus
        // and title keys that each map to {}.
        data.put("title", Collections.emptyMap());
        return this;
    }

    public String toJson() {
        return new GsonBuilder().create().toJson(data);
    }

    public StreamingParamsBuilder withOliveStat(boolean first, final String liveId, String countryCode, String qualityId,
                                                String userId) {
        Map<String, String> stat = new HashMap<>();
        // The flag is sent as the string "true" or "false", not as a JSON boolean.
        stat.put("isFirst", String.valueOf(first));
        stat.put("liveId", liveId);
        stat.put("countryCode", countryCode);
        stat.put("qualityId", qualityId);
        stat.put("userId", userId);
        stat.put("osType", "ANDROID");
        stat.put("osVer", Build.VERSION.RELEASE);
        stat.put("playerType", "PLUG_SDK_A");
        stat.put("playerVer", AppSdk.getSdkInfo().version);
        data.put("oliveStat", stat);
        return this;
    }

    /**
     * Leaves out the count section entirely when liveId is null or empty.
     */
    public StreamingParamsBuilder withCount(String liveId) {
        // An empty liveId also leaves in place any count section added by an earlier call.
        if (!TextUtils.isEmpty(liveId)) {
            Map<String, String> count = new HashMap<>();
            count.put("liveId", liveId);
            data.put("count", count);
        }
        return this;
    }
}
