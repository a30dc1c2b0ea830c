package com.naver.plug.moot.util;

import android.content.Context;
import android.text.InputFilter;
import android.widget.Toast;

import com.naver.plug.cafe.ui.input.TextInputContract;
import com.naver.plug.cafe.ui.input.TextInputFragmentView;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;

/**
 * Runs the text input for writing a lounge comment or editing one. What was sent and the server's
 * answer are posted on the bus as a CommentEvent.
 */
public class MootCommentInputPresenter implements TextInputContract.Presenter {

    /** The screen the input was opened from: a post or a comment's replies. */
    public enum From {ARTICLE, REPLIES}

    /**
     * A comment was written (its number is new: isNewComment() still tells it apart) or edited;
     * the comment carries the text sent.
     */
    public static class CommentEvent {
        public final Comment comment;
        public final MootResponses.MootCommentPostResponse response;

        CommentEvent(Comment comment, MootResponses.MootCommentPostResponse response) {
            this.comment = comment;
            this.response = response;
        }
    }

    private final TextInputFragmentView view;
    private Comment comment;

    /**
     * @param from the screen the input serves; a comment is written the same way from both
     */
    public MootCommentInputPresenter(TextInputFragmentView view, From from) {
        this.view = view;
        // Registers this presenter with the input before anything is shown.
        view.setPresenter(this);
    }

    /**
     * Opens the input for the comment: a new one (a comment made to be written) or an edited copy,
     * whose text the input starts with.
     */
    public void startInput(Comment comment) {
        // The comment must be set before show, because start reads it.
        this.comment = comment;
        view.show();
    }

    @Override
    public void start() {
        // Fills the input with the comment's text, so an edit starts from what was written.
        view.setInputText(comment.getText());
    }

    @Override
    public void sendText(final Context context, final String text) {
        // Captured so that a later startInput with another comment cannot change which comment
        // this answer belongs to.
        final Comment sent = comment;
        if (sent.isNewComment()) {
            // A failure only shows the server's message in a toast; no CommentEvent is posted.
            MootRequests.writeComment(sent.getLoungeNo(), sent.getBoardNo(), sent.getPostNo(),
                sent.getMentionCommentNo(), text,
                response -> onCommentSent(sent, text, response),
                error -> Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show());
        } else {
            MootRequests.editComment(sent.getLoungeNo(), sent.getBoardNo(), sent.getPostNo(),
                sent.getCommentNo(), text,
                response -> onCommentSent(sent, text, response),
                error -> Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show());
        }
    }

    private void onCommentSent(Comment sent, String text, MootResponses.MootCommentPostResponse response) {
        // The text goes onto the comment only once the server has accepted it. A failure leaves
        // the comment as it was.
        sent.setText(text);
        BusHelper.post(new CommentEvent(sent, response));
    }

    /**
     * False: the input sits at the bottom and taps go to the screen, which closes it.
     */
    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public InputFilter[] getInputFilters() {
        // No filters, so the input's length is not limited here.
        return new InputFilter[0];
    }
}
