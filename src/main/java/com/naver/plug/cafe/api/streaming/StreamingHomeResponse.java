/*
 * Response body grouping a video list, a live list and popular streamers, with isEmpty checking
 * the totals of both lists.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

import java.util.List;

public class StreamingHomeResponse extends Response {
    public StreamingVideosResponse vod;
    public StreamingsResponse live;
    public StreamingMembers popularStreamer;

    /**
     * True only when both totalCount values are 0; for example live 0 and vod 3 gives false. live,
     * vod and their metadata must be non-null, or this throws NullPointerException.
     */
    public boolean isEmpty() {
        return live.metadata.totalCount == 0 && vod.metadata.totalCount == 0;
    }

    public static class StreamingMembers {
        public List<Streamer> streamers;
    }

    public static class Streamer {
        public String streamerId;
        public String profileImageUrl;
        public String nickName;
        public boolean live;
        public boolean own;
    }
}
