/*
 * Static factories that build chat requests for one streaming: post a message, fetch a page of
 * messages and delete one message by id. Each returns a Request from RequestBuilders.COMMON typed
 * to the class the response is read into. ChattingMessagesResponse carries the fetched page along
 * with its paging metadata.
 */
package com.naver.plug.cafe.api.streaming;

import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.RequestBuilders;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.model.BaseMetadata;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChattingRequests {

    /**
     * Page size sent as count on every getMessages call.
     */
    private static final int CHATTING_MESSAGE_COUNT = 20;

    public static Request<ChattingMessage> sendMessage(String streamingId, ChattingMessage.MessageType messageType,
                                               String text) {
        Map<String, String> params = new HashMap<>();
        params.put("streamingId", streamingId);
        params.put("type", messageType.code);
        // A null text is sent as an empty contents value rather than a missing one; messageType
        // must not be null, because its code is read.
        params.put("contents", text == null ? "" : text);

        String api = String.format("/streamings/%s/messages", streamingId);
        return RequestBuilders.COMMON.post(api, params, ChattingMessage.class);
    }

    public static Request<ChattingMessagesResponse> getMessages(String streamingId, String timeStamp) {
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(CHATTING_MESSAGE_COUNT));
        // A null or empty timeStamp sends only count=20; otherwise the value is also sent as
        // lastTimeStamp.
        if (!TextUtils.isEmpty(timeStamp)) {
            params.put("lastTimeStamp", timeStamp);
        }
        String api = String.format("/streamings/%s/messages", streamingId);
        return RequestBuilders.COMMON.get(api, params, ChattingMessagesResponse.class);
    }

    public static Request<Responses.DeleteResponse> deleteMessage(String streamingId, String messageId) {
        String api = String.format("/streamings/%s/messages/%s", streamingId, messageId);
        return RequestBuilders.COMMON.delete(api, Responses.DeleteResponse.class);
    }

    public static class ChattingMessagesResponse extends Response {
        public MessagesMetadata metaData;
        /**
         * Starts as an immutable empty list, so an instance whose messages are never set yields
         * zero messages instead of null.
         */
        public List<ChattingMessage> messages = Collections.emptyList();

        public static class MessagesMetadata extends BaseMetadata {
            public boolean last;
            public String lastTimeStamp;
        }
    }
}
