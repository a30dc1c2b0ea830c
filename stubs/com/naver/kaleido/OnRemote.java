package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's notice that another holder changed a data item. The data
 * is the receiver's own attached item, which already holds the new value.
 */
public class OnRemote<T> {
    private final T data;

    OnRemote(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
