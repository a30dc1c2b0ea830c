/*
 * Binds one comment row: the indentation bar, the author block, the text with an optional mention
 * and translation, an attached image, and the action links. bind runs four steps in a fixed order
 * (indent, writer, contents, actions) and sets the divider last. Taps on profile, nickname, menu,
 * reply, translate and more-replies call back into the fragment view with the bound comment. A
 * deleted comment shows a fixed deleted text in gray and loses its nickname, staff icon, menu,
 * reply and translate links.
 */
package com.naver.plug.moot.ui.article.holder;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.image.ImageLoader;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.ArticleFragmentHost;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

public class CommentHolder {

    /**
     * This depth limit only decides when the mention prefix is added to the text. The reply bar
     * indent is not capped by it.
     */
    private static final int MAX_INDENT_DEPTH = 6;
    /**
     * The color of the mentioned author's name. It is parsed with Color.parseColor on each use.
     */
    private static final String MENTION_COLOR = "#3972b4";
    /**
     * The color used for the number inside the more-replies text.
     */
    private static final String REPLY_COUNT_COLOR = "#3b7adb";
    /**
     * The image type that marks a meme. It is compared with equals, so case matters.
     */
    private static final String MEME_TYPE = "MEME";

    /**
     * The row's root view. It gets a no-op click listener for inline replies and a null one
     * otherwise.
     */
    private final View itemView;
    private final ImageView profileImageView;
    private final ImageView staffImageView;
    private final TextView nicknameView;
    private final TextView levelView;
    private final TextView dateView;
    private final TextView contentsView;
    private final View moreActionsView;
    private final TextView replyView;
    private final TextView translateView;
    private final View moreRepliesView;
    private final TextView moreRepliesMessageView;
    private final View dividerView;
    private final View replyBarView;
    private final RelativeLayout imageContainer;
    private final ImageView commentImageView;
    private final ImageView memeIconView;
    private final ImageView gifIconView;

    public CommentHolder(View itemView) {
        this.itemView = itemView;
        this.profileImageView = (ImageView) itemView.findViewById(R.id.writer_profile_image);
        this.staffImageView = (ImageView) itemView.findViewById(R.id.staff_image);
        this.nicknameView = (TextView) itemView.findViewById(R.id.writer_nickname);
        this.levelView = (TextView) itemView.findViewById(R.id.writer_level);
        this.dateView = (TextView) itemView.findViewById(R.id.write_date);
        this.contentsView = (TextView) itemView.findViewById(R.id.contents);
        this.moreActionsView = itemView.findViewById(R.id.more_actions);
        this.replyView = (TextView) itemView.findViewById(R.id.reply);
        this.translateView = (TextView) itemView.findViewById(R.id.translate);
        this.moreRepliesView = itemView.findViewById(R.id.more_replies);
        this.moreRepliesMessageView = (TextView) itemView.findViewById(R.id.more_replies_message);
        this.dividerView = itemView.findViewById(R.id.comment_divider);
        this.replyBarView = itemView.findViewById(R.id.reply_bar);
        this.imageContainer = (RelativeLayout) itemView.findViewById(R.id.layout_image_container);
        this.commentImageView = (ImageView) itemView.findViewById(R.id.comment_image);
        this.memeIconView = (ImageView) itemView.findViewById(R.id.ico_meme);
        this.gifIconView = (ImageView) itemView.findViewById(R.id.ico_gif);
    }

    /**
     * This is false for a null comment, a comment without an image, or an image whose built URL is
     * empty.
     */
    private boolean hasImage(Comment comment) {
        return !TextUtils.isEmpty(getCommentImageUrl(comment));
    }

    /**
     * @return 이미지가 있는 경우 이미지 url, 없는 경우 null
     */
    private String getCommentImageUrl(Comment comment) {
        if (comment != null && comment.getImage() != null) {
            return ImageUrlBuilder.build(comment.getImage().getImageUrl());
        }
        return null;
    }

    private int getDepthInt(Comment comment) {
        return (int) comment.getDepth();
    }

    private boolean isMemeImage(Comment comment) {
        // A meme needs a non-empty built URL that does not end in .gif and an image type equal to
        // MEME. A GIF is therefore never marked as a meme, whatever its type.
        String imageUrl = getCommentImageUrl(comment);
        return imageUrl != null && !imageUrl.isEmpty()
            && !CountFormatter.endsWith(imageUrl, ".gif")
            && comment.getImage().getImageType().equals(MEME_TYPE);
    }


