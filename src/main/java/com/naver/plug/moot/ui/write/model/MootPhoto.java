package com.naver.plug.moot.ui.write.model;

import android.net.Uri;

import com.naver.plug.moot.model.Post.Post;

/**
 * A photo block of a lounge post: where its image is, and the post's content it came from. A
 * giphy and a meme are photos too (MootGiphy, MootMeme).
 */
public class MootPhoto {
    private final Uri uri;
    private final Post.Content<Post.Content.Photo> content;

    /**
     * Only plain photo content is accepted here. The package constructor lets MootGiphy and
     * MootMeme pass their own content.
     */
    public MootPhoto(Uri uri, Post.PhotoContent content) {
        this(uri, (Post.Content<Post.Content.Photo>) content);
    }

    MootPhoto(Uri uri, Post.Content<Post.Content.Photo> content) {
        this.uri = uri;
        this.content = content;
    }

    public Uri getUri() {
        return uri;
    }

    /** The image as the post gave it. */
    public Post.Content.Photo getPhoto() {
        return content.getContent();
    }
}
