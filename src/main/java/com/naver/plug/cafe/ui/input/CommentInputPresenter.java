package com.naver.plug.cafe.ui.input;

import android.content.Context;
import android.text.InputFilter;

import com.naver.plug.cafe.api.requests.CommentRequests;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.ui.AlertDialogFragmentView;
import com.naver.plug.cafe.util.bus.BusHelper;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

/**
 * Presenter of the comment input of an article or replies screen. {@link #open} shows the input for
 * a new comment or reply, or for a comment to edit with its text filled in; the text sent is
 * written or saved on the server, and the outcome is posted on the bus as a {@link SubmitEvent}.
 * The input is docked at the bottom, and the screen closes it when its list is tapped.
 */
public class CommentInputPresenter implements TextInputContract.Presenter {

    /** The screen the input was opened from. */
    public enum From {
        ARTICLE, REPLIES
    }

    private final TextInputContract.View view;
    private final From from;
    /**
     * Set by open before the view shows. start and sendText read it, so open must run first.
     */
    private Comment comment;

    public CommentInputPresenter(TextInputContract.View view, From from) {
        this.view = view;
        this.from = from;
        view.setPresenter(this);
    }

    /**
     * Shows the input for the comment: a new one when its id is -1, else the one to edit.
     *
     * @param cafeMemberLevel the member's level in the cafe, or -1 when not known yet; the server
     *                        reads the member from the sign-in, so it is not sent
     */
    public void open(Comment comment, int cafeMemberLevel) {
        this.comment = comment;
        view.show();
    }

    @Override
    public void start() {
        // A comment being edited starts from its text; a new one has none.
        view.setInputText(comment.content);
    }

    @Override
    public void sendText(Context context, String text) {
        // Held in a local so the answer is paired with the comment that was sent, even if open is
        // called with another comment while the request runs.
        final Comment sent = comment;
        // This writes into the Comment object given to open, and the text stays on it even when
        // the request fails.
        sent.content = text;
        // An id of -1 marks a new comment or reply, which is written; any other id is edited.
        Request<CommentRequests.CommentEvent> request = sent.id == -1
                ? CommentRequests.write(sent) : CommentRequests.edit(sent);
        request.showProgress(true).execute(context, new RequestListener<CommentRequests.CommentEvent>() {
            @Override
            public void onSuccess(CommentRequests.CommentEvent response) {
                BusHelper.post(new SubmitEvent(response, sent, from));
            }

            @Override
            public void onFailure(PlugError error) {
                // On failure nothing goes on the bus; only the server's message is shown.
                AlertDialogFragmentView.messageDialog(context, error.errorMessage).show();
            }
        });
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        // The input stays docked, and a tap outside it does not close it.
        return false;
    }

    @Override
    public InputFilter[] getInputFilters() {
        // No filters, so the length of the text is not limited here.
        return new InputFilter[0];
    }

    /** A comment was written or edited: the server's answer, the comment sent, and from where. */
    public static class SubmitEvent {
        public final CommentRequests.CommentEvent response;
        public final Comment comment;
        public final From from;

        public SubmitEvent(CommentRequests.CommentEvent response, Comment comment, From from) {
            this.response = response;
            this.comment = comment;
            this.from = from;
        }
    }
}
