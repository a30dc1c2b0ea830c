/*
 * Binds the action bar of an article: the board name, title, a more-actions button, a translate
 * toggle and a share button. The constructor looks up the views once and applies the theme color.
 * bind then fills them from an ArticleModel and wires each click back to the fragment view, so
 * bind must run again whenever the model changes. Share builds a plain-text send intent carrying
 * the article's share URL and starts it through a chooser.
 */
package com.naver.plug.moot.ui.article.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.moot.ui.article.ArticleModel;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;

public class ArticleActionsHolder {

    private final TextView menuNameView;
    private final View moreActionsView;
    private final TextView subjectView;
    private final ImageView translateView;
    private final ImageView shareView;

    public ArticleActionsHolder(View view) {
        this.menuNameView = (TextView) view.findViewById(R.id.menu_name);
        this.moreActionsView = view.findViewById(R.id.more_actions);
        this.subjectView = (TextView) view.findViewById(R.id.subject);
        translateView = (ImageView) view.findViewById(R.id.translate);
        shareView = (ImageView) view.findViewById(R.id.share);

        // Theme coloring happens once, at construction. The board name's text color is set again
        // in every bind.
        AppSdk.getTheme().applyThemeColor(menuNameView, false);
        AppSdk.getTheme().applyThemeColor(translateView);
    }

    public void bind(final MootArticleFragmentView fragmentView,
                     final ArticleModel model) {
        // Without a fragment view nothing is bound, and the views keep whatever text and listeners
        // an earlier bind left.
        if (fragmentView == null) {
            return;
        }
        menuNameView.setText(model.getBoardName());
        menuNameView.setTextColor(AppSdk.getTheme().primaryColor);
        menuNameView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The board number is read from the model when the tap happens, not when bind
                // runs.
                fragmentView.openBoard(model.getBoardNo());
            }
        });
        subjectView.setText(model.getShownTitle());
        moreActionsView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.showArticleMenu(view);
            }
        });
        // Visibility follows the SDK-wide translation switch. The activated state shows whether
        // this article is currently displayed translated.
        translateView.setVisibility(AppSdk.isTranslationEnabled() ? View.VISIBLE : View.GONE);
        translateView.setActivated(model.isTranslated());
        translateView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.togglePostTranslation();
            }
        });
        // An empty or null share URL hides the button. Its listener is still set, but a GONE view
        // receives no taps.
        shareView.setVisibility(TextUtils.isEmpty(model.getShareUrl()) ? View.GONE : View.VISIBLE);
        shareView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, model.getShareUrl());
                // A null title gives the chooser no heading. The activity is started from the
                // fragment view's context.
                Intent chooser = Intent.createChooser(sendIntent, null);
                fragmentView.getContext().startActivity(chooser);
            }
        });
    }

}
