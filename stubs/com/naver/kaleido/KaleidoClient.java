package com.naver.kaleido;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the realtime-sync library's client: one signed-in (or anonymous) session, loaded
 * under a session key, on one workspace. Data can be attached once it is connected. Every change
 * goes to the shared in-memory workspace at once, so the futures of connect and sync are complete
 * when they are returned.
 */
public class KaleidoClient {

    private final Authentication authentication;
    private final String workspaceKey;
    private final List<KaleidoData<?>> attachedData = new ArrayList<>();
    private volatile boolean connected;

    KaleidoClient(Authentication authentication, String workspaceKey) {
        this.authentication = authentication;
        this.workspaceKey = workspaceKey;
    }

    public Future<Void> connect(AndroidSyncAgents syncAgents) {
        return runNow(new Runnable() {
            @Override
            public void run() {
                connected = true;
            }
        });
    }

    /**
     * Nothing is waiting to be pushed or pulled: the workspace already holds every change.
     */
    public Future<Void> sync() {
        return runNow(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    boolean isConnected() {
        return connected;
    }

    Workspace workspace() {
        return Workspace.get(workspaceKey);
    }

    synchronized void attached(KaleidoData<?> data) {
        attachedData.add(data);
    }

    synchronized void detached(KaleidoData<?> data) {
        attachedData.remove(data);
    }

    /**
     * Detaches everything the client attached and leaves it unconnected.
     */
    void unload() {
        List<KaleidoData<?>> data;
        synchronized (this) {
            data = new ArrayList<>(attachedData);
        }
        for (KaleidoData<?> each : data) {
            each.detach();
        }
        connected = false;
    }

    private static Future<Void> runNow(Runnable work) {
        FutureTask<Void> task = new FutureTask<>(work, null);
        task.run();
        return task;
    }
}
