/*
 * A Volley success listener for a poll vote. create records the selection, the deselect flag, the
 * poll number, the poll and the subject belonging to the vote that was sent. onResponse hands all
 * of them, with the response, to onVoteResultSucceeded. Each request gets its own listener, so the
 * values reported are those of that vote, not whatever the view holds when the reply arrives.
 */
package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.views.PollItemView.PollSelection;

final class ArticlePollResponseListener implements Response.Listener<MootResponses.NullResponse> {

    final private MootArticleFragmentView fragmentView;
    /**
     * The selection widget state at the time of the vote, passed back so the handler can update
     * it.
     */
    final private PollSelection selection;
    /**
     * This flag is passed through unchanged, so the success handler can tell a deselect request
     * from a select one.
     */
    final private boolean deselect;
    /**
     * The poll number is kept apart from the poll object and forwarded as it was given to create.
     */
    final private long pollNo;
    final private Post.Content.Poll poll;
    /**
     * The subject that was voted on within the poll.
     */
    final private Post.Content.Poll.Subject subject;

    private ArticlePollResponseListener(MootArticleFragmentView fragmentView,
                                        PollSelection selection,
                                        boolean deselect,
                                        long pollNo,
                                        Post.Content.Poll poll,
                                        Post.Content.Poll.Subject subject) {
        this.fragmentView = fragmentView;
        this.selection = selection;
        this.deselect = deselect;
        this.pollNo = pollNo;
        this.poll = poll;
        this.subject = subject;
    }

    public static Response.Listener<MootResponses.NullResponse> create(MootArticleFragmentView fragmentView,
                                                                       PollSelection selection,
                                                                       boolean deselect,
                                                                       long pollNo,
                                                                       Post.Content.Poll poll,
                                                                       Post.Content.Poll.Subject subject) {
        return new ArticlePollResponseListener(fragmentView, selection, deselect, pollNo, poll, subject);
    }

    @Override
    public void onResponse(MootResponses.NullResponse response) {
        fragmentView.onVoteResultSucceeded(selection, deselect, pollNo, poll, subject, response);
    }
}
