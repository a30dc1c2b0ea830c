package com.naver.plug.moot.ui.write.model;

import com.naver.plug.moot.model.Post.Post;

/**
 * A poll block of a lounge post. The poll is known by the number of its content block.
 */
public class MootPoll {
    private final long pollNo;
    private final Post.Content.Poll poll;

    /**
     * The number is kept alongside the poll, apart from its content.
     */
    public MootPoll(long pollNo, Post.Content.Poll poll) {
        this.pollNo = pollNo;
        this.poll = poll;
    }

    public long getPollNo() {
        return pollNo;
    }

    public Post.Content.Poll getPoll() {
        return poll;
    }
}
