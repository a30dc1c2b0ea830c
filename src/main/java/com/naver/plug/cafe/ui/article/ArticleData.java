/*
 * Holds one article for the detail screen as two sets of adapter rows: the local article's
 * content, built in the constructor, and a translation's content, built when setRemoteArticle
 * supplies one. getItems gives the starting row list, framed by a header and a footer. switchItems
 * then swaps the content rows inside that caller-owned list and records which version is shown.
 * getSubject and getAttachments follow that flag, while the writer, menu, date, count and link
 * getters always read the local article.
 */
package com.naver.plug.cafe.ui.article;

import android.util.Log;

import com.naver.plug.cafe.api.ArticleApi.ArticleDetail;
import com.naver.plug.cafe.api.ArticleApi.ArticleTranslation;
import com.naver.plug.cafe.ui.article.ArticleAdapter.ListItem;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.AttachmentConverter;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DateFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArticleData {

    private static final String LOG_TAG = "ViewArticle";

    private final ArticleDetail localArticle;
    /**
     * Null until setRemoteArticle runs; hasRemoteArticle tests this.
     */
    private ArticleTranslation remoteArticle;

    private final List<ListItem> localItems;
    private List<ListItem> remoteItems;

    /**
     * Set only by switchItems after a swap; while true, getSubject and getAttachments read the
     * remote article.
     */
    private boolean showingRemote;

    /**
     * Filled lazily by getWriteDate so the date is formatted once per instance.
     */
    private String cachedWriteDate;

    ArticleData(ArticleDetail localArticle) {
        this.localArticle = localArticle;
        localItems = toItems(localArticle.getContents());
    }

    void setRemoteArticle(ArticleTranslation remoteArticle) {
        this.remoteArticle = remoteArticle;
        // Rebuilt on each call, so a later translation replaces the earlier rows; the argument
        // must not be null.
        remoteItems = toItems(remoteArticle.getContents());
    }

    public boolean isShowingRemote() {
        return showingRemote;
    }

    public String getSubject() {
        return showingRemote ? remoteArticle.subject : localArticle.subject;
    }

    List<ListItem> getItems() {
        // Always uses the local rows, whatever showingRemote is; two supported contents give
        // [header, c1, c2, footer]. Translated rows reach the list only through switchItems.
        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(ArticleAdapter.VIEW_TYPE_HEADER, null));
        items.addAll(localItems);
        items.add(new ListItem(ArticleAdapter.VIEW_TYPE_FOOTER, null));
        return items;
    }

    public String getMenuName() {
        return localArticle.menuName;
    }

    public int getMenuId() {
        return localArticle.menuId;
    }

    public String getWriterProfileImageUrl() {
        return localArticle.writerProfileImageUrl;
    }

    public String getWriterId() {
        return localArticle.writerId;
    }

    public boolean isWriter() {
        return localArticle.isWriter;
    }

    public int getWriterMemberLevel() {
        return localArticle.writerMemberLevel;
    }

    public String getWriterNickname() {
        return localArticle.writerNickname;
    }

    public String getWriterMemberTypeName() {
        return localArticle.writerMemberTypeName;
    }

    public String getWriteDate() {
        if (cachedWriteDate == null) {
            cachedWriteDate = DateFormatter.formatDateTime(localArticle.writeDateTime);
        }
        return cachedWriteDate;
    }

    public int getReadCount() {
        return localArticle.readCount;
    }

    public String getLinkUrl() {
        return localArticle.linkUrl;
    }

    public List<Attachment> getAttachments() {
        // Converts on every call from whichever content list is currently shown.
        return AttachmentConverter.toAttachments(showingRemote ? remoteArticle.getContents() : localArticle.getContents());
    }

    boolean hasRemoteArticle() {
        return remoteArticle != null;
    }

    /**
     * Mutates the caller's list in place. Example: [H, L1, L2, F] switched to remote rows [R1]
     * first becomes [H, R1, L1, L2, F], then [H, R1, F] once the local rows are removed. Switching
     * to remote needs setRemoteArticle to have run, otherwise remoteItems is null.
     */
    void switchItems(List<ListItem> destination, boolean remote) {
        int articleIndex = -1;
        Iterator<ListItem> iter = destination.iterator();
        while (iter.hasNext()) {
            ListItem item = iter.next();
            if (item.type == ArticleAdapter.VIEW_TYPE_HEADER) {
                articleIndex = destination.indexOf(item);
                break;
            }
        }

        // Without a header row, both the list and showingRemote stay unchanged.
        if (articleIndex != -1) {
            if (remote) {
                // Inserting before removing keeps the new rows directly after the header, where
                // the old content rows were.
                destination.addAll(articleIndex + 1, remoteItems);
                destination.removeAll(localItems);
            } else {
                destination.addAll(articleIndex + 1, localItems);
                destination.removeAll(remoteItems);
            }
            this.showingRemote = remote;
        }
    }

    private List<ListItem> toItems(List<Content> contents) {
        List<ListItem> items = new ArrayList<>();
        // Rows follow content order; an empty content list gives no rows.
        for (Content content : contents) {
            if (content instanceof Text) {
                Text text = (Text) content;
                items.add(new ListItem(ArticleAdapter.VIEW_TYPE_TEXT, text));
            } else if (content instanceof ImageAttachment) {
                ImageAttachment image = (ImageAttachment) content;
                items.add(new ListItem(ArticleAdapter.VIEW_TYPE_IMAGE, image));
            } else if (content instanceof VideoAttachment) {
                VideoAttachment video = (VideoAttachment) content;
                items.add(new ListItem(ArticleAdapter.VIEW_TYPE_VIDEO, video));
            } else {
                Log.d(LOG_TAG, "지원하지 않는 content 입니다.\n" + content);
            }
        }
        return items;
    }
}
