package com.naver.plug.moot.model;

import java.util.Map;

/**
 * Where a list page sits: the query parameters that ask for the page before it and the page after
 * it. A missing map means there is no such page.
 */
public class Paging {
    /** The paging of a list before its first page arrived: no page before or after it. */
    public static final Paging FIRST_PAGE = new Paging();

    /**
     * Both are filled from JSON and have no setters. FIRST_PAGE leaves both null.
     */
    private Map<String, String> previous;
    private Map<String, String> next;

    public boolean hasPreviousPage() {
        // An empty map counts as no page, the same as null.
        return previous != null && !previous.isEmpty();
    }

    public boolean hasNextPage() {
        return next != null && !next.isEmpty();
    }

    /** The parameters of the page before this one (older comments), or null. */
    public Map<String, String> getPreviousPageParams() {
        // May return an empty map even when hasPreviousPage is false.
        return previous;
    }

    /** The parameters of the page after this one (e.g. {"mediaNo": the last item's number}), or null. */
    public Map<String, String> getNextPageParams() {
        return next;
    }
}
