/*
 * Binds one comment row, either in summarized mode (isSummarized true) or not. Deleted comments
 * keep their row but lose the profile actions, nickname, staff badge, menu, reply and translate
 * controls, and they show a fixed deleted text. In the summary, replies become tappable shortcuts
 * to their parent comment. The comment text gets colored mentions and, when expanded, uses the
 * translated text from CommentTextState. nextComment is used only to decide whether a divider goes
 * below this row.
 */
package com.naver.plug.cafe.ui.article.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentModels.ListedComment;
import com.naver.plug.cafe.ui.article.ArticleAdapter.CommentTextState;
import com.naver.plug.cafe.ui.article.ArticleFragmentView;
import com.naver.plug.cafe.util.CountFormatter;
import com.naver.plug.cafe.util.SafeClickListener;

import java.util.Map;
import java.util.Set;

public class CommentViewHolder {

    private final View itemView;

    private final ImageView writerProfileImage;
    private final ImageView staffImage;
    private final TextView writerNickname;
    private final TextView writeDate;
    private final TextView contents;
    private final View moreActions;
    private final TextView reply;
    private final TextView translate;
    private final View moreReplies;
    private final TextView moreRepliesMessage;
    private final View commentDivider;

    public CommentViewHolder(View itemView) {
        this.itemView = itemView;
        writerProfileImage = (ImageView) itemView.findViewById(R.id.writer_profile_image);
        staffImage = (ImageView) itemView.findViewById(R.id.staff_image);
        writerNickname = (TextView) itemView.findViewById(R.id.writer_nickname);
        writeDate = (TextView) itemView.findViewById(R.id.write_date);
        contents = (TextView) itemView.findViewById(R.id.contents);
        moreActions = itemView.findViewById(R.id.more_actions);
        reply = (TextView) itemView.findViewById(R.id.reply);
        translate = (TextView) itemView.findViewById(R.id.translate);
        moreReplies = itemView.findViewById(R.id.more_replies);
        moreRepliesMessage = (TextView) itemView.findViewById(R.id.more_replies_message);
        commentDivider = itemView.findViewById(R.id.comment_divider);
    }

    public void bind(final ArticleFragmentView fragmentView,
                     final ListedComment comment,
                     final ListedComment nextComment,
                     final boolean isSummarized,
                     final CommentTextState commentTextState) {
        // A null fragment view means nothing is bound, since every step below needs its context or
        // its callbacks.
        if (fragmentView == null) {
            return;
        }

        // A failed load falls back to the default picture through error, and a loaded bitmap is
        // drawn as a circle.
        Glide.with(fragmentView.getContext())
                .load(comment.userProfileImage)
                .asBitmap()
                .error(R.drawable.cf_img_pfdefault)
                .fitCenter()
                .into(new BitmapImageViewTarget(writerProfileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(fragmentView.getResources(), resource);
                        drawable.setCircular(true);
                        setDrawable(drawable);
                    }
                });

