/*
 * Binds the row shown for a deleted comment: the same reply-bar indent as a live comment, a text
 * saying who removed it, and an optional divider. bind sets the indent first, then the text, then
 * the divider. It does nothing without a fragment view.
 */
package com.naver.plug.moot.ui.article.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.DisplayUtils;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.MootArticleFragmentView;

public class DeletedCommentHolder {

    /**
     * The row's root view, kept from the constructor but not read in bind.
     */
    private final View itemView;
    private final TextView contentsView;
    private final View dividerView;
    private final View replyBarView;

    public DeletedCommentHolder(View itemView) {
        this.itemView = itemView;
        this.contentsView = (TextView) itemView.findViewById(R.id.contents);
        this.dividerView = itemView.findViewById(R.id.comment_divider);
        this.replyBarView = itemView.findViewById(R.id.reply_bar);
    }

    /**
     * Checks run in order, and the first match wins. Forced deletion shows the admin message,
     * deletion by the writer the user message, and any other deleted comment the admin message.
     * isDeleted holds for every deleted comment, so it is checked last. None matching yields an
     * empty text.
     */
    private String getDeletionText(Comment comment) {
        if (comment.isForcedDeletion()) {
            return AppSdk.getString(R.string.comment_deletion_by_admin);
        }
        if (comment.isUserDeletion()) {
            return AppSdk.getString(R.string.comment_deletion_by_user);
        }
        if (comment.isDeleted()) {
            return AppSdk.getString(R.string.comment_deletion_by_admin);
        }
        return "";
    }

    private int getDepthInt(Comment comment) {
        return (int) comment.getDepth();
    }

    private boolean hasComment(Comment comment) {
        return comment != null;
    }

    public void bind(MootArticleFragmentView fragmentView,
                     Comment comment,
                     boolean hideDividers) {
        // With no fragment view, the row keeps its earlier text, indent and divider.
        if (fragmentView == null) {
            return;
        }
        bindIndent(comment);
        // comment must be non-null here, since bindIndent has already read its depth.
        contentsView.setText(getDeletionText(comment));
        dividerView.setVisibility(hideDividers ? View.GONE : View.VISIBLE);
    }

    private void bindIndent(Comment comment) {
        int depth = getDepthInt(comment);
        // This uses the same rule as live comments. Depth 1 or less hides the bar, and depth 2
        // gives 8 + 13 = 21 dp before conversion to pixels.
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

}
