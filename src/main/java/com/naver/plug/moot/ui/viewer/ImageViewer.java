package com.naver.plug.moot.ui.viewer;

import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.ui.article.ArticleModel;
import com.naver.plug.moot.util.ImageUrlBuilder;
import com.naver.plug.moot.util.MootAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a lounge post's photos in the viewer.
 */
public class ImageViewer {

    /**
     * Static helpers only; never instantiated.
     */
    private ImageViewer() {
    }

    /**
     * Shows the post's photos (giphies and memes among them), starting at the one whose URL, in
     * the size the post shows it, is url; one not found starts at the first.
     */
    public static void open(ArticleModel model, String url) {
        List<MootResponses.MootMediaResponse.Data> photos = new ArrayList<>();
        int focusIndex = 0;
        for (Post.Content content : model.getContents()) {
            if (content instanceof Post.PhotoContent || content instanceof Post.GiphyContent
                || content instanceof Post.MemeContent) {
                String imageUrl = ((Post.Content.Photo) content.getContent()).getImageUrl();
                // The post shows photos in the ARTICLE_CONTENT size, so the tapped url is compared
                // in that size. If several photos match, the last one wins.
                if (ImageUrlBuilder.withMediaType(imageUrl, MootAccount.ARTICLE_CONTENT).equals(url)) {
                    // Taken before the add, so this is the index the photo is about to get.
                    focusIndex = photos.size();
                }
                // The viewer gets the URL as the post holds it, not the sized one. The post number
                // is cut to int.
                photos.add(photo((int) model.getPostNo(), imageUrl));
            }
        }
        // A post with no photos opens no viewer.
        if (photos.isEmpty()) {
            return;
        }
        ImageViewerLauncher.show(MootMediaViewerDialog.From.ARTICLE, photos, focusIndex);
    }

    /** A photo as the viewer takes it: of the post postNo (0: of none). */
    static MootResponses.MootMediaResponse.Data photo(int postNo, String imageUrl) {
        // Only the image half is filled and the content carries only the URL. The post number 0 in
        // photo() means the photo belongs to no post.
        MootResponses.MootMediaResponse.Content content = new MootResponses.MootMediaResponse.Content();
        content.imageUrl = imageUrl;
        MootResponses.MootMediaResponse.PostImage postImage = new MootResponses.MootMediaResponse.PostImage();
        postImage.postNo = postNo;
        postImage.content = content;
        MootResponses.MootMediaResponse.Data data = new MootResponses.MootMediaResponse.Data();
        data.postImage = postImage;
        return data;
    }
}
