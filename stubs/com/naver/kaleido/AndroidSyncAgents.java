package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's factory of sync agents, the part that keeps a client's
 * data in step with the sync server. Here there is no server: every change is shared in memory at
 * once, so an agent carries nothing and both forms give the same realtime agent.
 */
public class AndroidSyncAgents {

    private AndroidSyncAgents() {
    }

    public static AndroidSyncAgents createRealtime() {
        return new AndroidSyncAgents();
    }

    /**
     * The SDK passes true; what the flag tunes in the real agent is not known from the SDK, and the
     * in-memory agent has nothing to tune.
     */
    public static AndroidSyncAgents createRealtime(boolean flag) {
        return createRealtime();
    }
}
