package com.naver.plug.cafe.api;

import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

/**
 * Responses about one article, its uploads and likes.
 */
public class ArticleApi {

    /** An article as the article screen shows it, with what the member may do on it. */
    public static class ArticleDetail extends Response {
        /**
         * Gson fills each field from the JSON key of the same name. A number the JSON lacks stays
         * 0.
         */
        public int articleId;
        public int menuId;
        public String menuName;
        public String subject;
        public String writerId;
        public String writerNickname;
        public String writerProfileImageUrl;
        public String writerMemberTypeName;
        /** 99 for a staff member, 999 for the cafe's manager. */
        public int writerMemberLevel;
        public String writeDateTime;
        public int readCount;
        public String linkUrl;
        /** True when the signed-in member wrote it. */
        public boolean isWriter;
        /**
         * Read together with likeAuthDesc and commentAuthDesc, which say why when these are false.
         */
        public boolean isLikeable;
        public boolean isCommentWritable;
        /** Why the member may not like or comment, when they may not. */
        public String likeAuthDesc;
        public String commentAuthDesc;
        /** The signed-in member's level in the cafe. */
        public int cafeMemberLevel;
        /** The body: texts, images and videos in reading order. */
        public List<Content> contents;

        /** The same list on every call; empty, never null, when the server sent none. */
        public List<Content> getContents() {
            if (contents == null) {
                // Stored, so later calls return the same list. It is immutable, so callers must
                // not add to it.
                contents = Collections.emptyList();
            }
            return contents;
        }
    }

    /** The article's text in the reader's language. */
    public static class ArticleTranslation extends Response {
        public String subject;
        public List<Content> contents;

        /** The same list on every call; empty, never null, when the server sent none. */
        public List<Content> getContents() {
            // As in ArticleDetail: stored once, and immutable when empty.
            if (contents == null) {
                contents = Collections.emptyList();
            }
            return contents;
        }
    }

    public static class UploadResult extends Response {
        /** The URL the uploaded image is served at. */
        public String url;
    }

    /** The servers the SDK may connect to. */
    public static class ConnectionsResult extends Response {
        /**
         * Gson leaves a field the JSON lacks null, so optional, optional.apis and apis.video may
         * each be null.
         */
        public Optional optional;

        public static class Optional {
            public Apis apis;
        }

        public static class Apis {
            /** The URLs of the video upload servers, one of which is chosen at random. */
            public List<String> video;
        }
    }

    /** A like count and whether the member liked it. */
    public static class LikeResult extends Response {
        public int count;
        public boolean isReacted;
    }
}
