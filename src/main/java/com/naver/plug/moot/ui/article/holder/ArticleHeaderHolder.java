/*
 * Fills the author header of an article: profile image, staff badge, nickname, level and title,
 * date, and the read, like and comment counts. The constructor clears the date's icon and left
 * margin. bind reads the ArticleModel plus a like state, a like count and a type passed by the
 * caller, and sends profile, nickname and like taps back to the fragment view. Type "R" hides the
 * read count and blanks the like count text while keeping the like icon.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.moot.ui.article.ArticleModel;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;
import com.naver.plug.moot.util.ImageUrlBuilder;

public class ArticleHeaderHolder {

    private final ImageView profileImageView;
    private final ImageView staffImageView;
    private final TextView nicknameView;
    private final TextView levelView;
    private final TextView dateView;
    private final TextView readCountView;
    private final TextView likeCountView;
    private final TextView commentsCountView;

    public ArticleHeaderHolder(View itemView) {
        this.profileImageView = (ImageView) itemView.findViewById(R.id.writer_profile_image);
        this.staffImageView = (ImageView) itemView.findViewById(R.id.staff_image);
        this.nicknameView = (TextView) itemView.findViewById(R.id.writer_nickname);
        this.levelView = (TextView) itemView.findViewById(R.id.writer_level);
        this.dateView = (TextView) itemView.findViewById(R.id.write_date);
        this.readCountView = (TextView) itemView.findViewById(R.id.read_count);
        this.likeCountView = (TextView) itemView.findViewById(R.id.like_count);
        this.commentsCountView = (TextView) itemView.findViewById(R.id.comments_count);
        // Removes any compound drawables the layout gives the date. When the parent is a
        // RelativeLayout it also zeroes the left margin, so the date sits flush where the icon
        // was.
        this.dateView.setCompoundDrawables(null, null, null, null);
        ViewGroup.LayoutParams lp = dateView.getLayoutParams();
        if (lp instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) lp).leftMargin = 0;
        }
    }

    public void bind(final MootArticleFragmentView fragmentView,
                     final ArticleModel model,
                     boolean liked,
                     int likeCount,
                     String type) {
        // Without a fragment view the header keeps its earlier contents and listeners.
        if (fragmentView == null) {
            return;
        }
        final String profileImageUrl = ImageUrlBuilder.build(model.getAuthorProfileImageUrl());
        // GIF URLs go through the profile loader with a sa150 type suffix appended to the raw URL,
        // not the built one. All other URLs load the built URL as a circle.
        if (ImageLoader.isGif(profileImageUrl)) {
            ImageLoader.loadProfileImage(profileImageView, model.getAuthorProfileImageUrl() + "?type=sa150");
        } else {
            ImageLoader.loadCircleImage(profileImageView, profileImageUrl);
        }
        // The profile image and the nickname both open the same profile, with the author's user
        // number and the isAuthor flag.
        profileImageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragmentView.openProfile(model.getUserNoText(), model.isAuthor());
            }
        });
        ArticleFragmentView.setStaffIconResource(staffImageView, model.getAuthorLevel());
        nicknameView.setText(model.getAuthorName());
        nicknameView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragmentView.openProfile(model.getUserNoText(), model.isAuthor());
            }
        });
        // For example, level 5 with the level shown gives " | Lv5 " followed by the title. When
        // the level is not shown, the text is " | " and the title.
        levelView.setText(model.isAuthorLevelDisplayed() ? " | Lv" + model.getAuthorLevel() + " " + model.getAuthorTitle() : " | " + model.getAuthorTitle());
        dateView.setText(model.getCreatedAtText());
        // For type "R" the read count is hidden. The else branch only sets the text and does not
        // change visibility.
        if ("R".equals(type)) {
            readCountView.setVisibility(View.GONE);
        } else {
            readCountView.setText(CountFormatter.formatCount(fragmentView.getContext(), model.getReadCount()));
        }
        // A like count of -1 leaves the like text and icon as they were. The click listener below
        // is attached either way.
        if (likeCount != -1) {
            if ("R".equals(type)) {
                likeCountView.setText("");
            } else {
                likeCountView.setText(CountFormatter.formatCount(fragmentView.getContext(), likeCount));
            }
            // The pressed icon marks a liked article. It is placed on the left at its intrinsic
            // size.
            int likeResId = liked ? R.drawable.cf_icon_like1_pressed : R.drawable.cf_icon_like1_normal;
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(likeResId, 0, 0, 0);
        }
        likeCountView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragmentView.onLikeClicked();
            }
        });
        // The comment count is formatted with the same CountFormatter as the read and like counts.
        commentsCountView.setText(CountFormatter.formatCount(fragmentView.getContext(), model.getCommentCount()));
    }
}
