/*
 * Success listener for a text translation. It pairs the ArticleTranslationItem captured at
 * creation with the response, cast to MootTranslateText, and passes both to
 * onResponseTranslateText.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class TranslateTextListener implements Response.Listener {

    private final ArticleFragmentHost host;
    /**
     * The item this translation belongs to, passed back to the host together with the response.
     */
    private final ArticleFragmentHost.ArticleTranslationItem item;

    private TranslateTextListener(final ArticleFragmentHost host, final ArticleFragmentHost.ArticleTranslationItem item) {
        this.host = host;
        this.item = item;
    }

    /**
     * One listener per request, so each response stays paired with its own item.
     */
    public static Response.Listener create(final ArticleFragmentHost host, final ArticleFragmentHost.ArticleTranslationItem item) {
        return new TranslateTextListener(host, item);
    }

    @Override
    public void onResponse(final Object response) {
        host.onResponseTranslateText(item, (MootResponses.MootTranslateText) response);
    }
}
