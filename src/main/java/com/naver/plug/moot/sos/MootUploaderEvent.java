package com.naver.plug.moot.sos;

import com.naver.plug.moot.sos.entity.PostingStepData;

/**
 * Posted on the bus while a lounge post is being sent: progress (GOING, and EACH_DOWNLOAD_COMEPLETE
 * after each of its files), then SUCCESS with the post written, or ERROR with the message to show.
 */
public class MootUploaderEvent {
    public enum BROAD_TYPE {GOING, EACH_DOWNLOAD_COMEPLETE, SUCCESS, ERROR}

    /**
     * Final fields: an event is not changed once posted.
     */
    public final BROAD_TYPE type;
    /**
     * For SUCCESS, its post is the one the server wrote.
     */
    public final PostingStepData stepData;
    /** What went wrong, for ERROR. */
    public final String message;

    /**
     * message is for ERROR; the other types pass what they have.
     */
    public MootUploaderEvent(BROAD_TYPE type, PostingStepData stepData, String message) {
        this.type = type;
        this.stepData = stepData;
        this.message = message;
    }
}
