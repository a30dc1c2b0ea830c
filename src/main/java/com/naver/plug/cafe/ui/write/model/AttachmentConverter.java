package com.naver.plug.cafe.ui.write.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the attachments out of an article's blocks.
 */
public class AttachmentConverter {

    private AttachmentConverter() {
    }

    /**
     * The images and videos among the contents, in order. They are the same objects, so one found
     * in the contents is found in the result too.
     */
    public static List<Attachment> toAttachments(List<Content> contents) {
        List<Attachment> attachments = new ArrayList<>();
        for (Content content : contents) {
            // instanceof is false for null, so the null that an unknown block type deserializes to
            // is skipped along with text.
            if (content instanceof Attachment) {
                attachments.add((Attachment) content);
            }
        }
        return attachments;
    }
}
