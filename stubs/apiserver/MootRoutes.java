package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The routes of the lounge flavour's lists and pages (under "/moot"): a board's posts, all the
 * lounge's posts, the search, the lounge's photos and videos, a board, the lounge itself, a
 * member's lounge profile and lists of posts, and the sign-out. A lounge shows the cafe's boards
 * and articles: a board's number is its menu id, a post's number its article id.
 */
class MootRoutes {
    private static final int PAGE_SIZE = 20;

    static void register(ApiServer server, final Store store) {
        server.route("GET", "/moot/lounges/(\\d+)", call -> {
            Store.Lounge lounge = lounge(store, call.pathInt(1));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("loungeNo", lounge.loungeNo);
            data.put("regionName", lounge.regionName);
            data.put("langCode", lounge.langCode);
            data.put("coverUrl", store.fileUrl(lounge.coverFileId));
            return Collections.singletonMap("data", data);
        });

        server.route("GET", "/moot/lounges/(\\d+)/boards/(\\d+)", call -> {
            lounge(store, call.pathInt(1));
            Store.Board board = board(store, call.pathInt(2));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("boardNo", board.menuId);
            data.put("boardName", board.menuName);
            return Collections.singletonMap("data", data);
        });

        // Newest first; a page continues after the post number of its cursor "postNo".
        server.route("GET", "/moot/lounges/(\\d+)/boards/(\\d+)/posts", call -> {
            lounge(store, call.pathInt(1));
            Store.Board board = board(store, call.pathInt(2));
            if (!store.canRead(call.member(), board)) {
                call.cafeMember();
            }
            return postPage(store, call, board.menuId);
        });

        // The posts of every board the member may read.
        server.route("GET", "/moot/lounges/(\\d+)/posts", call -> {
            lounge(store, call.pathInt(1));
            return postPage(store, call, 0);
        });

        // Posts whose title or text holds the query, case aside; the title's matches come in
        // <b></b>. Sort "recent" (newest first) or "accuracy" (most matches first); a page
        // continues at its cursor "offset".
        server.route("GET", "/moot/lounges/(\\d+)/search/posts", call -> {
            lounge(store, call.pathInt(1));
            String query = call.param("query");
            if (query == null || query.trim().isEmpty()) {
                throw new ApiError(400, 400, "Enter a word to search for.");
            }
            query = query.trim();
            final Map<Store.Article, Integer> matches = new LinkedHashMap<>();
            for (Store.Article article : newestFirst(store)) {
                if (!store.canRead(call.member(), store.board(article.menuId))) {
                    continue;
                }
                int count = count(article.subject, query);
                for (Store.Part part : article.parts) {
                    if ("text".equals(part.type)) {
                        count += count(part.text, query);
                    }
                }
                if (count > 0) {
                    matches.put(article, count);
                }
            }
            List<Store.Article> found = new ArrayList<>(matches.keySet());
            if ("accuracy".equals(call.param("sort"))) {
                // A stable sort, so equal matches stay newest first.
                found.sort((a, b) -> matches.get(b) - matches.get(a));
            }
            int offset = call.intParam("offset", 0);
            int end = Math.min(found.size(), offset + PAGE_SIZE);
            List<Map<String, Object>> data = new ArrayList<>();
            for (Store.Article article : found.subList(Math.min(offset, end), end)) {
                Map<String, Object> post = post(store, article);
                post.put("title", bold(article.subject, query));
                data.add(post);
            }
            return page(data, end < found.size() ? "offset" : null, String.valueOf(end));
        });

        // Newest post first, each post's photos or videos in order; a page continues after the
        // media number of its cursor "mediaNo".
        server.route("GET", "/moot/lounges/(\\d+)/(photos|videos)", call -> {
            lounge(store, call.pathInt(1));
            String type = "photos".equals(call.path(2)) ? "image" : "video";
            int after = call.intParam("mediaNo", -1);
            List<Map<String, Object>> media = new ArrayList<>();
            boolean more = false;
            boolean afterCursor = after == -1;
            for (Store.Article article : newestFirst(store)) {
                if (!store.canRead(call.member(), store.board(article.menuId))) {
                    continue;
                }
                for (Store.Part part : article.parts) {
                    if (!type.equals(part.type)) {
                        continue;
                    }
                    if (!afterCursor) {
                        afterCursor = part.attachId == after;
                        continue;
                    }
                    if (media.size() == PAGE_SIZE) {
                        more = true;
                        break;
                    }
                    Map<String, Object> content = new LinkedHashMap<>();
                    content.put("imageUrl", store.fileUrl(part.fileId));
                    Map<String, Object> postMedia = new LinkedHashMap<>();
                    postMedia.put("postNo", article.articleId);
                    postMedia.put("content", content);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("mediaNo", part.attachId);
                    if ("image".equals(type)) {
                        item.put("postImage", postMedia);
                    } else {
                        content.put("videoId", part.videoId);
                        item.put("postVideo", postMedia);
                    }
                    media.add(item);
                }
                if (more) {
                    break;
                }
            }
            String last = media.isEmpty() ? null : String.valueOf(media.get(media.size() - 1).get("mediaNo"));
            return page(media, more ? "mediaNo" : null, last);
        });

        server.route("GET", "/moot/users/(\\d+)", call -> {
            Store.Member member = memberByUserNo(store, call.pathInt(1));
            int posts = 0;
            int likes = 0;
            for (Store.Article article : store.articles.values()) {
                if (article.writerId.equals(member.memberId)) {
                    posts++;
                }
                if (article.likers.contains(member.memberId)) {
                    likes++;
                }
            }
            int comments = 0;
            for (Store.Comment comment : store.comments.values()) {
                if (!comment.deleted && comment.writerId.equals(member.memberId)) {
                    comments++;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("userNo", member.userNo);
            data.put("currentUserName", member.nickname);
            data.put("currentImageUrl", store.fileUrl(member.profileFileId));
            data.put("displayLevel", true);
            data.put("level", member.level);
            data.put("userTitle", member.levelName);
            data.put("postCount", posts);
            data.put("commentPostCount", comments);
            data.put("likePostCount", likes);
            return Collections.singletonMap("data", data);
        });

        // Newest first, those the viewer may read: "write" the member's posts, "comment" the posts
        // they commented on, "like" those they liked (only they may see it).
        server.route("GET", "/moot/users/(\\d+)/posts", call -> {
            Store.Member member = memberByUserNo(store, call.pathInt(1));
            String type = call.param("type");
            if ("like".equals(type) && (call.member() == null || !call.member().memberId.equals(member.memberId))) {
                throw ApiError.forbidden("Only the member may see their likes.");
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (Store.Article article : newestFirst(store)) {
                if (store.canRead(call.member(), store.board(article.menuId)) && ProfileRoutes.isListed(store, article, member, type)) {
                    data.add(post(store, article));
                }
            }
            return page(data, null, null);
        });

        // Ends every session of the signed-in member; a visitor has none to end.
        server.route("POST", "/moot/logout", call -> {
            Store.Member member = call.member();
            if (member != null) {
                store.tokens.values().removeIf(member.memberId::equals);
            }
            return Collections.emptyMap();
        });
    }

    /** A post as the lounge API gives it, its contents in order. */
    static Map<String, Object> post(Store store, Store.Article article) {
        List<Map<String, Object>> contents = new ArrayList<>();
        for (Store.Part part : article.parts) {
            Map<String, Object> payload = new LinkedHashMap<>();
            Map<String, Object> content = new LinkedHashMap<>();
            if ("text".equals(part.type)) {
                content.put("type", "TEXT");
                payload.put("text", part.text);
            } else {
                content.put("contentNo", part.attachId);
                content.put("type", "image".equals(part.type) ? "PHOTO" : "VIDEO");
                payload.put("imageUrl", store.fileUrl(part.fileId));
            }
            content.put("content", payload);
            contents.add(content);
        }
        int comments = 0;
        for (Store.Comment comment : store.comments.values()) {
            if (comment.articleId == article.articleId && !comment.deleted) {
                comments++;
            }
        }
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("boardNo", article.menuId);
        post.put("boardName", store.board(article.menuId).menuName);
        post.put("postNo", article.articleId);
        post.put("title", article.subject);
        post.put("createdAt", Store.time(article.writeTime));
        post.put("readCount", article.readCount);
        post.put("shareUrl", store.cafeUrl + "/" + article.articleId);
        post.put("commentCount", comments);
        post.put("author", author(store, store.members.get(article.writerId)));
        post.put("contents", contents);
        return post;
    }

    /** A member as shown beside a post or a comment. */
    static Map<String, Object> author(Store store, Store.Member member) {
        Map<String, Object> author = new LinkedHashMap<>();
        author.put("userNo", member.userNo);
        author.put("userName", member.nickname);
        author.put("profileImageUrl", store.fileUrl(member.profileFileId));
        author.put("level", member.level);
        author.put("displayLevel", true);
        author.put("userTitle", member.levelName);
        return author;
    }

    /** A page of posts of one board (0: of every board), newest first. */
    private static Map<String, Object> postPage(Store store, Call call, int boardNo) {
        int before = call.intParam("postNo", Integer.MAX_VALUE);
        List<Map<String, Object>> data = new ArrayList<>();
        boolean more = false;
        for (Store.Article article : newestFirst(store)) {
            boolean listed = boardNo == 0 ? store.canRead(call.member(), store.board(article.menuId))
                    : article.menuId == boardNo;
            if (!listed || article.articleId >= before) {
                continue;
            }
            if (data.size() == PAGE_SIZE) {
                more = true;
                break;
            }
            data.add(post(store, article));
        }
        String last = data.isEmpty() ? null : String.valueOf(data.get(data.size() - 1).get("postNo"));
        return page(data, more ? "postNo" : null, last);
    }

    /** A list answer: its items and, when a page follows, the cursor that asks for it. */
    private static Map<String, Object> page(List<Map<String, Object>> data, String cursor, String value) {
        Map<String, Object> paging = new LinkedHashMap<>();
        if (cursor != null) {
            paging.put("next", Collections.singletonMap(cursor, value));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        answer.put("paging", paging);
        return answer;
    }

    /** Article numbers grow as articles are written, so the highest is the newest. */
    private static List<Store.Article> newestFirst(Store store) {
        List<Store.Article> articles = new ArrayList<>(store.articles.values());
        Collections.reverse(articles);
        return articles;
    }

    private static int count(String text, String query) {
        if (text == null) {
            return 0;
        }
        Matcher matcher = pattern(query).matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    private static String bold(String text, String query) {
        return pattern(query).matcher(text).replaceAll("<b>$0</b>");
    }

    private static Pattern pattern(String query) {
        return Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    private static Store.Lounge lounge(Store store, long loungeNo) throws ApiError {
        for (Store.Lounge lounge : store.lounges) {
            if (lounge.loungeNo == loungeNo) {
                return lounge;
            }
        }
        throw ApiError.notFound("lounge");
    }

    private static Store.Board board(Store store, int boardNo) throws ApiError {
        Store.Board board = store.board(boardNo);
        if (board == null) {
            throw ApiError.notFound("board");
        }
        return board;
    }

    private static Store.Member memberByUserNo(Store store, int userNo) throws ApiError {
        for (Store.Member member : store.members.values()) {
            if (member.userNo == userNo) {
                return member;
            }
        }
        throw ApiError.notFound("member");
    }
}
