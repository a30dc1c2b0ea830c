package com.naver.kaleido;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the realtime-sync library: the in-memory "server". A workspace (one per
 * environment and workspace key) holds the named data items that every client of the process
 * joined to it shares.
 */
final class Workspace {

    private static final Map<String, Workspace> workspaces = new HashMap<>();

    private final Map<String, Item> items = new HashMap<>();

    /**
     * One named data item: its value (an Integer for a counter, JSON text or null for a variable),
     * its access list, and the handles attached to it.
     */
    static final class Item {
        final KaleidoAcl acl;
        Object value;
        final List<KaleidoData<?>> holders = new ArrayList<>();

        Item(KaleidoAcl acl, Object value) {
            this.acl = acl;
            this.value = value;
        }
    }

    static synchronized Workspace get(String workspaceKey) {
        String key = KaleidoConfig.getEnvironment() + "/" + workspaceKey;
        Workspace workspace = workspaces.get(key);
        if (workspace == null) {
            workspace = new Workspace();
            workspaces.put(key, workspace);
        }
        return workspace;
    }

    /**
     * Attaching never creates: an item nobody created cannot be attached.
     */
    synchronized Item find(String name) {
        Item item = items.get(name);
        if (item == null) {
            throw new IllegalStateException("no data named " + name);
        }
        return item;
    }

    /**
     * A new item takes the access list of the options and the given first value; an existing one
     * keeps its own.
     */
    synchronized Item findOrCreate(String name, DataTypeOptions options, Object initialValue) {
        Item item = items.get(name);
        if (item == null) {
            item = new Item(options.acl, initialValue);
            items.put(name, item);
        }
        return item;
    }
}
