/*
 * Response body with a count, a status block carrying an error flag and message, Olive statistics
 * and a title.
 */
package com.naver.plug.cafe.api.streaming;

import com.naver.plug.core.api.Response;

public class StreamingPollingResponse extends Response {
    public Count count;
    public StreamingStat streamingStatus;
    public OliveStat oliveStat;
    public String title;

    public static class Count {
        public int cv;
    }

    public static class StreamingStat {
        private int streamingStatus;
        public boolean error;
        public String message;

        /**
         * Maps the private raw int through StreamingStatus.from; an unset field stays 0 and reads
         * as ASSIGN_CHANNEL, while an unlisted code such as 7 reads as UNKNOWN.
         */
        public StreamingStatus status() {
            return StreamingStatus.from(streamingStatus);
        }
    }

    public static class OliveStat {
        public String liveId;
        public String status;
        public int cv;
        public int pv;
    }
}
