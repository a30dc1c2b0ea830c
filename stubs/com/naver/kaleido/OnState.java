package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's notice of a data item's state. The in-memory store sends
 * OK_ATTACH when an item is attached; its data is never corrupted by a sync, so it never sends
 * ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION, which the SDK's handlers still answer.
 */
public class OnState<T> {

    public enum Code {
        OK_ATTACH,
        ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION
    }

    private final Code code;
    private final T data;

    OnState(Code code, T data) {
        this.code = code;
        this.data = data;
    }

    public Code getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
