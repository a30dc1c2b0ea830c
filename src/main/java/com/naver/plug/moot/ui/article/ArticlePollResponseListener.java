package com.naver.plug.moot.ui.article;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.views.PollItemView.PollSelection;

/**
 * Captures the vote context at request time, so the success handler can update the same poll,
 * subject and selection the vote was sent for.
 */
final class ArticlePollResponseListener implements Response.Listener<MootResponses.NullResponse> {

    final private MootArticleFragmentView fragmentView;
    final private PollSelection section;
    final private boolean checked;
    final private long postId;
    final private Post.Content.Poll poll;
    final private Post.Content.Poll.Subject subject;

    private ArticlePollResponseListener(MootArticleFragmentView fragmentView,
                                        PollSelection section,
                                        boolean checked,
                                        long postId,
                                        Post.Content.Poll poll,
                                        Post.Content.Poll.Subject subject) {
        this.fragmentView = fragmentView;
        this.section = section;
        this.checked = checked;
        this.postId = postId;
        this.poll = poll;
        this.subject = subject;
    }

    public static Response.Listener<MootResponses.NullResponse> create(MootArticleFragmentView fragmentView,
                                                                       PollSelection section,
                                                                       boolean checked,
                                                                       long postId,
                                                                       Post.Content.Poll poll,
                                                                       Post.Content.Poll.Subject subject) {
        return new ArticlePollResponseListener(fragmentView, section, checked, postId, poll, subject);
    }

    @Override
    public void onResponse(MootResponses.NullResponse response) {
        fragmentView.onVoteResultSucceeded(section, checked, postId, poll, subject, response);
    }
}
