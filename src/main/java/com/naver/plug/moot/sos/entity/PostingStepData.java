package com.naver.plug.moot.sos.entity;

import com.naver.plug.moot.model.Post.Post;

/**
 * Where the sending of a lounge post stands: whether it is a new post or an edited one, how many
 * images and videos it carries, and, once written, the post as the server keeps it.
 */
public class PostingStepData {
    /**
     * Fixed when the sending starts. Only the post is set later.
     */
    private final boolean modification;
    private final int imageCount;
    private final int videoCount;
    /**
     * Null while sending. Filled when the server takes the post, so readers must check for null
     * first.
     */
    private Post post;

    /**
     * The counts tell how many files to expect before the post itself is written.
     */
    public PostingStepData(boolean modification, int imageCount, int videoCount) {
        this.modification = modification;
        this.imageCount = imageCount;
        this.videoCount = videoCount;
    }

    /** The post written; null until the server took it. */
    public Post getPost() {
        return post;
    }

    /**
     * Called once the server has answered with the post it keeps.
     */
    public void setPost(Post post) {
        this.post = post;
    }

    /** True for an edited post, false for a new one. */
    public boolean isModification() {
        return modification;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getVideoCount() {
        return videoCount;
    }
}
