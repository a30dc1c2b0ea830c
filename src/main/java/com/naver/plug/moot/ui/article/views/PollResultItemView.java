/*
 * Renders a poll after voting as its title plus, for each choice, a text row with the choice, its
 * vote count and its percentage of all votes, followed by a horizontal bar filled to that
 * percentage. onFinishInflate finds the title and the choice container, so bind needs a view
 * inflated from a layout that holds those ids, and each bind rebuilds the choice rows from
 * scratch.
 */
package com.naver.plug.moot.ui.article.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.write.model.MootPoll;

/**
 * A poll the member has voted on: each choice with its votes and its share of all votes, the
 * member's own picks marked.
 */
public class PollResultItemView extends LinearLayout {
    private TextView titleView;
    private LinearLayout subjectsLayout;

    /**
     * Hears that the member cast the picks made on a poll.
     */
    public interface PollVoteListener {
        void onPollVoted(long pollNo);
    }

    public PollResultItemView(Context context) {
        super(context);
    }

    public PollResultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.poll_title);
        subjectsLayout = (LinearLayout) findViewById(R.id.poll_subjects);
    }

    public void bind(MootPoll mootPoll) {
        Post.Content.Poll poll = mootPoll.getPoll();
        titleView.setText(poll.getTitle());

        // Cleared before the null check, so a poll without choices keeps none of the rows of the
        // poll bound before it.
        subjectsLayout.removeAllViews();
        if (poll.getSubjects() == null) {
            return;
        }
        // Summed first because every percentage needs the total; with no votes at all each
        // percentage is 0 rather than a division by zero.
        int total = 0;
        for (Post.Content.Poll.Subject subject : poll.getSubjects()) {
            total += subject.getVoteCount();
        }
        // Percentages use integer division and are truncated, so they need not add to 100: three
        // choices with one vote each show 33% apiece, 99 in all.
        for (Post.Content.Poll.Subject subject : poll.getSubjects()) {
            // e.g. 3 of 4 votes: "Red  3 (75%)"
            int percent = total == 0 ? 0 : subject.getVoteCount() * 100 / total;
            TextView textView = new TextView(getContext());
            textView.setText(AppSdk.getString(R.string.moot_poll_result, subject.getText(), subject.getVoteCount(),
                percent));
            // The member's own picks stand out in the theme's primary colour.
            if (subject.isSelected()) {
                textView.setTextColor(AppSdk.getTheme().primaryColor);
            }
            subjectsLayout.addView(textView);

            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(100);
            bar.setProgress(percent);
            subjectsLayout.addView(bar);
        }
    }
}