    public void bind(final MootArticleFragmentView fragmentView,
                     final Comment comment,
                     boolean hideDividers,
                     boolean forCommentReplies,
                     ArticleFragmentHost.ArticleTranslationItem item) {
        if (fragmentView == null) {
            return;
        }
        // Indent comes first, then writer, contents and actions. The divider is set last and
        // depends only on hideDividers.
        bindIndent(comment);
        bindWriter(fragmentView, comment);
        bindContents(fragmentView, comment, item);
        bindActions(fragmentView, comment, forCommentReplies, item);
        dividerView.setVisibility(hideDividers ? View.GONE : View.VISIBLE);
    }

    private void bindIndent(Comment comment) {
        int depth = getDepthInt(comment);
        // Depth 1 or less hides the bar. Otherwise the left margin is 8 dp plus 13 dp per level
        // past the first. For example, depth 3 gives 8 + 26 = 34 dp, which is then converted to
        // pixels.
        if (depth > 1) {
            replyBarView.setVisibility(View.VISIBLE);
            // The bar's layout params must be margin params, or this cast throws.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) replyBarView.getLayoutParams();
            layoutParams.leftMargin = DisplayUtils.dpToPx(8 + 13.0f * (depth - 1));
            replyBarView.setLayoutParams(layoutParams);
        } else {
            replyBarView.setVisibility(View.GONE);
        }
    }

    private void bindContents(MootArticleFragmentView fragmentView, final Comment comment, ArticleFragmentHost.ArticleTranslationItem item) {
        // 텍스트 내용 및 컬러
        int textColor = ContextCompat.getColor(fragmentView.getContext(), comment.isDeleted() ?
                R.color.gray4 : R.color.gray7);
        contentsView.setTextColor(textColor);
        contentsView.setText(buildContentText(comment, item));

        // With an image, the container is shown and the image is loaded at the viewer media type.
        // Without one, the container and meme icon are hidden.
        if (hasImage(comment)) {
            imageContainer.setVisibility(View.VISIBLE);
            // The URL is rebuilt from getCommentImageUrl with the viewer media type, and it is
            // this URL, not the plain built one, that decides the GIF icon.
            String imageUrl = ImageUrlBuilder.withMediaType(getCommentImageUrl(comment), MootAccount.VIEWER_IMAGE);
            ImageLoader.loadImage(commentImageView, imageUrl);
            if (isMemeImage(comment)) {
                memeIconView.setVisibility(View.VISIBLE);
            } else {
                memeIconView.setVisibility(View.GONE);
            }
            // Set both ways, so a reused row does not keep the gif icon of another comment.
            if (ImageLoader.isGif(imageUrl)) {
                gifIconView.setVisibility(View.VISIBLE);
            } else {
                gifIconView.setVisibility(View.GONE);
            }
        } else {
            imageContainer.setVisibility(View.GONE);
            memeIconView.setVisibility(View.GONE);
        }
    }

