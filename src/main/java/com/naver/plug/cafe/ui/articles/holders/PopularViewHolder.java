/*
 * Binds one popular-article entry: its title and writer nickname, plus a right margin on the
 * entry's layout that depends on the size mode and on whether the menu is empty.
 */
package com.naver.plug.cafe.ui.articles.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.PopularArticleItem;
import com.naver.plug.cafe.util.DisplayUtils;

public class PopularViewHolder {

    private final TextView titleView;
    private final TextView nickView;
    private final ViewGroup layout;


    public PopularViewHolder(View view) {
        this.titleView = (TextView) view.findViewById(R.id.popular_title_text);
        this.nickView = (TextView) view.findViewById(R.id.popular_nick_name);
        this.layout = (ViewGroup) view.findViewById(R.id.popular_layout);
    }

    public void bind(final Context context, PopularArticleItem.PopularArticleWrapper popularArticle, boolean useBigSize,  boolean isEmptyMenu) {
        this.titleView.setText(popularArticle.article.subject);
        this.nickView.setText(popularArticle.article.writerNickname);

        // The right margin is 16dp only when useBigSize is true and isEmptyMenu is false, and 0
        // otherwise. The params object is changed in place, and both branches set it, so a reused
        // view never keeps the other margin. The layout must sit in a RelativeLayout for the cast
        // to hold.
        if (!useBigSize || isEmptyMenu) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.rightMargin = DisplayUtils.dpToPx(0f);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.rightMargin = DisplayUtils.dpToPx(16f);
        }
    }
}
