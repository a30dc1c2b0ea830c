package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The routes of a member's profile: joining the cafe, checking and changing the nickname and
 * photo, and the lists of a member's posts, commented articles and likes.
 */
class ProfileRoutes {
    private static final int MIN_NICKNAME_LENGTH = 2;
    private static final int MAX_NICKNAME_LENGTH = 20;

    static void register(ApiServer server, final Store store) {
        // The signed-in member becomes a member of the cafe, at the first level.
        server.route("POST", "/cafe/join", call -> {
            Store.Member member = call.signedInMember();
            if (!Store.MEMBER.equals(member.status)) {
                member.status = Store.MEMBER;
                member.level = 1;
                member.levelName = "Member";
            }
            return Collections.singletonMap("success", true);
        });

        // Whether the member may take the nickname: it follows the rules and no one else has it.
        server.route("GET", "/members/([^/]+)/nickname", call -> {
            Store.Member member = self(store, call);
            String problem = nicknameProblem(store, member, call.param("nickname"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("valid", problem == null);
            answer.put("message", problem == null ? "This nickname is available." : problem);
            return answer;
        });

        // Changes the nickname, and the photo: "U" to the uploaded one, "D" to none, "N" keeps it.
        server.route("PUT", "/members/([^/]+)/profile", call -> {
            Store.Member member = self(store, call);
            String nickname = call.param("nickname");
            if (nickname != null && !nickname.equals(member.nickname)) {
                String problem = nicknameProblem(store, member, nickname);
                if (problem != null) {
                    throw new ApiError(400, 400, problem);
                }
            }
            String option = call.param("imageOption");
            String fileId = null;
            if ("U".equals(option)) {
                fileId = uploadedFileId(store, call.param("profileImage"));
            }
            if (nickname != null) {
                member.nickname = nickname;
            }
            if ("U".equals(option)) {
                member.profileFileId = fileId;
            } else if ("D".equals(option)) {
                member.profileFileId = null;
            }
            return CafeRoutes.profile(store, member);
        });

        // Newest first, those the viewer may read: "write" the member's articles, "comment" the
        // articles they commented on, "like" those they liked (only they may see it).
        server.route("GET", "/members/([^/]+)/articles", call -> {
            String type = call.param("type");
            Store.Member member = "me".equals(call.path(1)) ? call.cafeMember() : store.member(call.path(1));
            if ("like".equals(type) && (call.member() == null || !call.member().memberId.equals(member.memberId))) {
                throw ApiError.forbidden("Only the member may see their likes.");
            }
            List<Store.Article> articles = new ArrayList<>();
            for (Store.Article article : store.articles.values()) {
                if (store.canRead(call.member(), store.board(article.menuId)) && isListed(store, article, member, type)) {
                    articles.add(article);
                }
            }
            Collections.sort(articles, (a, b) -> Long.compare(b.writeTime, a.writeTime));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Article article : articles) {
                rows.add(ArticleRoutes.row(store, article));
            }
            return Collections.singletonMap("articles", rows);
        });
    }

    /** The signed-in member, who must be the member of the path ("me" or their id). */
    private static Store.Member self(Store store, Call call) throws ApiError {
        Store.Member member = call.signedInMember();
        if (!"me".equals(call.path(1)) && !member.memberId.equals(call.path(1))) {
            throw ApiError.forbidden("Only the member may change their profile.");
        }
        return member;
    }

    /** Why the member may not take the nickname, or null when they may. */
    private static String nicknameProblem(Store store, Store.Member member, String nickname) {
        String rules = "Use " + MIN_NICKNAME_LENGTH + " to " + MAX_NICKNAME_LENGTH + " letters, digits or underscores.";
        if (nickname == null || nickname.length() < MIN_NICKNAME_LENGTH || nickname.length() > MAX_NICKNAME_LENGTH) {
            return rules;
        }
        for (int i = 0; i < nickname.length(); i++) {
            char c = nickname.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return rules;
            }
        }
        for (Store.Member other : store.members.values()) {
            if (other != member && other.nickname.equalsIgnoreCase(nickname)) {
                return "Someone else has this nickname.";
            }
        }
        return null;
    }

    /** The stored file of an uploaded image, given as its URL or its path ("/files/{id}"). */
    private static String uploadedFileId(Store store, String image) throws ApiError {
        int at = image == null ? -1 : image.lastIndexOf("/files/");
        String fileId = at < 0 ? null : image.substring(at + "/files/".length());
        if (fileId == null || !store.files.containsKey(fileId)) {
            throw new ApiError(400, 400, "No such uploaded image.");
        }
        return fileId;
    }

    static boolean isListed(Store store, Store.Article article, Store.Member member, String type) {
        if ("write".equals(type)) {
            return article.writerId.equals(member.memberId);
        } else if ("comment".equals(type)) {
            for (Store.Comment comment : store.comments.values()) {
                if (comment.articleId == article.articleId && !comment.deleted && comment.writerId.equals(member.memberId)) {
                    return true;
                }
            }
            return false;
        } else if ("like".equals(type)) {
            return article.likers.contains(member.memberId);
        }
        return false;
    }
}
