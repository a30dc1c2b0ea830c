package com.naver.plug.moot.model.Post;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.naver.plug.moot.model.User.BaseUserProfile;

import java.lang.reflect.Type;
import java.util.List;

/**
 * One lounge post: where it is, who wrote it, its counts and its contents in reading order.
 */
public class Post {
    private long boardNo;
    private String boardName;
    private long postNo;
    private String title;
    private String createdAt;
    private int readCount;
    private String shareUrl;
    private int commentCount;
    private int likeCount;
    /** True when the signed-in member likes the post. */
    private boolean liked;
    /**
     * Null if the JSON has no author.
     */
    private BaseUserProfile author;
    private List<Content> contents;

    public long getBoardNo() {
        return boardNo;
    }

    public String getBoardName() {
        return boardName;
    }

    public long getPostNo() {
        return postNo;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * The only setter: the comment count is the one field changed after reading.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public BaseUserProfile getAuthor() {
        return author;
    }

    public List<Content> getContents() {
        return contents;
    }

    /**
     * One block of a post. Its JSON is {"contentNo", "type", "content": payload}; the payload class
     * follows the type (see PostDeserializer). A type this SDK doesn't know has no payload.
     */
    public static class Content<T> {
        /**
         * Gson reads these from the "type" names. A name not listed here gives a null type, and
         * PostDeserializer then leaves the payload empty.
         */
        public enum TYPE {
            TEXT,
            PHOTO,
            GIPHY,
            MEME,
            VIDEO,
            POLL,
            SNIPPET
        }

        private long contentNo;
        private TYPE type;
        private T content;

        public TYPE getContentType() {
            return type;
        }

        public long getContentNo() {
            return contentNo;
        }

        public T getContent() {
            return content;
        }

        public static class Text {
            private String text;

            public String getText() {
                return text;
            }
        }

        /** The payload of a photo, and of a giphy or a meme, which are images too. */
        public static class Photo {
            private String imageUrl;

            public String getImageUrl() {
                return imageUrl;
            }
        }

        public static class Video {
            /** The video's thumbnail. */
            private String imageUrl;

            public String getImageUrl() {
                return imageUrl;
            }
        }

        /** A link preview. */
        public static class Snippet {
            private String url;

            public String getUrl() {
                return url;
            }
        }

        /**
         * A poll. Until the member has voted it shows its choices to pick (selected: the member's
         * picks so far); after that, how many votes each choice has.
         */
        public static class Poll {
            private String title;
            private boolean voted;
            private List<Subject> subjects;

            public String getTitle() {
                return title;
            }

            /** True once the signed-in member has cast a vote. */
            public boolean isVoted() {
                return voted;
            }

            public List<Subject> getSubjects() {
                return subjects;
            }

            /** One choice of a poll. */
            public static class Subject {
                private long subjectNo;
                private String text;
                private int voteCount;
                private boolean selected;

                public long getSubjectNo() {
                    return subjectNo;
                }

                public String getText() {
                    return text;
                }

                public int getVoteCount() {
                    return voteCount;
                }

                /** True when the signed-in member picked this choice. */
                public boolean isSelected() {
                    return selected;
                }
            }
        }
    }

    /**
     * Each kind of block gets its own class, with the payload class fixed by the type argument.
     * Giphy and meme share Photo.
     */
    public static class PhotoContent extends Content<Content.Photo> {
    }

    public static class GiphyContent extends Content<Content.Photo> {
    }

    public static class MemeContent extends Content<Content.Photo> {
    }

    public static class VideoContent extends Content<Content.Video> {
    }

    /**
     * Reads a post's content block: its "type" picks the Content class and the payload class, e.g.
     * PHOTO gives a PhotoContent holding a Photo.
     */
    public static class PostDeserializer implements JsonDeserializer<Content> {
        @Override
        @SuppressWarnings("unchecked")
        public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Throws IllegalStateException if the block is not a JSON object.
            JsonObject object = json.getAsJsonObject();
            Content.TYPE type = context.deserialize(object.get("type"), Content.TYPE.class);
            // A plain Content stays for TEXT, POLL, SNIPPET and for a null or unknown type.
            Content content = new Content();
            Class<?> payloadClass = null;
            // A switch on a null enum throws a NullPointerException, so a missing or unknown type
            // must skip it.
            if (type != null) {
                switch (type) {
                    case PHOTO:
                        content = new PhotoContent();
                        payloadClass = Content.Photo.class;
                        break;
                    case GIPHY:
                        content = new GiphyContent();
                        payloadClass = Content.Photo.class;
                        break;
                    case MEME:
                        content = new MemeContent();
                        payloadClass = Content.Photo.class;
                        break;
                    case VIDEO:
                        content = new VideoContent();
                        payloadClass = Content.Video.class;
                        break;
                    case TEXT:
                        payloadClass = Content.Text.class;
                        break;
                    case POLL:
                        payloadClass = Content.Poll.class;
                        break;
                    case SNIPPET:
                        payloadClass = Content.Snippet.class;
                        break;
                }
            }
            // Set after the switch, so that every branch, including a null type, carries the type
            // read.
            content.type = type;
            // Optional; a block without it keeps 0.
            if (object.has("contentNo")) {
                content.contentNo = object.get("contentNo").getAsLong();
            }
            // Only a known type reads a payload. A missing "content" element leaves it null.
            if (payloadClass != null) {
                content.content = context.deserialize(object.get("content"), payloadClass);
            }
            return content;
        }
    }
}
