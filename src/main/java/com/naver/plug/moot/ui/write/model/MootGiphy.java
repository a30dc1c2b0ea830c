package com.naver.plug.moot.ui.write.model;

import android.net.Uri;

import com.naver.plug.moot.model.Post.Post;

/**
 * An animated image from the giphy library, shown like a photo.
 */
public class MootGiphy extends MootPhoto {

    /**
     * The giphy content is kept as a photo's content.
     */
    public MootGiphy(Uri uri, Post.GiphyContent content) {
        super(uri, content);
    }
}
