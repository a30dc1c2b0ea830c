package com.naver.plug.moot.ui.article.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.views.PollResultItemView.PollVoteListener;
import com.naver.plug.moot.ui.write.model.MootPoll;

import java.util.HashSet;
import java.util.Set;

/**
 * A poll the member has not voted on yet: its choices to pick, and the vote button. A pick (or
 * dropping it) is sent to the server at once and shows once the server took it; the vote button
 * casts the picks, after which the post shows the poll's result (PollResultItemView).
 */
public class PollItemView extends LinearLayout {
    /**
     * Set in onFinishInflate, so this view must come from a layout holding these ids before bind
     * is called.
     */
    private TextView titleView;
    private LinearLayout subjectsLayout;
    private TextView voteView;

    /**
     * Hears what the member does with a post's blocks: picking a poll's choice, and opening a
     * link.
     */
    public interface PollSelectionListener {
        /**
         * A choice was picked, or dropped again when deselect is true; once the server took it,
         * the selection is to be updated.
         */
        void onPollSubjectToggled(PollSelection selection, boolean deselect, long pollNo, Post.Content.Poll poll,
                             Post.Content.Poll.Subject subject);

        /**
         * Called from the adapter's snippet row when its url is tapped.
         */
        void openSnippetUrl(Post.Content.Snippet snippet);
    }

    /**
     * The choices the member picked on one poll, kept while the post is shown. It starts from the
     * picks the server gave with the post.
     */
    public static class PollSelection {
        /**
         * A set, so a subject counts once however often it is picked.
         */
        private final Set<Long> subjectNos = new HashSet<>();

        public PollSelection(Post.Content.Poll poll) {
            // A poll without subjects starts with no picks.
            if (poll.getSubjects() != null) {
                for (Post.Content.Poll.Subject subject : poll.getSubjects()) {
                    if (subject.isSelected()) {
                        subjectNos.add(subject.getSubjectNo());
                    }
                }
            }
        }

        public boolean isSelected(Post.Content.Poll.Subject subject) {
            return subjectNos.contains(subject.getSubjectNo());
        }

        public void setSelected(Post.Content.Poll.Subject subject, boolean selected) {
            // Adding a present number or removing an absent one changes nothing.
            if (selected) {
                subjectNos.add(subject.getSubjectNo());
            } else {
                subjectNos.remove(subject.getSubjectNo());
            }
        }

        public boolean isEmpty() {
            return subjectNos.isEmpty();
        }
    }

    public PollItemView(Context context) {
        super(context);
    }

    public PollItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.poll_title);
        subjectsLayout = (LinearLayout) findViewById(R.id.poll_subjects);
        voteView = (TextView) findViewById(R.id.poll_vote);
        AppSdk.getTheme().applyThemeBackground(voteView, true, 4);
    }

    public void bind(final MootPoll mootPoll, final PollSelection selection, final PollSelectionListener listener,
                     final PollVoteListener voteListener) {
        final Post.Content.Poll poll = mootPoll.getPoll();
        titleView.setText(poll.getTitle());

        // Rows are reused for other polls, so the boxes are rebuilt on every bind.
        subjectsLayout.removeAllViews();
        if (poll.getSubjects() != null) {
            for (final Post.Content.Poll.Subject subject : poll.getSubjects()) {
                final CheckBox subjectView = new CheckBox(getContext());
                subjectView.setText(subject.getText());
                subjectView.setChecked(selection.isSelected(subject));
                subjectView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // The tap toggled the box; it goes back to the selection as the server has
                        // it until the server took the change.
                        boolean deselect = selection.isSelected(subject);
                        subjectView.setChecked(deselect);
                        // deselect is true when the subject was picked, so the server is asked to
                        // drop it.
                        listener.onPollSubjectToggled(selection, deselect, mootPoll.getPollNo(), poll, subject);
                    }
                });
                subjectsLayout.addView(subjectView);
            }
        }

        // Nothing to cast before a choice is picked.
        voteView.setEnabled(!selection.isEmpty());
        voteView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Only the poll number goes along. The picks were already sent one by one.
                voteListener.onPollVoted(mootPoll.getPollNo());
            }
        });
    }
}
