package com.naver.plug.moot.ui.write.model;

import android.net.Uri;

import com.naver.plug.moot.model.Post.Post;

/**
 * A meme image, shown like a photo with the meme badge.
 */
public class MootMeme extends MootPhoto {

    /**
     * The meme content is kept as a photo's content.
     */
    public MootMeme(Uri uri, Post.MemeContent content) {
        super(uri, content);
    }
}
