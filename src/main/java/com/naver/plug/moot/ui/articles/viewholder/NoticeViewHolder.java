/*
 * Binds a pinned post into the notice header row. It sets a fixed background color, the "pin to
 * top" label from string resources and the post title, and installs SafeClickListener handlers on
 * both the close view and the whole row.
 */
package com.naver.plug.moot.ui.articles.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.moot.model.Post.Post;

public class NoticeViewHolder {
    /**
     * Parsed with Color.parseColor on every bind.
     */
    private static final String BACKGROUND_COLOR = "#f8f8f8";
    private final View rootView;
    private final TextView typeView;
    private final TextView subjectView;
    private final View closeView;

    public NoticeViewHolder(View rootView) {
        this.rootView = rootView;
        this.typeView = (TextView) rootView.findViewById(R.id.notice_type);
        this.subjectView = (TextView) rootView.findViewById(R.id.notice_subject);
        this.closeView = rootView.findViewById(R.id.header_notice_close);
    }

    public void bind(Context context, Post post) {
        // The background is set on each bind, not in the constructor, so it also applies to a
        // reused root view.
        rootView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        typeView.setText(context.getResources().getString(R.string.pin_to_top));
        subjectView.setText(post.getTitle());
        closeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
            }
        });
        rootView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
            }
        });
    }
}
