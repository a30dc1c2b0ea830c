/*
 * Response body for one video that reuses the Authorities and Quality types from
 * StreamingResponse; qualities starts as an immutable empty list, so an unset value reads as empty
 * instead of null.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

public class StreamingVideoResponse extends Response {
    private static final int STREAMING_VIDEO_NOT_EXIST_ERROR_CODE = 11010;

    public String streamerId;
    public String streamerProfileImageUrl;
    public String streamingId;
    public String vid;
    public String title;
    public String linkUrl;
    public String thumbnailImage;
    public String createDateTime;
    public String nickName;
    public int viewCount;
    public int likeCount;
    public float playTime;
    public boolean own;
    public boolean encoded;
    public StreamingResponse.Authorities authority;
    public List<StreamingResponse.Quality> qualities = Collections.emptyList();
}
