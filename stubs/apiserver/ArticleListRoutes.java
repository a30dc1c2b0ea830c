package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The routes of the article lists: a menu's articles a page at a time, with the notices pinned
 * above the first page, and the search of articles.
 */
class ArticleListRoutes {
    /** The menu of every board's articles. */
    private static final int ALL_MENU_ID = 0;
    /** The menu of the popular articles. */
    private static final int POPULAR_MENU_ID = -4;
    /** How many notices are pinned above a list. */
    private static final int PINNED_NOTICES = 3;
    private static final String NOTICE = "NOTICE";

    static void register(ApiServer server, final Store store) {
        // Newest first; menu 0 holds every board but the notice boards (their articles are pinned
        // above it), menu -4 the popular articles. A board the member may not read is answered
        // with the board and the error inside.
        server.route("GET", "/menus/(-?\\d+)/articles", call -> {
            int menuId = call.pathInt(1);
            List<Store.Article> articles = new ArrayList<>();
            List<Store.Article> notices = new ArrayList<>();
            Map<String, Object> menu;
            if (menuId == POPULAR_MENU_ID) {
                menu = menu(POPULAR_MENU_ID, "Popular Articles");
                articles = readable(store, call.member(), null);
                // The most liked first, then the most read.
                Collections.sort(articles, (a, b) -> a.likers.size() != b.likers.size()
                        ? b.likers.size() - a.likers.size() : b.readCount - a.readCount);
            } else if (menuId == ALL_MENU_ID) {
                menu = menu(ALL_MENU_ID, "All Articles");
                for (Store.Article article : readable(store, call.member(), null)) {
                    (NOTICE.equals(store.board(article.menuId).kind) ? notices : articles).add(article);
                }
            } else {
                Store.Board board = store.board(menuId);
                if (board == null) {
                    throw ApiError.notFound("menu");
                }
                menu = menu(board.menuId, board.menuName);
                if (!store.canRead(call.member(), board)) {
                    return page(store, menu, Collections.<Store.Article>emptyList(), notices, 1, 1,
                            notReadable(call.member()));
                }
                for (Store.Article article : readable(store, call.member(), null)) {
                    if (article.menuId == board.menuId) {
                        articles.add(article);
                    } else if (!NOTICE.equals(board.kind) && NOTICE.equals(store.board(article.menuId).kind)) {
                        notices.add(article);
                    }
                }
            }
            return page(store, menu, articles, notices, call.intParam("page", 1), call.intParam("count", 20), null);
        });

        // The articles whose subject or text holds the query, in any letter case, in one board
        // (menuId above 0) or in every board the member may read. "ACC" puts the most matches
        // first, "NEWEST" (the default) the newest; the subjects mark the matches with <b>.
        server.route("GET", "/articles/search", call -> {
            String query = call.param("query");
            if (query == null || query.trim().isEmpty()) {
                throw new ApiError(400, 400, "Enter a keyword to search.");
            }
            final Pattern pattern = Pattern.compile(Pattern.quote(query.trim()), Pattern.CASE_INSENSITIVE);
            int menuId = call.intParam("menuId", ALL_MENU_ID);
            Map<String, Object> menu = menu(ALL_MENU_ID, "All Articles");
            Store.Board board = null;
            if (menuId > 0) {
                board = store.board(menuId);
                if (board == null) {
                    throw ApiError.notFound("menu");
                }
                menu = menu(board.menuId, board.menuName);
                if (!store.canRead(call.member(), board)) {
                    return page(store, menu, Collections.<Store.Article>emptyList(),
                            Collections.<Store.Article>emptyList(), 1, 1, notReadable(call.member()));
                }
            }
            final Map<Integer, Integer> matches = new LinkedHashMap<>();
            List<Store.Article> found = new ArrayList<>();
            for (Store.Article article : readable(store, call.member(), board)) {
                int count = count(pattern, article.subject);
                for (Store.Part part : article.parts) {
                    count += part.text == null ? 0 : count(pattern, part.text);
                }
                if (count > 0) {
                    matches.put(article.articleId, count);
                    found.add(article);
                }
            }
            if ("ACC".equals(call.param("sortBy"))) {
                // A stable sort, so equal matches stay newest first.
                Collections.sort(found, Comparator.comparing((Store.Article a) -> -matches.get(a.articleId)));
            }
            Map<String, Object> answer = page(store, menu, found, Collections.<Store.Article>emptyList(),
                    call.intParam("page", 1), call.intParam("count", 20), null);
            for (Object row : (List<?>) answer.get("articles")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> article = (Map<String, Object>) row;
                article.put("subject", pattern.matcher((String) article.get("subject")).replaceAll("<b>$0</b>"));
            }
            return answer;
        });
    }

    /** The articles the member may read, newest first; of one board, or of all for null. */
    private static List<Store.Article> readable(Store store, Store.Member member, Store.Board board) {
        List<Store.Article> list = new ArrayList<>();
        for (Store.Article article : store.articles.values()) {
            Store.Board of = store.board(article.menuId);
            if ((board == null || of == board) && store.canRead(member, of)) {
                list.add(article);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.writeTime, a.writeTime));
        return list;
    }

    private static int count(Pattern pattern, String text) {
        int count = 0;
        for (Matcher matcher = pattern.matcher(text); matcher.find(); ) {
            count++;
        }
        return count;
    }

    private static Map<String, Object> menu(int menuId, String menuName) {
        Map<String, Object> menu = new LinkedHashMap<>();
        menu.put("menuId", menuId);
        menu.put("menuName", menuName);
        menu.put("type", "BOARD");
        return menu;
    }

    /** The error told to a visitor (sign in) or to someone who has not joined (join). */
    private static Map<String, Object> notReadable(Store.Member member) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errorCode", member == null ? ApiError.LOGIN_REQUIRED : ApiError.NEED_JOIN);
        error.put("errorMessage", member == null ? "Sign in first." : "Join the cafe first.");
        return error;
    }

    /**
     * Page p of the articles, count to a page; the first page carries the newest pinned notices.
     */
    private static Map<String, Object> page(Store store, Map<String, Object> menu, List<Store.Article> articles,
            List<Store.Article> notices, int page, int count, Map<String, Object> error) {
        int from = Math.min(articles.size(), Math.max(0, (page - 1) * count));
        int to = Math.min(articles.size(), from + count);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Article article : articles.subList(from, to)) {
            rows.add(new LinkedHashMap<>(ArticleRoutes.row(store, article)));
        }
        List<Map<String, Object>> pinned = new ArrayList<>();
        if (page == 1) {
            for (Store.Article notice : notices.subList(0, Math.min(PINNED_NOTICES, notices.size()))) {
                pinned.add(ArticleRoutes.row(store, notice));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("menu", menu);
        answer.put("articles", rows);
        answer.put("notices", pinned);
        if (error != null) {
            answer.put("error", error);
        }
        return answer;
    }
}
