/*
 * Response body holding a list of live streamings and metadata; StreamingHomeResponse.isEmpty
 * reads metadata.totalCount from it, so metadata must be set there.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

import java.util.List;

public class StreamingsResponse extends Response {
    public List<Streaming> streamings;
    public Metadata metadata;

    public static class Metadata {
        public int totalCount;
        public boolean last;
        public String lastStreamingId;
    }

    public static class Streaming {
        public String streamerId;
        public String streamingId;
        public String liveId;
        public String streamerProfileImageUrl;
        private int streamingStatus;
        public String title;
        public String createDateTime;
        public String thumbnailImage;
        public String nickName;
        public int viewCount;
        public int likeCount;
        public boolean own;

        /**
         * The method shares the private field's name, which Java allows; it maps the raw int with
         * StreamingStatus.from, so an unset 0 reads as ASSIGN_CHANNEL.
         */
        public StreamingStatus streamingStatus() {
            return StreamingStatus.from(streamingStatus);
        }
    }
}
