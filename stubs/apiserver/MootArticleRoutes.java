package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The routes of the lounge flavour's post screen and write screen (under "/moot"): a post, its
 * read count, likes, reports, deletion and translation, its polls, its comments and replies with
 * their writing, editing, deletion, reports and translation, a board's permissions, and writing or
 * editing a post. As in MootRoutes, a lounge shows the cafe's boards and articles: a board's number
 * is its menu id, a post's number its article id, and a post's comments are the article's. A
 * comment answers the post (depth 1) or belongs to the thread of one such comment (depth 2). There
 * is no translator here: a translation is the text as it was written.
 */
class MootArticleRoutes {
    private static final int COMMENT_PAGE_SIZE = 20;
    /** The replies listed under each comment of the post's comment pages. */
    private static final int LISTED_REPLIES = 3;
    private static final String POST = "/moot/lounges/(\\d+)/boards/(\\d+)/posts/(\\d+)";

    /** A poll of a post. A member picks choices first and then casts them; only cast picks count. */
    static class Poll {
        long pollNo;
        int articleId;
        String title;
        final List<Subject> subjects = new ArrayList<>();
        /** Member id to the subject numbers picked. */
        final Map<String, Set<Long>> picks = new HashMap<>();
        /** The members who cast their picks. */
        final Set<String> voters = new HashSet<>();
    }

    static class Subject {
        long subjectNo;
        String text;
    }

    /** Adds a poll with the choices to the article, after its other blocks. */
    static void addPoll(Store store, int articleId, String title, String... subjects) {
        Poll poll = new Poll();
        poll.pollNo = store.nextId();
        poll.articleId = articleId;
        poll.title = title;
        for (String text : subjects) {
            Subject subject = new Subject();
            subject.subjectNo = store.nextId();
            subject.text = text;
            poll.subjects.add(subject);
        }
        store.polls.put(poll.pollNo, poll);
    }

