/*
 * Response body for one streaming: streamer details, a raw int status that StreamingStatus.from
 * can map, title, link, thumbnail, creation time and live id.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

public class StreamingCreateResponse extends Response {
    public String streamerId;
    public String streamerProfileImageUrl;
    public int streamingStatus;
    public String title;
    public String linkUrl;
    public String thumbnailImage;
    public String createDateTime;
    public String nickName;
    public String liveId;
}
