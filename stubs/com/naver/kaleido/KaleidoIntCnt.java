package com.naver.kaleido;

/**
 * Stand-in for the realtime-sync library's shared integer counter: a counter item of a workspace,
 * starting at 0, that every attached client reads and changes.
 */
public class KaleidoIntCnt extends KaleidoData<KaleidoIntCnt> {

    private KaleidoIntCnt(KaleidoClient client, Workspace.Item item,
            DataHandler<KaleidoIntCnt> handler) {
        super(client, item, handler);
    }

    /**
     * Attaches to a counter that already exists; throws if none does.
     */
    public static KaleidoIntCnt attach(KaleidoClient client, String name, DataTypeOptions options,
            DataHandler<KaleidoIntCnt> handler) {
        return new KaleidoIntCnt(client, client.workspace().find(name), handler).attachHandle();
    }

    public static KaleidoIntCnt attachOrCreate(KaleidoClient client, String name,
            DataTypeOptions options, DataHandler<KaleidoIntCnt> handler) {
        Workspace.Item item = client.workspace().findOrCreate(name, options, 0);
        return new KaleidoIntCnt(client, item, handler).attachHandle();
    }

    public int get() {
        return (Integer) read();
    }

    /**
     * Adds the amount (negative to subtract) and returns the new count.
     */
    public int inc(int amount) {
        while (true) {
            int count = get();
            if (compareAndWrite(count, count + amount)) {
                return count + amount;
            }
        }
    }

    public int dec() {
        return inc(-1);
    }
}