    private void bindWriter(final MootArticleFragmentView fragmentView, final Comment comment) {

        // A GIF profile image loads through the profile loader with the sa150 suffix on the raw
        // profile URL. Any other image loads the built user-profile URL as a circle.
        String url = ImageUrlBuilder.withMediaType(comment.getAuthorProfileImage(), MootAccount.USER_PROFILE);
        if (ImageLoader.isGif(url)) {
            ImageLoader.loadProfileImage(profileImageView, comment.getAuthorProfileImage() + "?type=sa150");
        } else {
            ImageLoader.loadCircleImage(profileImageView, url);
        }
        profileImageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The deleted state is checked again at tap time, so a deleted comment never opens
                // a profile even though the listener is attached.
                if (!comment.isDeleted()) {
                    fragmentView.openProfile(comment.getUserIdNo(), comment.isMine());
                }
            }
        });

        // Deleted comments hide the staff icon. Others get it from the member level through
        // MootArticleFragmentView.
        if (comment.isDeleted()) {
            staffImageView.setVisibility(View.GONE);
        } else {
            MootArticleFragmentView.setStaffIconResource(staffImageView, comment.getCafeMemberLevel());
        }

        nicknameView.setVisibility(comment.isDeleted() ? View.GONE : View.VISIBLE);
        nicknameView.setText(comment.getUserName());
        nicknameView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (!comment.isDeleted()) {
                    fragmentView.openProfile(comment.getUserIdNo(), comment.isMine());
                }
            }
        });

        // findViewById can return null when the layout has no level view. For example, level 3
        // with the level displayed gives " | Lv3 " plus the title, and a hidden level gives " | "
        // plus the title.
        if (levelView != null) {
            String levelText;
            if (comment.getAuthor().isDisplayLevel()) {
                levelText = " | Lv" + comment.getAuthor().getLevel() + " " + comment.getUserTitle();
            } else {
                levelText = " | " + comment.getUserTitle();
            }
            levelView.setText(levelText);
        }
        dateView.setText(comment.getFormattedDate());
    }

    private void bindActions(final MootArticleFragmentView fragmentView, final Comment comment, boolean forCommentReplies, ArticleFragmentHost.ArticleTranslationItem item) {
        // In the post's list of comments with their replies (forCommentReplies), a reply row hides
        // the menu and reply actions and gets a click listener that does nothing.
        boolean isInlineReply = forCommentReplies && comment.isReply();
        // The menu and reply links show only for comments that are not deleted and not inline
        // replies. Their listeners are attached in every case.
        moreActionsView.setVisibility((!comment.isDeleted() && !isInlineReply) ? View.VISIBLE : View.GONE);
        moreActionsView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.showCommentMenu(view, comment);
            }
        });

        replyView.setVisibility((!comment.isDeleted() && !isInlineReply) ? View.VISIBLE : View.GONE);
        replyView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The reply link passes true, and the more-replies link below passes false for the
                // same comment.
                fragmentView.onCommentClicked(comment, true);
            }
        });
        // Translation needs a comment that is not deleted and the SDK switch turned on. The same
        // flag adds oval_gray_2dp to the right of the reply link.
        boolean allowTranslation = !comment.isDeleted() && AppSdk.isTranslationEnabled();
        replyView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                allowTranslation ? R.drawable.oval_gray_2dp : 0, 0);
        replyView.setTextColor(AppSdk.getTheme().primaryColor);

        translateView.setTextColor(AppSdk.getTheme().primaryColor);
        translateView.setVisibility(allowTranslation ? View.VISIBLE : View.GONE);
        // The label flips between view original and translation according to item.translated. item
        // must be non-null here and in buildContentText.
        translateView.setText(AppSdk.getString(item.translated ? R.string.view_original : R.string.translation));
        translateView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.toggleCommentTranslation(comment);
            }
        });
        if (isInlineReply) {
            SafeClickListener listener = new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                }
            };
            itemView.setOnClickListener(listener);
            contentsView.setOnClickListener(listener);
        } else {
            // Non-inline rows get null listeners here, which clears the no-op listener a reused
            // row may still carry.
            itemView.setOnClickListener(null);
            contentsView.setOnClickListener(null);
        }

        // This counts the replies beyond the first three. For example, 5 replies give 2 and the
        // link shows when forCommentReplies is set. Zero or a negative number hides the link,
        // though its text is still built.
        int moreReplies = comment.getReplyCount() - 3;
        moreRepliesView.setVisibility((forCommentReplies && moreReplies > 0) ? View.VISIBLE : View.GONE);
        moreRepliesMessageView.setText(buildMoreRepliesText(moreReplies));
        moreRepliesView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.onCommentClicked(comment, false);
            }
        });
    }

    private CharSequence buildContentText(Comment comment, ArticleFragmentHost.ArticleTranslationItem item) {
        // A deleted comment returns only the deleted text, with no mention or translation.
        if (comment.isDeleted()) {
            return AppSdk.getString(R.string.deleted_comment);
        }

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Past MAX_INDENT_DEPTH, and only when there is a mention target, the target's name and a
        // space are put first. For example, a four-letter name is colored from 0 to 4, the space
        // is at 4, and the text starts at 5.
        if (comment.getDepth() > MAX_INDENT_DEPTH && comment.getMentionCommentAuthor() != null) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(MENTION_COLOR));
            int start = builder.length();
            builder.append(comment.getMentionCommentAuthor().getUserName());
            builder.append(" ");
            // With INCLUSIVE_INCLUSIVE, text later inserted at either end of the name would take
            // the mention color too.
            builder.setSpan(span, start, start + comment.getMentionCommentAuthor().getUserName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Translated rows show item.translatedText. A null text adds nothing, leaving only any
        // mention prefix, or an empty string.
        String text = (item.translated) ? item.translatedText : comment.getText();
        if (text != null) {
            builder.append(text);
        }
        return builder;
    }

    private CharSequence buildMoreRepliesText(int moreReplies) {
        // The count is passed as a format argument, and its first occurrence in the result is then
        // found and colored. With a count of 2, the first "2" in the string gets
        // REPLY_COUNT_COLOR. If the digits are not found, the text stays uncolored.
        String moreRepliesText = AppSdk.getString(R.string.replies_more_view, moreReplies);
        SpannableStringBuilder builder = new SpannableStringBuilder(moreRepliesText);
        String moreRepliesCount = String.valueOf(moreReplies);
        int pos = moreRepliesText.indexOf(moreRepliesCount);
        if (pos != -1) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(REPLY_COUNT_COLOR));
            builder.setSpan(span, pos, pos + moreRepliesCount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