    static void register(ApiServer server, final Store store) {
        // A post by its number alone, when its board is not known yet.
        server.route("GET", "/moot/posts/(\\d+)", call -> {
            Store.Article article = store.article(call.pathInt(1));
            readable(store, call, article);
            return data(post(store, article, call.member()));
        });

        server.route("GET", POST, call -> data(post(store, readablePost(store, call), call.member())));

        server.route("POST", POST + "/read", call -> {
            readablePost(store, call).readCount++;
            return Collections.emptyMap();
        });

        server.route("POST", POST + "/like", call -> {
            Store.Member member = call.signedInMember();
            readablePost(store, call).likers.add(member.memberId);
            return Collections.emptyMap();
        });

        server.route("DELETE", POST + "/like", call -> {
            Store.Member member = call.signedInMember();
            readablePost(store, call).likers.remove(member.memberId);
            return Collections.emptyMap();
        });

        server.route("POST", POST + "/report", call -> {
            Store.Member member = call.signedInMember();
            readablePost(store, call).reporters.add(member.memberId);
            return Collections.emptyMap();
        });

        server.route("DELETE", POST, call -> {
            Store.Member member = call.signedInMember();
            Store.Article article = readablePost(store, call);
            if (!article.writerId.equals(member.memberId) && member.level != Store.MANAGER_LEVEL) {
                throw ApiError.forbidden("Only the writer may delete this post.");
            }
            store.articles.remove(article.articleId);
            store.comments.values().removeIf(comment -> comment.articleId == article.articleId);
            store.polls.values().removeIf(poll -> poll.articleId == article.articleId);
            return Collections.emptyMap();
        });

        server.route("GET", POST + "/translation", call -> data(post(store, readablePost(store, call), call.member())));

        server.route("POST", "/moot/lounges/(\\d+)/translation", call -> {
            lounge(store, call.pathInt(1));
            return data(Collections.singletonMap("translatedText", call.param("text")));
        });

        // Picks the choice, or drops the pick again; only before the picks are cast.
        server.route("POST", POST + "/polls/(\\d+)/subjects/(\\d+)", call -> {
            Poll poll = pickablePoll(store, call);
            long subjectNo = subject(poll, call).subjectNo;
            poll.picks.computeIfAbsent(call.signedInMember().memberId, id -> new HashSet<>()).add(subjectNo);
            return Collections.emptyMap();
        });

        server.route("DELETE", POST + "/polls/(\\d+)/subjects/(\\d+)", call -> {
            Poll poll = pickablePoll(store, call);
            Set<Long> picks = poll.picks.get(call.signedInMember().memberId);
            if (picks != null) {
                picks.remove(subject(poll, call).subjectNo);
            }
            return Collections.emptyMap();
        });

        // Casts the member's picks; the post then shows the poll's votes.
        server.route("POST", POST + "/polls/(\\d+)/result", call -> {
            Poll poll = pickablePoll(store, call);
            Set<Long> picks = poll.picks.get(call.signedInMember().memberId);
            if (picks == null || picks.isEmpty()) {
                throw new ApiError(400, 400, "Pick a choice first.");
            }
            poll.voters.add(call.member().memberId);
            return Collections.emptyMap();
        });

        // The newest page of the post's comments, or with "before" the page of those older than
        // that comment; oldest first, each comment followed by its first replies.
        server.route("GET", POST + "/comments", call -> {
            Store.Article article = readablePost(store, call);
            int before = call.intParam("before", Integer.MAX_VALUE);
            List<Store.Comment> older = new ArrayList<>();
            for (Store.Comment comment : store.children(article.articleId, 0)) {
                if (comment.commentNo < before) {
                    older.add(comment);
                }
            }
            List<Store.Comment> page = older.subList(Math.max(0, older.size() - COMMENT_PAGE_SIZE), older.size());
            List<Map<String, Object>> data = new ArrayList<>();
            for (Store.Comment comment : page) {
                data.add(comment(store, comment, call));
                List<Store.Comment> replies = store.children(article.articleId, comment.commentNo);
                for (Store.Comment reply : replies.subList(0, Math.min(LISTED_REPLIES, replies.size()))) {
                    data.add(comment(store, reply, call));
                }
            }
            Map<String, Object> paging = new LinkedHashMap<>();
            if (page.size() < older.size()) {
                paging.put("previous", Collections.singletonMap("before", String.valueOf(page.get(0).commentNo)));
            }
            return list(data, paging);
        });

        // The thread of the comment: the comment it belongs to, then all the replies to it.
        server.route("GET", POST + "/comments/(\\d+)/replies", call -> {
            Store.Article article = readablePost(store, call);
            Store.Comment comment = comment(store, article, call.pathInt(4));
            Store.Comment root = comment.parentCommentNo == 0 ? comment : comment(store, article, comment.parentCommentNo);
            List<Map<String, Object>> data = new ArrayList<>();
            data.add(comment(store, root, call));
            for (Store.Comment reply : store.children(article.articleId, root.commentNo)) {
                data.add(comment(store, reply, call));
            }
            return list(data, new LinkedHashMap<String, Object>());
        });

        // A comment on the post, or with "mentionCommentNo" a reply in the thread of that comment.
        server.route("POST", POST + "/comments", call -> {
            Store.Member member = call.signedInMember();
            Store.Article article = readablePost(store, call);
            Store.Comment comment = new Store.Comment();
            comment.articleId = article.articleId;
            comment.content = text(call);
            String mention = call.param("mentionCommentNo");
            if (mention != null) {
                Store.Comment mentioned = comment(store, article, Integer.parseInt(mention));
                if (mentioned.deleted) {
                    throw ApiError.notFound("comment");
                }
                comment.parentCommentNo = mentioned.parentCommentNo == 0 ? mentioned.commentNo : mentioned.parentCommentNo;
                comment.targetUserIdNo = mentioned.writerId;
            }
            comment.commentNo = store.nextId();
            comment.writerId = member.memberId;
            comment.writeTime = System.currentTimeMillis();
            store.comments.put(comment.commentNo, comment);
            return data(Collections.singletonMap("commentNo", comment.commentNo));
        });

        server.route("PUT", POST + "/comments/(\\d+)", call -> {
            Store.Member member = call.signedInMember();
            Store.Comment comment = comment(store, readablePost(store, call), call.pathInt(4));
            if (comment.deleted || !comment.writerId.equals(member.memberId)) {
                throw ApiError.forbidden("Only the writer may edit this comment.");
            }
            comment.content = text(call);
            return data(Collections.singletonMap("commentNo", comment.commentNo));
        });

        // A comment with replies stays as deleted; any other is gone, and so is a deleted comment
        // whose last reply goes.
        server.route("DELETE", POST + "/comments/(\\d+)", call -> {
            Store.Member member = call.signedInMember();
            Store.Article article = readablePost(store, call);
            Store.Comment comment = comment(store, article, call.pathInt(4));
            if (!comment.writerId.equals(member.memberId) && member.level != Store.MANAGER_LEVEL) {
                throw ApiError.forbidden("Only the writer may delete this comment.");
            }
            comment.deleted = true;
            comment.content = null;
            if (store.children(article.articleId, comment.commentNo).isEmpty()) {
                store.comments.remove(comment.commentNo);
            }
            Store.Comment parent = store.comments.get(comment.parentCommentNo);
            if (parent != null && parent.deleted && store.children(article.articleId, parent.commentNo).isEmpty()) {
                store.comments.remove(parent.commentNo);
            }
            return Collections.emptyMap();
        });

        server.route("POST", POST + "/comments/(\\d+)/report", call -> {
            Store.Member member = call.signedInMember();
            comment(store, readablePost(store, call), call.pathInt(4)).reporters.add(member.memberId);
            return Collections.emptyMap();
        });

        // What the member may do on the board: a visitor nothing, a member comment, and write
        // unless the board is the notices, where only the manager writes.
        server.route("GET", "/moot/lounges/(\\d+)/boards/(\\d+)/permissions", call -> {
            lounge(store, call.pathInt(1));
            Store.Board board = board(store, call.pathInt(2));
            List<String> permissions = new ArrayList<>();
            Store.Member member = call.member();
            if (member != null && store.canRead(member, board)) {
                if (mayWrite(member, board)) {
                    permissions.add("POST_WRITE");
                }
                permissions.add("COMMENT_WRITE");
            }
            return data(permissions);
        });

        server.route("POST", "/moot/lounges/(\\d+)/boards/(\\d+)/posts", call -> {
            Store.Member member = call.signedInMember();
            lounge(store, call.pathInt(1));
            Store.Board board = board(store, call.pathInt(2));
            if (!store.canRead(member, board) || !mayWrite(member, board)) {
                throw ApiError.forbidden("You may not write on this board.");
            }
            Store.Article article = new Store.Article();
            article.menuId = board.menuId;
            article.subject = title(call);
            setText(article, call.param("text"));
            article.articleId = store.nextId();
            article.writerId = member.memberId;
            article.writeTime = System.currentTimeMillis();
            store.articles.put(article.articleId, article);
            return data(post(store, article, member));
        });

        // A new title and text; the post's photos and videos stay, after the text.
        server.route("PUT", POST, call -> {
            Store.Member member = call.signedInMember();
            Store.Article article = readablePost(store, call);
            if (!article.writerId.equals(member.memberId) && member.level != Store.MANAGER_LEVEL) {
                throw ApiError.forbidden("Only the writer may edit this post.");
            }
            article.subject = title(call);
            setText(article, call.param("text"));
            return data(post(store, article, member));
        });
    }

