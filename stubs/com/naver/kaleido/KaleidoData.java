package com.naver.kaleido;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the realtime-sync library: one client's handle on a shared data item.
 * Reading gives the item's current value. A write changes the item for everyone and tells the
 * handlers of the other handles attached to it (onRemoteOperations); the writer's own handler is
 * not told.
 */
abstract class KaleidoData<D extends KaleidoData<D>> {

    private final KaleidoClient client;
    private final Workspace.Item item;
    private final DataHandler<D> handler;
    private boolean attached;

    KaleidoData(KaleidoClient client, Workspace.Item item, DataHandler<D> handler) {
        this.client = client;
        this.item = item;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    private D self() {
        return (D) this;
    }

    /**
     * Joins the item and tells the handler it is attached (OK_ATTACH), before the handle is
     * returned to the caller.
     */
    D attachHandle() {
        if (!client.isConnected()) {
            throw new IllegalStateException("client is not connected");
        }
        synchronized (item) {
            item.holders.add(this);
        }
        attached = true;
        client.attached(this);
        if (handler != null) {
            handler.onStateChanged(new OnState<>(OnState.Code.OK_ATTACH, self()));
        }
        return self();
    }

    /**
     * Leaves the item; the handle can no longer be read or written. Detaching twice does nothing.
     */
    public void detach() {
        synchronized (item) {
            item.holders.remove(this);
        }
        attached = false;
        client.detached(this);
    }

    Object read() {
        if (!attached) {
            throw new IllegalStateException("not attached");
        }
        synchronized (item) {
            return item.value;
        }
    }

    /**
     * Sets the value and tells the other holders.
     */
    void write(Object value) {
        change(false, null, value);
    }

    /**
     * Sets the value only if it still is the expected one, then tells the other holders; false
     * when another write came first.
     */
    boolean compareAndWrite(Object expected, Object value) {
        return change(true, expected, value);
    }

    private boolean change(boolean compare, Object expected, Object value) {
        if (!attached) {
            throw new IllegalStateException("not attached");
        }
        if (!item.acl.canWrite(client.getAuthentication().getOwnerType())) {
            throw new SecurityException("no write permission");
        }
        List<KaleidoData<?>> others;
        synchronized (item) {
            if (compare && !(expected == null ? item.value == null : expected.equals(item.value))) {
                return false;
            }
            item.value = value;
            others = new ArrayList<>(item.holders);
        }
        others.remove(this);
        for (KaleidoData<?> other : others) {
            other.notifyRemote();
        }
        return true;
    }

    private void notifyRemote() {
        if (handler != null) {
            handler.onRemoteOperations(new OnRemote<>(self()));
        }
    }
}
