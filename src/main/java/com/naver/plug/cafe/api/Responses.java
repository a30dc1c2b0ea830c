package com.naver.plug.cafe.api;

import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * The cafe API's responses. Each is the JSON body of a successful answer, filled in by Gson.
 */
public class Responses {

    /** The cafe's state as the signed-in member (or a visitor) sees it. */
    public static class LiveStatusResponse extends Response {
        /** The kind of cafe; a cafe of type "R" hides read, like and comment counts. */
        public String cafeType;
        /** True when the cafe (or lounge) offers live streaming: the streaming tab, broadcasting and the live alarm. */
        public boolean live;
        /** True when the member may start a broadcast. */
        public boolean liveAuthority;
        /** "MEMBER" for a member of the cafe, "NONE" for anyone else. */
        public String memberStatus;
        /**
         * Filled from the JSON key of the same name, and false when the key is absent.
         */
        public boolean countHidden;
        /** The times, in ms, of the newest event and notice articles. */
        public long eventUpdateTimestamp;
        /**
         * 0 when the server sends none.
         */
        public long noticeUpdateTimestamp;

        /**
         * A null or any other status counts as not a member. The constant comes first, so a null
         * status throws nothing.
         */
        public boolean isNotMember() {
            return !"MEMBER".equals(memberStatus);
        }

        /** True when the cafe hides its member, visit and article counts. */
        public boolean isCountHidden() {
            return countHidden;
        }
    }

    /** The answer of a call that only succeeds or fails: a delete, a report, an agreement. */
    public static class DeleteResponse extends Response {
        /**
         * False means the call failed even though an answer arrived.
         */
        public boolean success;
    }

    /** The home screen's banners and how they are laid out. */
    public static class BannersResponse extends Response {
        /** 1 and 101: full-screen pages; 2, 102 and 103: a main banner above a list. */
        public int layout;
        /**
         * Either list is null when the JSON lacks it.
         */
        public List<HomeBanner> mains;
        public List<HomeBanner> banners;

        /**
         * An element of mains or banners, not a response of its own.
         */
        public static class HomeBanner {
            public String imageUrl;
            /** What a tap opens: "A" an article, "I" nothing, "M" a movie, "S" an app scheme. */
            public String mediaType;
            /**
             * Read for mediaType "A"; videoId is read for "M" and appScheme for "S".
             */
            public int articleId;
            public String videoId;
            public String appScheme;
            /** The banner's position among those shown; set by the screen, not the server. */
            public int index;

            public boolean hasMovie() {
                // The constant comes first, so a null mediaType means no movie rather than an
                // exception.
                return "M".equals(mediaType);
            }
        }
    }

    /**
     * Kept by CafeRequests.requestCafeInfo until CafeRequests.reset() drops it.
     */
    public static class CafeInfo extends Response {
        public String cafeName;
        public String desc;
        public String cafeUrl;
        public String iconImageUrl;
        public String topCoverImageUrl;
        public List<Manager> managers;
        public int memberCount;
        public int todayVisitCount;
        public int articleCount;

        public static class Manager {
            public String nickname;
        }
    }

    /** A comment's full text. */
    public static class CommentWriteResponse extends Response {
        public String result;
    }

    /** A member's profile in the cafe. */
    public static class ProfileInfo extends Response {
        public String memberId;
        public String nickname;
        public String profileImage;
        public String memberLevelName;
        public int visitCount;
        /** True when the member has broadcast, so their live tab is shown. */
        public boolean live;
        /**
         * Null when the JSON lacks it, so check it before reading its fields.
         */
        public Count count;

        public static class Count {
            public int write;
            public int comment;
            public int like;
            public int live;
        }
    }

    /** What an image upload needs: the key of the upload session, kept for later uploads. */
    public static class UploadInfo extends Response {
        public String uploadKey;
    }

    public static class ImageUploadResponse extends Response {
        /** Where the uploaded image is stored. */
        public String imagePath;
    }

    /** Whether the member may take a nickname, and the server's words on it. */
    public static class ValidationResult extends Response {
        public boolean valid;
        public String message;
    }

    /** The cafe's menus, with the names of the all-images and all-videos lists. */
    public static class MenuResponse extends Response {
        public List<Menu> menus;
        /**
         * Null when the JSON lacks it, as menus is.
         */
        public Metadata metadata;

        public static class Metadata {
            public String allPhotos;
            public String allVideos;
        }
    }

    /** One page of a menu's articles. */
    public static class ArticlesResponse extends Response {
        public Menu menu;
        public List<Article> articles;
        /** The notices pinned above the first page; none on the later pages. */
        public List<Article> notices;
        /** An error the server reports inside a successful answer. */
        public PlugError error;

        /**
         * Can be set on an answer that otherwise succeeded, so callers must check it as well as
         * the success callback.
         */
        public PlugError getError() {
            return error;
        }
    }

    public static class PopularArticlesResponse extends Response {
        public List<Article> articles;
    }
}
