package com.naver.kaleido;

import com.google.gson.Gson;

/**
 * Stand-in for the realtime-sync library's shared variable: a value item of a workspace, null until
 * first set, that every attached client reads and replaces. The value is kept as JSON, so each
 * reader gets its own copy of the object.
 */
public class KaleidoVariable<T> extends KaleidoData<KaleidoVariable<T>> {

    private static final Gson gson = new Gson();

    private final Class<T> type;

    private KaleidoVariable(KaleidoClient client, Workspace.Item item, Class<T> type,
            DataHandler<KaleidoVariable<T>> handler) {
        super(client, item, handler);
        this.type = type;
    }

    /**
     * Attaches to a variable that already exists; throws if none does.
     */
    public static <T> KaleidoVariable<T> attach(KaleidoClient client, String name,
            DataTypeOptions options, Class<T> type, DataHandler<KaleidoVariable<T>> handler) {
        Workspace.Item item = client.workspace().find(name);
        return new KaleidoVariable<>(client, item, type, handler).attachHandle();
    }

    public static <T> KaleidoVariable<T> attachOrCreate(KaleidoClient client, String name,
            DataTypeOptions options, Class<T> type, DataHandler<KaleidoVariable<T>> handler) {
        Workspace.Item item = client.workspace().findOrCreate(name, options, null);
        return new KaleidoVariable<>(client, item, type, handler).attachHandle();
    }

    public T get() {
        String json = (String) read();
        return json == null ? null : gson.fromJson(json, type);
    }

    public void set(T value) {
        write(value == null ? null : gson.toJson(value));
    }
}
