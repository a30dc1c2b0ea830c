/*
 * Binds the header row of an article: writer avatar, staff badge, nickname, member type, write
 * date, read count, like count and comment count. Views are looked up once in the constructor.
 * bind can run again with fresh data and replaces every click listener each time. Taps on the
 * avatar and nickname open the writer's profile, and a tap on the like count goes to
 * ArticleFragmentView. A menuType of "R" hides the read count and leaves the like and comment
 * texts empty.
 */
package com.naver.plug.cafe.ui.article.views;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentModels.CommentCount;
import com.naver.plug.cafe.ui.article.ArticleData;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.SafeClickListener;

public class ArticleHeaderViewHolder {

    private final ImageView writerProfileImage;
    private final ImageView staffImage;
    private final TextView writerNickname;
    private final TextView writerLevel;
    private final TextView writeDate;
    private final TextView readCount;
    private final TextView likeCount;
    private final TextView commentsCount;

    public ArticleHeaderViewHolder(View itemView) {
        writerProfileImage = (ImageView) itemView.findViewById(R.id.writer_profile_image);
        staffImage = (ImageView) itemView.findViewById(R.id.staff_image);
        writerNickname = (TextView) itemView.findViewById(R.id.writer_nickname);
        writerLevel = (TextView) itemView.findViewById(R.id.writer_level);
        writeDate = (TextView) itemView.findViewById(R.id.write_date);
        readCount = (TextView) itemView.findViewById(R.id.read_count);
        likeCount = (TextView) itemView.findViewById(R.id.like_count);
        commentsCount = (TextView) itemView.findViewById(R.id.comments_count);
    }

    public void bind(final ArticleFragmentView fragmentView,
                     final ArticleData articleData,
                     CommentCount commentCount,
                     boolean isLike,
                     int reactionCount,
                     final String menuType) {
        // A null fragment view leaves the row untouched, since the image load, the profile action
        // and the count formatting all need it.
        if (fragmentView == null) {
            return;
        }

        // The placeholder shows while the image loads; setResource below turns the loaded bitmap
        // into a circular drawable instead of showing it square.
        Glide.with(fragmentView.getContext())
                .load(articleData.getWriterProfileImageUrl())
                .asBitmap()
                .placeholder(R.drawable.cf_img_pfdefault)
                .fitCenter()
                .into(new BitmapImageViewTarget(writerProfileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(fragmentView.getResources(), resource);
                        drawable.setCircular(true);
                        setDrawable(drawable);
                    }
                });

        // SafeClickListener delivers taps through onSafeClick; the same profile action is bound to
        // both the avatar and the nickname.
        writerProfileImage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.openUserProfile(articleData.getWriterId(), articleData.isWriter());
            }
        });

        ArticleFragmentView.setStaffIconResource(staffImage, articleData.getWriterMemberLevel());
        writerNickname.setText(articleData.getWriterNickname());
        writerNickname.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.openUserProfile(articleData.getWriterId(), articleData.isWriter());
            }
        });
        writerLevel.setText(articleData.getWriterMemberTypeName());
        writeDate.setText(articleData.getWriteDate());

        if ("R".equals(menuType)) {
            readCount.setVisibility(View.GONE); // R 타입은 숨김
        } else {
            readCount.setText(CountFormatter.formatCount(fragmentView.getContext(), articleData.getReadCount()));
        }

        // A reactionCount of -1 skips the like text and icon, so they keep what they last showed;
        // the click listener below is still set.
        if (reactionCount != -1) {
            if ("R".equals(menuType)) {
                likeCount.setText(""); // R 타입일 경우 좋아요 갯수 표시 안함
            } else {
                likeCount.setText(CountFormatter.formatCount(fragmentView.getContext(), reactionCount));
            }

            // The icon follows isLike and is drawn to the left of the count text.
            int likeCountResId;
            if (isLike) {
                likeCountResId = R.drawable.cf_icon_like1_pressed;
            } else {
                likeCountResId = R.drawable.cf_icon_like1_normal;
            }
            likeCount.setCompoundDrawablesWithIntrinsicBounds(likeCountResId, 0, 0, 0);
        }

        // Set whether or not reactionCount is known, so a tap always reaches onLikeButtonClicked.
        likeCount.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.onLikeButtonClicked();
            }
        });

        // A null commentCount leaves the comment count text as it was.
        if (commentCount != null) {
            if ("R".equals(menuType)) {
                commentsCount.setText(""); // R 타입인 경우 숨김
            } else {
                commentsCount.setText(CountFormatter.formatCount(fragmentView.getContext(), commentCount.comment));
            }
        }
    }
}
