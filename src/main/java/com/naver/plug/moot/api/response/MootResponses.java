package com.naver.plug.moot.api.response;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.Response;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.model.lounge.Lounge;
import com.naver.plug.moot.model.lounge.Permissions;

import java.util.List;

/**
 * The lounge API's responses. Each is the JSON body of a successful answer, its payload under
 * "data" and, for lists, the "paging" of the page.
 */
public class MootResponses extends Response {

    /** An answer with nothing to read. */
    public static class NullResponse extends MootResponses {
    }

    /**
     * One post as the payload, with its contents already split into typed blocks by
     * PostDeserializer.
     */
    public static class MootBoardPostResponse extends MootResponses {
        public Post data;
    }

    /** What the signed-in member may do on a board. */
    public static class MootBoardPermissionsResponse extends MootResponses {
        public List<Permissions.Permission> data;
    }

    /**
     * One page of a board's posts. Its paging holds the parameters that ask for the neighbouring
     * pages.
     */
    public static class MootBoardPostsResponse extends MootResponses {
        public List<Post> data;
        public Paging paging;
    }

    /**
     * One page of a post's comments. The previous page holds the older ones.
     */
    public static class MootBoardPostCommentsResponse extends MootResponses {
        public List<Comment> data;
        public Paging paging;
    }

    /** The answer to a comment written or edited. */
    public static class MootCommentPostResponse extends MootResponses {
        public Data data;

        public static class Data {
            public long commentNo;
        }
    }

    /** A post with its title and texts translated. */
    public static class MootTranslatePost extends MootResponses {
        public Post data;
    }

    /**
     * A single text translated, with the result in translatedText.
     */
    public static class MootTranslateText extends MootResponses {
        public Data data;

        public static class Data {
            public String translatedText;
        }
    }

    /** One page of a lounge's photos or videos. */
    public static class MootMediaResponse extends MootResponses {
        public List<Data> data;
        public Paging paging;

        /** One photo or video; the one of postImage and postVideo that is set tells which. */
        public static class Data {
            public long mediaNo;
            public PostImage postImage;
            public PostVideo postVideo;

            /**
             * Tests postImage alone, so if both postImage and postVideo were set, this and
             * isVideoItem would both be true.
             */
            public boolean isPhotoItem() {
                return postImage != null;
            }

            public boolean isVideoItem() {
                return postVideo != null;
            }

            /** The same media, by its number. */
            @Override
            public boolean equals(Object o) {
                // Two items with the same mediaNo are equal whatever their image or video. This
                // keeps a repeated item found on two pages from counting twice.
                return o instanceof Data && ((Data) o).mediaNo == mediaNo;
            }

            @Override
            public int hashCode() {
                // Folds the 64-bit number into 32 bits as Long.hashCode does, so equal mediaNo
                // gives an equal hash. For example, 0x1_0000_0002 gives 1 ^ 2 = 3.
                return (int) (mediaNo ^ (mediaNo >>> 32));
            }
        }

        public static class PostImage {
            public int postNo;
            /** The photo: its imageUrl. */
            public Content content;
        }

        public static class PostVideo {
            public int postNo;
            public Content content;
        }

        public static class Content {
            public String imageUrl;
            public String videoId;
        }
    }

    /**
     * The lounge's own record of a member: name, picture, level and how many posts, comments and
     * likes they have.
     */
    public static class MootLoungeUserResponse extends MootResponses {
        public LoungeUserResponse data;

        /** A member as the lounge knows them, with their counts. */
        public static class LoungeUserResponse {
            public long userNo;
            public String currentUserName;
            public String currentImageUrl;
            /**
             * Whether the level may be shown beside the title.
             */
            public boolean displayLevel;
            public int level;
            public String userTitle;
            public int postCount;
            public int commentPostCount;
            public int likePostCount;
        }
    }

    /** One board of the lounge. */
    public static class MootBoardResponse extends MootResponses {
        public Board data;
    }

    /**
     * A single lounge.
     */
    public static class MootLoungeResponse extends MootResponses {
        public Lounge data;
    }

    /**
     * Every lounge in one answer, with no paging.
     */
    public static class MootLoungesResponse extends MootResponses {
        public List<Lounge> data;
    }

    /** The lounge's home banners, in the cafe's form. */
    public static class MootBannerResponse extends MootResponses {
        public Responses.BannersResponse data;
    }

    /** The current lounge's boards and what is new on them. */
    public static class MootCommunityInfo extends MootResponses {
        public Data data;

        /** True when the lounge's boards are known, so a post can be written to one of them. */
        public boolean checkBoardsValidation() {
            // Each link is checked in turn, so a missing part gives false instead of a
            // NullPointerException. The news part is not checked.
            return data != null && data.loungeDetail != null && data.loungeDetail.boardInfo != null;
        }

        public static class Data {
            public LoungeDetail loungeDetail;
        }

        public static class LoungeDetail {
            public BoardInfo boardInfo;
            public News news;
        }

        /** The numbers of the notice, event and tip boards; 0 or less for a board the lounge lacks. */
        public static class BoardInfo {
            public long noticeBoardNo;
            public long eventBoardNo;
            public long tipBoardNo;
        }

        public static class News {
            public boolean hasNewNoticePost;
            public boolean hasNewEventPost;
        }
    }
}
