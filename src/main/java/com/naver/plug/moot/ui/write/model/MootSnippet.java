package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A link block of a lounge post.
 */
public class MootSnippet {
    private final Post.Content.Snippet snippet;

    /**
     * The snippet is held exactly as the post gave it.
     */
    public MootSnippet(Post.Content.Snippet snippet) {
        this.snippet = snippet;
    }

    public Post.Content.Snippet getSnippet() {
        return snippet;
    }
}
