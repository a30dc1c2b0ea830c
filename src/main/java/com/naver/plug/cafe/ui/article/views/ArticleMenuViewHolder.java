/*
 * Binds the article's title row: the menu name, which opens that menu's article tab, the subject,
 * a more-actions button, a translate toggle and a share button. Theme colors are applied once in
 * the constructor, while bind sets the texts, visibility and fresh click listeners on each call.
 */
package com.naver.plug.cafe.ui.article.views;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.ArticleData;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.util.SafeClickListener;

public class ArticleMenuViewHolder {

    private final TextView menuName;
    private final View moreActions;
    private final TextView subject;
    private final ImageView translate;
    private final ImageView share;

    public ArticleMenuViewHolder(View itemView) {
        menuName = (TextView) itemView.findViewById(R.id.menu_name);
        moreActions = itemView.findViewById(R.id.more_actions);
        subject = (TextView) itemView.findViewById(R.id.subject);
        translate = (ImageView) itemView.findViewById(R.id.translate);
        share = (ImageView) itemView.findViewById(R.id.share);

        AppSdk.getTheme().applyThemeColor(menuName, false);
        AppSdk.getTheme().applyThemeColor(translate);
    }

    public void bind(final ArticleFragmentView fragmentView,
                     final ArticleData articleData) {
        // Returns early on a null fragment view, leaving texts and listeners from any earlier
        // bind.
        if (fragmentView == null) {
            return;
        }
        menuName.setText(articleData.getMenuName());
        menuName.setTextColor(AppSdk.getTheme().primaryColor);
        menuName.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.openArticleTab(articleData.getMenuId());
            }
        });
        // getSubject gives the translated subject while the article shows its translation.
        subject.setText(articleData.getSubject());
        moreActions.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.showMoreMenu(view);
            }
        });

        // Hidden when AppSdk has translation disabled; the activated state marks that the
        // translation is currently shown.
        translate.setVisibility(AppSdk.isTranslationEnabled() ? View.VISIBLE : View.GONE);
        translate.setActivated(articleData.isShowingRemote());
        translate.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.onTranslateClicked();
            }
        });

        // Share appears only when the article has a link URL; it sends that URL as plain text
        // through the system chooser, which gets no title because the title argument is null.
        share.setVisibility(TextUtils.isEmpty(articleData.getLinkUrl()) ? View.GONE : View.VISIBLE);
        share.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                Intent linkShareIntent = new Intent(Intent.ACTION_SEND);
                linkShareIntent.setType("text/plain");
                linkShareIntent.putExtra(Intent.EXTRA_TEXT, articleData.getLinkUrl());
                Intent chooser = Intent.createChooser(linkShareIntent, null);
                fragmentView.getContext().startActivity(chooser);
            }
        });
    }
}
