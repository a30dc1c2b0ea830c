package com.naver.plug.cafe.api.response;

import android.text.TextUtils;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * One image or video of an article, as the media lists and the media viewer show it.
 */
public class ArticleMedia {
    /** The article it belongs to, or -1 for media outside any article. */
    public int articleId = -1;
    /** The image, or the video's thumbnail. */
    public String imageUrl;
    /** Set for a video. */
    public String videoId;
    /** True when the member may not view the media. */
    public boolean restricted;
    /** True when the member may not open the article it belongs to. */
    public boolean postRestricted;

    /**
     * @param forPost true to ask about opening the article, false about viewing the media
     */
    public boolean isRestricted(boolean forPost) {
        // Lets one list serve both checks.
        return forPost ? postRestricted : restricted;
    }

    /** Images that belong to no article, such as a profile image. */
    public static List<ArticleMedia> fromUrls(List<String> urls) {
        // Each item keeps articleId -1, no videoId and both restriction flags false.
        List<ArticleMedia> media = new ArrayList<>();
        for (String url : urls) {
            ArticleMedia item = new ArticleMedia();
            item.imageUrl = url;
            media.add(item);
        }
        return media;
    }

    /**
     * The article's images and videos, in the same order and one for each, so a position in the
     * attachments is the same position here.
     */
    public static List<ArticleMedia> fromAttachments(List<Attachment> attachments) {
        List<ArticleMedia> media = new ArrayList<>();
        // An attachment that is neither kind still gets an empty item, so positions stay aligned.
        for (Attachment attachment : attachments) {
            // articleId stays -1 and both restriction flags stay false.
            ArticleMedia item = new ArticleMedia();
            if (attachment instanceof VideoAttachment) {
                item.imageUrl = ((VideoAttachment) attachment).getThumbnailUrl();
                item.videoId = ((VideoAttachment) attachment).getVideoId();
            } else if (attachment instanceof ImageAttachment) {
                item.imageUrl = ((ImageAttachment) attachment).getUrl();
            }
            media.add(item);
        }
        return media;
    }

    /** The movie a banner plays, or null when the banner names no video. */
    public static ArticleMedia fromBanner(Responses.BannersResponse.HomeBanner banner) {
        // isEmpty covers both null and "". Callers must handle the null this returns.
        if (TextUtils.isEmpty(banner.videoId)) {
            return null;
        }
        ArticleMedia media = new ArticleMedia();
        media.articleId = banner.articleId;
        media.imageUrl = banner.imageUrl;
        media.videoId = banner.videoId;
        return media;
    }
}