    /**
     * A post as the lounge API gives it (see MootRoutes.post), with the member's like and the
     * member's view of its polls.
     */
    private static Map<String, Object> post(Store store, Store.Article article, Store.Member viewer) {
        Map<String, Object> post = MootRoutes.post(store, article);
        post.put("likeCount", article.likers.size());
        post.put("liked", viewer != null && article.likers.contains(viewer.memberId));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> contents = (List<Map<String, Object>>) post.get("contents");
        for (Poll poll : store.polls.values()) {
            if (poll.articleId == article.articleId) {
                contents.add(poll(poll, viewer));
            }
        }
        return post;
    }

    private static Map<String, Object> poll(Poll poll, Store.Member viewer) {
        Set<Long> picks = viewer == null ? null : poll.picks.get(viewer.memberId);
        List<Map<String, Object>> subjects = new ArrayList<>();
        for (Subject subject : poll.subjects) {
            int votes = 0;
            for (String voter : poll.voters) {
                if (poll.picks.get(voter).contains(subject.subjectNo)) {
                    votes++;
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("subjectNo", subject.subjectNo);
            item.put("text", subject.text);
            item.put("voteCount", votes);
            item.put("selected", picks != null && picks.contains(subject.subjectNo));
            subjects.add(item);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("title", poll.title);
        payload.put("voted", viewer != null && poll.voters.contains(viewer.memberId));
        payload.put("subjects", subjects);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("contentNo", poll.pollNo);
        content.put("type", "POLL");
        content.put("content", payload);
        return content;
    }

    /** A comment as the lounge API gives it. */
    private static Map<String, Object> comment(Store store, Store.Comment comment, Call call) throws ApiError {
        Store.Article article = store.article(comment.articleId);
        Store.Member writer = store.members.get(comment.writerId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("loungeNo", call.pathInt(1));
        item.put("boardNo", article.menuId);
        item.put("postNo", article.articleId);
        item.put("commentNo", comment.commentNo);
        if (comment.parentCommentNo != 0) {
            item.put("mentionCommentNo", comment.parentCommentNo);
        }
        item.put("text", comment.content);
        item.put("depth", comment.parentCommentNo == 0 ? 1 : 2);
        item.put("deleted", comment.deleted);
        item.put("userDeletion", comment.deleted);
        item.put("replyCount", store.children(comment.articleId, comment.commentNo).size());
        item.put("cafeMemberLevel", writer.level);
        item.put("createdAt", Store.time(comment.writeTime));
        item.put("author", MootRoutes.author(store, writer));
        if (comment.targetUserIdNo != null) {
            item.put("mentionCommentAuthor", MootRoutes.author(store, store.members.get(comment.targetUserIdNo)));
        }
        return item;
    }

    private static Map<String, Object> data(Object data) {
        return Collections.singletonMap("data", data);
    }

    private static Map<String, Object> list(List<Map<String, Object>> data, Map<String, Object> paging) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data);
        answer.put("paging", paging);
        return answer;
    }

    /** The post of the path, on the board of the path, if the member may read it. */
    private static Store.Article readablePost(Store store, Call call) throws ApiError {
        lounge(store, call.pathInt(1));
        Store.Article article = store.article(call.pathInt(3));
        if (article.menuId != call.pathInt(2)) {
            throw ApiError.notFound("post");
        }
        readable(store, call, article);
        return article;
    }

    private static void readable(Store store, Call call, Store.Article article) throws ApiError {
        if (!store.canRead(call.member(), store.board(article.menuId))) {
            call.cafeMember();
        }
    }

    /** The poll of the path, if the member has not cast their picks on it yet. */
    private static Poll pickablePoll(Store store, Call call) throws ApiError {
        Store.Article article = readablePost(store, call);
        Poll poll = store.polls.get((long) call.pathInt(4));
        if (poll == null || poll.articleId != article.articleId) {
            throw ApiError.notFound("poll");
        }
        if (poll.voters.contains(call.signedInMember().memberId)) {
            throw new ApiError(400, 400, "You have voted on this poll already.");
        }
        return poll;
    }

    private static Subject subject(Poll poll, Call call) throws ApiError {
        for (Subject subject : poll.subjects) {
            if (subject.subjectNo == call.pathInt(5)) {
                return subject;
            }
        }
        throw ApiError.notFound("choice");
    }

    private static Store.Comment comment(Store store, Store.Article article, int commentNo) throws ApiError {
        Store.Comment comment = store.comments.get(commentNo);
        if (comment == null || comment.articleId != article.articleId) {
            throw ApiError.notFound("comment");
        }
        return comment;
    }

    private static void lounge(Store store, long loungeNo) throws ApiError {
        for (Store.Lounge lounge : store.lounges) {
            if (lounge.loungeNo == loungeNo) {
                return;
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

    /** Only the manager writes on the notices. */
    private static boolean mayWrite(Store.Member member, Store.Board board) {
        return !"NOTICE".equals(board.kind) || member.level == Store.MANAGER_LEVEL;
    }

    private static String text(Call call) throws ApiError {
        String text = call.param("text");
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(400, 400, "Enter a comment.");
        }
        return text;
    }

    private static String title(Call call) throws ApiError {
        String title = call.param("title");
        if (title == null || title.trim().isEmpty()) {
            throw new ApiError(400, 400, "Enter a title.");
        }
        return title.trim();
    }

    /** The post's text becomes the one given, before its other blocks; an empty one is none. */
    private static void setText(Store.Article article, String text) {
        article.parts.removeIf(part -> "text".equals(part.type));
        if (text != null && !text.trim().isEmpty()) {
            Store.Part part = new Store.Part();
            part.type = "text";
            part.text = text;
            article.parts.add(0, part);
        }
    }
}
