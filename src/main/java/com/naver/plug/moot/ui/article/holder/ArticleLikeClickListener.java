/*
 * Forwards a tap on a post's photo to ArticlePhotoHolder.openPhotoViewer, with the screen, the
 * post model and the photo's URL captured when it is made.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;

import com.naver.plug.moot.ui.article.ArticleModel;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;

/**
 * The tap on a post's photo: opens it in the viewer (ArticlePhotoHolder.openPhotoViewer).
 */
final class ArticleLikeClickListener implements View.OnClickListener {
    private final MootArticleFragmentView fragmentView;
    private final ArticleModel model;
    private final String photoUrl;

    private ArticleLikeClickListener(MootArticleFragmentView fragmentView, ArticleModel model, String photoUrl) {
        this.fragmentView = fragmentView;
        this.model = model;
        this.photoUrl = photoUrl;
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static View.OnClickListener create(MootArticleFragmentView fragmentView, ArticleModel model,
                                              String photoUrl) {
        return new ArticleLikeClickListener(fragmentView, model, photoUrl);
    }

    @Override
    public void onClick(View view) {
        // The tapped view is passed along with the captured values.
        ArticlePhotoHolder.openPhotoViewer(fragmentView, model, photoUrl, view);
    }
}
