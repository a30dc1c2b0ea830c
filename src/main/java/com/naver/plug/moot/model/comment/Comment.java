package com.naver.plug.moot.model.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.cafe.util.json.GsonHelper;
import com.naver.plug.moot.login.LoginManager;
import com.naver.plug.moot.model.User.BaseUserProfile;

/**
 * A comment on a lounge post, or a reply to one (depth above 1). A comment made here to be written
 * has no number yet. It travels through a Bundle as its JSON.
 */
public class Comment implements Parcelable {
    private int loungeNo;
    private int boardNo;
    private int postNo;
    /**
     * A Long so that null can mean "not written yet". isNewComment and getCommentNo rely on it.
     */
    private Long commentNo;
    /** The comment this one answers, for a reply. */
    private Long mentionCommentNo;
    private String text;
    /** 1 for a comment on the post, 2 for a reply to it, and so on. */
    private long depth;
    /** Removed, whoever removed it. */
    private boolean deleted;
    /** Removed by a manager. */
    private boolean forcedDeletion;
    /** Removed by its writer. */
    private boolean userDeletion;
    private int replyCount;
    /** The writer's staff type: 99 staff, 999 master, else a plain member. */
    private int cafeMemberLevel;
    private String createdAt;
    private Image image;
    private BaseUserProfile author;
    private BaseUserProfile mentionCommentAuthor;

    /** A new comment to be written on the given post. */
    public Comment(int loungeNo, int boardNo, int postNo) {
        this.loungeNo = loungeNo;
        this.boardNo = boardNo;
        this.postNo = postNo;
    }

    /** A picture attached to a comment; its type is e.g. "MEME". */
    public static class Image {
        private String imageUrl;
        private String imageType;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getImageType() {
            return imageType;
        }
    }

    public int getLoungeNo() {
        return loungeNo;
    }

    public int getBoardNo() {
        return boardNo;
    }

    public int getPostNo() {
        return postNo;
    }

    /** The comment this one answers, or -1 for a comment on the post itself. */
    public long getMentionCommentNo() {
        // Maps the null of a comment on the post to -1.
        return mentionCommentNo == null ? -1 : mentionCommentNo;
    }

    /** A full copy, to be edited without touching the comment shown. */
    public Comment copyComment() {
        // A JSON round trip, so the nested Image and profiles are new objects too. Only the fields
        // Gson writes are copied.
        return GsonHelper.getGson().fromJson(GsonHelper.getGson().toJson(this), Comment.class);
    }

    /** Null for a comment not written yet. */
    public Long getCommentNo() {
        return commentNo;
    }

    public void setMentionCommentNo(long mentionCommentNo) {
        this.mentionCommentNo = mentionCommentNo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** True when the signed-in member wrote it. */
    public boolean isMine() {
        // False when nobody is signed in or the comment has no author.
        return LoginManager.isLoggedIn() && author != null && author.getUserNo() == LoginManager.getCurrentUserNo();
    }

    public boolean isNewComment() {
        return commentNo == null;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isForcedDeletion() {
        return forcedDeletion;
    }

    public boolean isUserDeletion() {
        return userDeletion;
    }

    public boolean isReply() {
        return depth > 1;
    }

    public long getDepth() {
        return depth;
    }

    public Image getImage() {
        return image;
    }

    public BaseUserProfile getAuthor() {
        return author;
    }

    public String getAuthorProfileImage() {
        // Needs an author; throws a NullPointerException on a comment without one, such as one
        // made here and not yet written. So do the getters below.
        return author.getProfileImageUrl();
    }

    /** The writer's member number, as the profile screen takes it. */
    public String getUserIdNo() {
        return String.valueOf(author.getUserNo());
    }

    public String getUserName() {
        return author.getUserName();
    }

    public String getUserTitle() {
        return author.getUserTitle();
    }

    public int getCafeMemberLevel() {
        return cafeMemberLevel;
    }

    public String getFormattedDate() {
        return DateFormatter.formatDateTime(createdAt);
    }

    public int getReplyCount() {
        return replyCount;
    }

    /** The writer of the comment this one answers, or null. */
    public BaseUserProfile getMentionCommentAuthor() {
        return mentionCommentAuthor;
    }

    @Override
    public int describeContents() {
        // No file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole comment goes as one JSON string. createFromParcel must read exactly that one
        // string back.
        dest.writeString(GsonHelper.getGson().toJson(this));
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return GsonHelper.getGson().fromJson(source.readString(), Comment.class);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
