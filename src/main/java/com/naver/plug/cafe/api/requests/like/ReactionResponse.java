package com.naver.plug.cafe.api.requests.like;

import com.naver.plug.core.api.Response;

/**
 * An article's like count and whether the member liked it. It is also posted on the bus when it
 * arrives.
 */
public class ReactionResponse extends Response {
    /**
     * Subscribers use this to tell which article a posted answer belongs to.
     */
    public int articleId;
    public int count;
    public boolean isReacted;
}
