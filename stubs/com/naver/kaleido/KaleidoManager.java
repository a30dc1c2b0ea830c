package com.naver.kaleido;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the realtime-sync library's entry point: it keeps the loaded clients, one per
 * workspace and session key, until they are unloaded.
 */
public class KaleidoManager {

    private static final Map<String, KaleidoClient> clients = new HashMap<>();

    private static AndroidContext context;

    /**
     * Keeps the application; the in-memory store itself needs nothing from it.
     */
    public static synchronized void init(AndroidContext androidContext) {
        context = androidContext;
    }

    /**
     * Gives the loaded client of the workspace and key, or loads a new one signed in with the
     * authentication.
     */
    public static synchronized KaleidoClient getClient(Authentication authentication,
            String workspaceKey, String key) {
        String id = workspaceKey + "/" + key;
        KaleidoClient client = clients.get(id);
        if (client == null) {
            client = new KaleidoClient(authentication, workspaceKey);
            clients.put(id, client);
        }
        return client;
    }

    /**
     * Detaches the client's data and forgets the client.
     */
    public static void unloadClient(KaleidoClient client) {
        synchronized (KaleidoManager.class) {
            clients.values().remove(client);
        }
        client.unload();
    }
}
