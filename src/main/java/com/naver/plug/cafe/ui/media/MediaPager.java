/*
 * Holds the media list for one menu type and loads it from the server page by page, twenty items
 * at a time. refresh clears the list and requests the first page. getItem calls loadNextPage as
 * the caller reads near the end, and each next page continues from the last response's article and
 * attach ids until its metadata reports the last page. pendingRequest keeps a second load from
 * starting while one runs, and every loaded page is passed to each registered LoadListener.
 */
package com.naver.plug.cafe.ui.media;

import android.content.Context;

import com.naver.plug.cafe.api.requests.DeleteRequest;
import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.api.response.MediaResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class MediaPager {
    private final Context context;
    final Menu.Type type;
    private static final int PAGE_SIZE = 20;
    private static final int PREFETCH_THRESHOLD = 10;
    /**
     * Pages are appended in arrival order, and adapter positions index this list directly.
     */
    private List<ArticleMedia> items;
    /**
     * The most recent page's response, whose metadata gives the paging cursor and the last-page
     * flag; null means no page has loaded since the last refresh.
     */
    private MediaResponse lastResponse;
    private Request<MediaResponse> pendingRequest;
    private List<LoadListener> listeners;

    MediaPager(Context context, Menu.Type type) {
        this.context = context;
        this.type = type;
        items = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * Does nothing before the first page, while a request runs, or once the last page has loaded.
     */
    private void loadNextPage() {
        if (lastResponse == null || lastResponse.metadata == null) return;
        if (pendingRequest != null || lastResponse.metadata.isLast) {
            return;
        }

        pendingRequest = createRequest(lastResponse.metadata);
        pendingRequest.execute(context, new RequestListener<MediaResponse>() {
            @Override public void onSuccess(MediaResponse response) {
                handleResponse(response);
            }

            void handleResponse(MediaResponse response) {
                lastResponse = response;
                items.addAll(response.getMedia());

                notifyListeners(response, null);
            }

            @Override public void onFinally(MediaResponse response, PlugError errorInfo) {
                finishLoad(response, errorInfo);
            }

            void finishLoad(MediaResponse response, PlugError errorInfo) {
                // Clearing the field lets a later getItem near the end start the next load.
                pendingRequest = null;
            }
        });
    }

    public int getCount() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    void refresh() {
        // Any load in flight is cancelled and forgotten before the list is cleared.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        lastResponse = null;
        items.clear();

        // A null cursor makes createRequest ask for the first page.
        pendingRequest = createRequest(null);
        pendingRequest.execute(context, new RequestListener<MediaResponse>() {
            @Override public void onSuccess(MediaResponse response) {
                handleResponse(response);
            }

            void handleResponse(MediaResponse response) {
                lastResponse = response;
                items.addAll(response.getMedia());

                notifyListeners(response, null);
            }

            @Override public void onFailure(PlugError errorInfo) {
                notifyListeners(null, errorInfo);
            }

            @Override public void onFinally(MediaResponse response, PlugError errorInfo) {
                finishLoad(response, errorInfo);
            }

            void finishLoad(MediaResponse response, PlugError errorInfo) {
                pendingRequest = null;
            }
        });
    }

    boolean contains(ArticleMedia media) {
        return items.contains(media);
    }

    public void removeListener(LoadListener listener) {
        listeners.remove(listener);
    }

    public boolean isVideos() {
        return type == Menu.Type.VIDEOS;
    }

    int indexOf(ArticleMedia media) {
        return items.indexOf(media);
    }

    public ArticleMedia getItem(int position) {
        // A prefetch starts when position is within the last nine items. With 20 loaded, position
        // 11 gives 20 < 21 and loads the next page, while position 10 gives 20 < 20 and does not.
        if (getCount() < position + PREFETCH_THRESHOLD) {
            loadNextPage();
        }

        return items.get(position);
    }

    private Request<MediaResponse> createRequest(MediaResponse.MediaMetadata metadata) {
        // Both ids are -1 for the first page.
        int lastArticleId = metadata != null ? metadata.lastArticleId : -1;
        int lastAttachId = metadata != null ? metadata.lastAttachId : -1;

        switch (type) {
            case VIDEOS:
                return DeleteRequest.videoRequest(PAGE_SIZE, lastArticleId, lastAttachId);
            case IMAGES:
                return DeleteRequest.imageRequest(PAGE_SIZE, lastArticleId, lastAttachId);
        }

        // Any menu type other than VIDEOS or IMAGES is rejected.
        throw new IllegalStateException("지원하지 않는 메뉴 타입입니다.");
    }

    public void addListener(LoadListener listener) {
        // Duplicates are skipped, so markResumed can add the same listener repeatedly.
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    /**
     * Called with a null response and an error when a refresh fails.
     */
    private void notifyListeners(MediaResponse response, PlugError errorInfo) {
        for (LoadListener listener : listeners) {
            listener.onLoaded(response, errorInfo);
        }
    }

    public interface LoadListener {

        void onLoaded(MediaResponse response, PlugError errorInfo);

    }
}