        writerProfileImage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Deleted comments still get this listener, but the check makes the tap do
                // nothing.
                if (!comment.deleted) {
                    fragmentView.openUserProfile(comment.userIdNo, comment.mine);
                }
            }
        });

        if (comment.deleted) {
            staffImage.setVisibility(View.GONE);
        } else {
            ArticleFragmentView.setStaffIconResource(staffImage, comment.getMemberLevel());
        }

        writerNickname.setVisibility(comment.deleted ? View.GONE : View.VISIBLE);
        // The name is set even for deleted comments, although the view is hidden then.
        writerNickname.setText(comment.userName);
        writerNickname.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (!comment.deleted) {
                    fragmentView.openUserProfile(comment.userIdNo, comment.mine);
                }
            }
        });

        writeDate.setText(comment.getWriteDate());

        // Deleted comments use gray4 and the fixed message from buildContents; all others use
        // gray7.
        int contentTextColor = ContextCompat.getColor(fragmentView.getContext(), comment.deleted ? R.color.gray4 : R.color.gray7);
        contents.setTextColor(contentTextColor);
        CharSequence contentText = buildContents(fragmentView, comment, commentTextState);
        contents.setText(contentText);

        // A reply counts as one only in the summary; outside it, replies get the same menu and
        // reply button as top-level comments.
        boolean isReply = isSummarized && comment.isReply();
        // Example: mine=true and deleted=false, but a reply in the summary, gives GONE.
        boolean isMoreActionsVisible = comment.mine && !comment.deleted && !isReply;
        moreActions.setVisibility(isMoreActionsVisible ? View.VISIBLE : View.GONE);
        moreActions.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.showCommentMenu(view, comment);
            }
        });

        reply.setVisibility((!comment.deleted && !isReply) ? View.VISIBLE : View.GONE);
        reply.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.replyToComment(comment, true);
            }
        });

        // The dot drawn to the right of the reply text shows exactly when the translate label
        // does.
        boolean isTranslationVisible = !comment.deleted && AppSdk.isTranslationEnabled();
        reply.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, isTranslationVisible ? R.drawable.oval_gray_2dp : 0, 0);

        translate.setVisibility(isTranslationVisible ? View.VISIBLE : View.GONE);
        // The label offers the original text while the comment is expanded and the translation
        // otherwise.
        translate.setText(commentTextState.expanded ? AppSdk.getString(R.string.view_original) : AppSdk.getString(R.string.translation));
        translate.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.toggleCommentTranslation(comment);
            }
        });

        // In the summary, tapping anywhere on a reply row or its text opens the parent comment;
        // the else branch clears these listeners so a row rebound with a non-reply drops the old
        // one.
        if (isReply) {
            SafeClickListener safeClickListener = new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    fragmentView.onCommentClicked(comment.parentCommentNo, false);
                }
            };
            itemView.setOnClickListener(safeClickListener);
            contents.setOnClickListener(safeClickListener);
        } else {
            itemView.setOnClickListener(null);
            contents.setOnClickListener(null);
        }

        // replies beyond the first three shown in the summary
        int moreReplyCount = comment.replyCount - 3;
        // Shown only in the summary and only with more than three replies; replyCount 5 gives
        // moreReplyCount 2 and a visible link. The message is built even when the link is hidden.
        moreReplies.setVisibility(isSummarized && moreReplyCount > 0 ? View.VISIBLE : View.GONE);
        moreRepliesMessage.setText(buildMoreRepliesText(moreReplyCount));
        // Opens the replies with replyToComment's second argument false, unlike the reply button,
        // which passes true.
        moreReplies.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragmentView.replyToComment(comment, false);
            }
        });

        // The divider shows only in the summary when the next comment is not a reply; the
        // last row never gets one.
        commentDivider.setVisibility(isDividerVisible(nextComment, isSummarized) ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks null first, since nextComment.isReply() cannot be called on the last row.
     */
    private boolean isDividerVisible(ListedComment nextComment, boolean isSummarized) {
        if (nextComment == null) {
            return false;
        }
        return isSummarized && !nextComment.isReply();
    }

    private CharSequence buildContents(ArticleFragmentView fragmentView,
                                       ListedComment comment,
                                       CommentTextState commentTextState) {
        // Deleted comments show the fixed deleted text and skip mention handling.
        if (comment.deleted) {
            return AppSdk.getString(R.string.deleted_comment);
        }

        // Uses the translated text when the comment is expanded and one was fetched, otherwise the
        // comment's own contents.
        String commentContents = commentTextState.expanded && commentTextState.text != null ? commentTextState.text : comment.getContent();
        // A builder so that mention replacements and color spans can be applied in place.
        SpannableStringBuilder builder = new SpannableStringBuilder(commentContents);

        Map<String, String> mentions = comment.mentions;
        if (mentions != null) {
            Set<String> nameSet = mentions.keySet();

            // Each name is replaced at its first occurrence only; later repeats of the same @name
            // keep their raw form and get no span.
            for (String name : nameSet) {
                String mentionName = "@" + name;
                // The replacement text comes from the map value for this name, passed through
                // CountFormatter.formatMention.
                String mentionText = CountFormatter.formatMention(comment.mentions.get(name));

                int start = TextUtils.indexOf(builder, mentionName);
                if (start != -1) {
                    // The span is set after the replace so that start to start plus
                    // mentionText.length() covers the new text, whose length may differ from the
                    // @name it replaced.
                    builder.replace(start, start + mentionName.length(), mentionText);
                    int color = ContextCompat.getColor(fragmentView.getContext(), R.color.black2);
                    builder.setSpan(new ForegroundColorSpan(color), start, start + mentionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return builder;
    }

    private CharSequence buildMoreRepliesText(int moreCount) {
        // The count is formatted into the localized string, then its first occurrence is found so
        // only those digits are colored; moreCount 12 colors "12", and if the string lacks the
        // number the text stays plain.
        String format = AppSdk.getString(R.string.replies_more_view, new Object[]{moreCount});
        SpannableStringBuilder builder = new SpannableStringBuilder(format);

        String countText = String.valueOf(moreCount);
        int start = format.indexOf(countText);
        if (start != -1) {
            // A fixed color literal that does not follow the app theme.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#3b7adb")), start, start + countText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
