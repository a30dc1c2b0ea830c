/*
 * Response body holding a list of videos and its metadata; StreamingHomeResponse.isEmpty reads
 * metadata.totalCount from it, so metadata must be set there.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

import java.util.List;

public class StreamingVideosResponse extends Response {
    public List<StreamingVideo> streamingVideos;
    public Metadata metadata;

    /**
     * Paging data: a total count, a last flag and a last streaming id, the same shape as the
     * metadata in StreamingsResponse.
     */
    public static class Metadata {
        public int totalCount;
        public boolean last;
        public String lastStreamingId;
    }

    public static class StreamingVideo {
        public String streamerId;
        public String streamerProfileImageUrl;
        public String streamingId;
        public String vid;
        public String title;
        public String createDateTime;
        public String thumbnailImage;
        public String nickName;
        public int viewCount;
        public boolean own;
        public float playTime;
        public int videoLikeCount;
        public int likeCount;
        public boolean encoded;
    }
}
