/*
 * Response body carrying a stream URL, a stream key and a streaming id.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

public class StreamingKeyResponse extends Response {
    public String streamUrl;
    public String streamKey;
    public String streamingId;
}
