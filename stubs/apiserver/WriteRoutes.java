package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The routes of the write screen: writing an article, and editing one. The body comes as
 * "contents", a JSON array of blocks in the form the article routes send them: {"type": "text",
 * "text"}, {"type": "image", "url"} and {"type": "video", "videoId", "thumbnailUrl"}, or for a
 * video just uploaded to the video upload server {"type": "video", "videoUrl"}. Images and videos
 * must be files this server keeps.
 */
class WriteRoutes {

    static void register(ApiServer server, final Store store) {
        server.route("POST", "/articles", call -> {
            Store.Member member = call.cafeMember();
            Store.Article article = new Store.Article();
            article.menuId = board(store, call).menuId;
            article.subject = subject(call);
            article.parts.addAll(parts(store, article, call.param("contents")));
            article.articleId = store.nextId();
            article.writerId = member.memberId;
            article.writeTime = System.currentTimeMillis();
            store.articles.put(article.articleId, article);
            return written(article);
        });

        // Only the writer or the cafe's manager may edit an article. Its images and videos that stay
        // keep their place in the media lists.
        server.route("PUT", "/articles/(\\d+)", call -> {
            Store.Member member = call.signedInMember();
            Store.Article article = store.article(call.pathInt(1));
            if (!article.writerId.equals(member.memberId) && member.level != Store.MANAGER_LEVEL) {
                throw ApiError.forbidden("Only the writer may edit this article.");
            }
            int menuId = board(store, call).menuId;
            String subject = subject(call);
            List<Store.Part> parts = parts(store, article, call.param("contents"));
            article.menuId = menuId;
            article.subject = subject;
            article.parts.clear();
            article.parts.addAll(parts);
            return written(article);
        });
    }

    private static Map<String, Object> written(Store.Article article) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("articleId", article.articleId);
        return answer;
    }

    private static Store.Board board(Store store, Call call) throws ApiError {
        Store.Board board = store.board(call.intParam("menuId", 0));
        if (board == null) {
            throw new ApiError(400, 400, "Choose a board.");
        }
        return board;
    }

    private static String subject(Call call) throws ApiError {
        String subject = call.param("subject");
        if (subject == null || subject.trim().isEmpty()) {
            throw new ApiError(400, 400, "Enter a subject.");
        }
        return subject.trim();
    }

    /**
     * The article's new body. An image or video it had already is the same part again; a video
     * just uploaded gets a still of its own, since nothing here can cut a frame from it.
     */
    private static List<Store.Part> parts(Store store, Store.Article article, String contents) throws ApiError {
        List<Map<String, String>> blocks;
        try {
            blocks = new Gson().fromJson(contents, new TypeToken<List<Map<String, String>>>() {
            }.getType());
        } catch (JsonParseException e) {
            throw new ApiError(400, 400, "The contents are not readable.");
        }
        List<Store.Part> parts = new ArrayList<>();
        if (blocks == null) {
            return parts;
        }
        for (Map<String, String> block : blocks) {
            String type = block.get("type");
            Store.Part part;
            if ("text".equals(type)) {
                part = new Store.Part();
                part.type = "text";
                part.text = block.get("text");
            } else if ("image".equals(type)) {
                String fileId = fileId(store, block.get("url"));
                part = find(article, "image", fileId, null);
                if (part == null) {
                    part = new Store.Part();
                    part.type = "image";
                    part.fileId = fileId;
                    part.attachId = store.nextId();
                }
            } else if ("video".equals(type) && block.get("videoId") != null) {
                part = find(article, "video", null, block.get("videoId"));
                if (part == null) {
                    throw ApiError.notFound("video");
                }
            } else if ("video".equals(type)) {
                part = new Store.Part();
                part.type = "video";
                // The uploaded file names the video.
                part.videoId = fileId(store, block.get("videoUrl"));
                part.fileId = store.addFile(Png.solid(320, 180, 0x6f42c1));
                part.attachId = store.nextId();
            } else {
                throw new ApiError(400, 400, "Unknown content: " + type);
            }
            parts.add(part);
        }
        return parts;
    }

    /** The part of the article with the file or video, or null. */
    private static Store.Part find(Store.Article article, String type, String fileId, String videoId) {
        for (Store.Part part : article.parts) {
            if (type.equals(part.type) && (fileId != null ? fileId.equals(part.fileId) : videoId.equals(part.videoId))) {
                return part;
            }
        }
        return null;
    }

    /** The id of the file this server serves at the URL. */
    private static String fileId(Store store, String url) throws ApiError {
        String prefix = store.baseUrl + "/files/";
        if (url == null || !url.startsWith(prefix) || !store.files.containsKey(url.substring(prefix.length()))) {
            throw ApiError.notFound("file");
        }
        return url.substring(prefix.length());
    }
}
