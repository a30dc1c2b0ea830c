/*
 * Holds the media items for one menu type and fetches them through MootRequests. reload clears the
 * list and asks for the first page. Its response listener replaces the items and stores
 * lastResponse, and its error listener reports the error. getItem requests the next page when the
 * caller reaches the last item, and the page listener appends it. Every result and error goes out
 * through notifyListeners to each registered MediaLoadListener.
 */
package com.naver.plug.moot.ui.media;

import android.content.Context;

import com.naver.glink.android.sdk.AppSdk;
import com.naver.plug.cafe.api.response.MediaResponse;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;

import java.util.ArrayList;
import java.util.List;

public class MediaListLoader {

    private final Context context;
    private Request<MediaResponse> pendingRequest;

    /**
     * Chooses the endpoint: apiPath gives "/photos" for IMAGES and "/videos" for every other type.
     */
    final Menu.Type type;
    /**
     * Package-visible so the response listeners can change it. The refresh listener replaces the
     * whole list, and the page listener appends to it.
     */
    List<MootResponses.MootMediaResponse.Data> items;

    /**
     * The latest page received. getItem reads its paging to decide on and build the next-page
     * request, and the page listener compares against it to skip repeats.
     */
    MootResponses.MootMediaResponse lastResponse;

    private List<MediaLoadListener> listeners;

    /*******************************
     * get/sets                                                   *
     *******************************/

    MediaListLoader(Context context, Menu.Type type) {
        this.context = context;
        this.type = type;

        this.items = new ArrayList<MootResponses.MootMediaResponse.Data>();
        this.listeners = new ArrayList<MediaLoadListener>();
    }

    private String apiPath() {
        return this.isImages() ? "/photos" : "/videos";
    }

    public boolean isVideos() {
        return this.type == Menu.Type.VIDEOS;
    }

    public boolean isImages() {
        return this.type == Menu.Type.IMAGES;
    }

    public int size() {
        return this.items.size();
    }

    boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * Clearing right away makes isEmpty true until the first page arrives, so an adapter reading
     * size sees zero rows meanwhile.
     */
    void reload() {

        if (this.pendingRequest != null) {
            this.pendingRequest.cancel();
            this.pendingRequest = null;
        }

        this.items.clear();

        // Success and failure are routed to separate listeners bound to this loader. A refresh
        // error reaches listeners as (null, error), and a success as (response, null).
        MootRequests.getMedia(AppSdk.getChannelConfig().getApiClient(), apiPath(), MediaRefreshResponseListener.create(this), MediaRefreshErrorListener.create(this));
    }

    int indexOf(MootResponses.MootMediaResponse.Data item) {
        return this.items.indexOf(item);
    }

    boolean containsItem(MootResponses.MootMediaResponse.Data item) {
        return this.items.contains(item);
    }

    /********************************
     * Listeners                         *
     ********************************/

    public void removeListener(MediaLoadListener listener){
        this.listeners.remove(listener);
    }

    public void addListener(MediaLoadListener listener){
        // Adding the same listener twice keeps one entry, so repeated markResumed calls do not
        // double the callbacks.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    final void notifyListeners(MootResponses.MootMediaResponse response, PlugError error) {
        for (MediaLoadListener listener: this.listeners) {
            listener.onResult(response, error);
        }
    }

    public static interface MediaLoadListener {
        void onResult(MootResponses.MootMediaResponse response, PlugError error);
    }

    /*******************************
     * get/sets                                                   *
     *******************************/

    public MootResponses.MootMediaResponse.Data getItem(int position) {
        // -1 is what indexOf returns for an item not in the list. Mapping it to null lets callers
        // pass an indexOf result straight in.
        if (position == -1) {
            return null;
        }

        // Fires for the last item and past it. For example, with size 20, position 19 requests a
        // page (20 <= 20) and position 18 does not. Repeated calls at the last position can send
        // the same paging again, and the page listener skips a page whose next "mediaNo" matches
        // the stored one.
        if (this.size() <= position + 1 &&
                this.lastResponse.paging.hasNextPage()) {
            MootRequests.getMoreMedia(AppSdk.getChannelConfig().getApiClient(), apiPath(), this.lastResponse.paging, MediaPageResponseListener.create(this), MediaErrorIgnoringListener.getInstance());
        }

        return items.get(position);
    }

}
