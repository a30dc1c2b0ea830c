package com.naver.plug.cafe.api.response;

import com.naver.plug.core.api.Response;
import com.naver.plug.core.model.BaseMetadata;

import java.util.Collections;
import java.util.List;

/**
 * One page of the cafe's images or videos, with the cursor of the next page.
 */
public class MediaResponse extends Response {
    public List<ArticleMedia> media;
    public MediaMetadata metadata;

    public static class MediaMetadata extends BaseMetadata {
        /**
         * When true there is no next page. Otherwise lastArticleId and lastAttachId feed the next
         * imageRequest or videoRequest.
         */
        public boolean isLast;
        /** The ids of the page's last media; the next page continues after them. */
        public int lastArticleId;
        public int lastAttachId;
    }

    /** The page's media; empty, never null, when the server sent none. */
    public List<ArticleMedia> getMedia() {
        // The empty list is immutable, so callers must not add to it.
        return media == null ? Collections.<ArticleMedia>emptyList() : media;
    }
}
