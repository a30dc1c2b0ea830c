package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's listener of one attached data item: told of changes made
 * by the other holders of the item and of the item's state (attached).
 */
public interface DataHandler<T> {

    void onRemoteOperations(OnRemote<T> remote);

    void onStateChanged(OnState<T> state);
}
