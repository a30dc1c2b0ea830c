package apiserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The routes about media: the cafe's image and video lists, uploads and the files they store, the
 * likes of recorded streams, and the video upload server (under "/video").
 */
class MediaRoutes {

    static void register(ApiServer server, final Store store) {
        // Newest article first, each article's media in order; a page continues after the media of
        // its cursor, -1 and -1 for the first page.
        server.route("GET", "/media/(images|videos)", call -> {
            String type = "images".equals(call.path(1)) ? "image" : "video";
            int count = call.intParam("count", 20);
            int lastArticleId = call.intParam("lastArticleId", -1);
            int lastAttachId = call.intParam("lastAttachId", -1);
            List<Store.Article> articles = new ArrayList<>(store.articles.values());
            Collections.reverse(articles);
            List<Map<String, Object>> media = new ArrayList<>();
            boolean isLast = true;
            int pageArticleId = lastArticleId;
            int pageAttachId = lastAttachId;
            for (Store.Article article : articles) {
                boolean restricted = !store.canRead(call.member(), store.board(article.menuId));
                for (Store.Part part : article.parts) {
                    boolean afterCursor = lastArticleId == -1 || article.articleId < lastArticleId
                            || article.articleId == lastArticleId && part.attachId > lastAttachId;
                    if (!type.equals(part.type) || !afterCursor) {
                        continue;
                    }
                    if (media.size() == count) {
                        isLast = false;
                        break;
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("articleId", article.articleId);
                    item.put("imageUrl", store.fileUrl(part.fileId));
                    item.put("videoId", part.videoId);
                    item.put("restricted", restricted);
                    item.put("postRestricted", restricted);
                    media.add(item);
                    pageArticleId = article.articleId;
                    pageAttachId = part.attachId;
                }
            }
            Map<String, Object> metadata = new LinkedHashMap<>();
            metadata.put("isLast", isLast);
            metadata.put("lastArticleId", pageArticleId);
            metadata.put("lastAttachId", pageAttachId);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("media", media);
            answer.put("metadata", metadata);
            return answer;
        });

        server.route("POST", "/uploads", call -> {
            call.signedInMember();
            String key = UUID.randomUUID().toString();
            store.uploadKeys.add(key);
            return Collections.singletonMap("uploadKey", key);
        });

        server.route("POST", "/uploads/([^/]+)/images", call -> {
            if (!store.uploadKeys.contains(call.path(1))) {
                throw ApiError.notFound("upload session");
            }
            String fileId = store.addFile(contentType(call.param("fileName")), Base64.getDecoder().decode(call.param("data")));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("url", store.fileUrl(fileId));
            answer.put("imagePath", "/files/" + fileId);
            return answer;
        });

        server.route("GET", "/files/([^/]+)", call -> {
            Store.StoredFile file = store.files.get(call.path(1));
            if (file == null) {
                throw ApiError.notFound("file");
            }
            return new ApiServer.Raw(file.contentType, file.bytes);
        });

        server.route("GET", "/streamingVideos/([^/]+)/like", call -> videoLike(video(store, call), call.member()));

        // Likes the video, or takes the member's like back.
        server.route("POST", "/streamingVideos/([^/]+)/like", call -> {
            Store.Member member = call.signedInMember();
            Store.Video video = video(store, call);
            if (!video.likers.remove(member.memberId)) {
                video.likers.add(member.memberId);
            }
            return videoLike(video, member);
        });

        server.route("POST", "/video/uploads", call -> {
            Store.VideoUpload upload = new Store.VideoUpload();
            upload.fileName = call.param("fileName");
            upload.fileSize = Long.parseLong(call.param("fileSize"));
            String key = UUID.randomUUID().toString();
            store.videoUploads.put(key, upload);
            return Collections.singletonMap("uploadUrl", store.baseUrl + "/video/uploads/" + key);
        });

        server.route("POST", "/video/uploads/([^/]+)/chunks", call -> {
            upload(store, call).chunks.put(call.intParam("chunkNum", 0), Base64.getDecoder().decode(call.param("data")));
            return Collections.emptyMap();
        });

        // Checks the chunks against their list and the file's size, and joins them into the file.
        server.route("POST", "/video/uploads/([^/]+)/init", call -> {
            Store.VideoUpload upload = upload(store, call);
            List<Map<String, String>> declared = new Gson().fromJson(call.param("chunks"),
                    new TypeToken<List<Map<String, String>>>() {
                    }.getType());
            boolean whole = declared.size() == upload.chunks.size();
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (Map<String, String> chunk : declared) {
                byte[] bytes = upload.chunks.get(Integer.parseInt(chunk.get("chunkNum")));
                whole &= bytes != null && bytes.length == Integer.parseInt(chunk.get("chunkSize"));
                if (bytes != null) {
                    file.write(bytes, 0, bytes.length);
                }
            }
            whole &= file.size() == upload.fileSize;
            if (whole) {
                upload.fileId = store.addFile("video/mp4", file.toByteArray());
            }
            return Collections.singletonMap("resultCode", whole);
        });

        // Nothing here can cut a frame from a video, so the video file itself stands as its
        // thumbnail.
        server.route("POST", "/video/uploads/([^/]+)/thumbnail", call -> {
            Store.VideoUpload upload = upload(store, call);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("resultCode", upload.fileId != null);
            answer.put("data", Collections.singletonMap("thumbnailList",
                    upload.fileId == null ? Collections.emptyList() : Collections.singletonList(store.fileUrl(upload.fileId))));
            return answer;
        });

        server.route("POST", "/video/uploads/([^/]+)/complete", call -> {
            Store.VideoUpload upload = upload(store, call);
            if (upload.fileId == null) {
                throw new ApiError(409, 409, "The video has not arrived whole.");
            }
            return Collections.singletonMap("videoUrl", store.fileUrl(upload.fileId));
        });
    }

    private static String contentType(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        }
        return name.endsWith(".gif") ? "image/gif" : "image/jpeg";
    }

    private static Store.Video video(Store store, Call call) throws ApiError {
        Store.Video video = store.videos.get(call.path(1));
        if (video == null) {
            throw ApiError.notFound("video");
        }
        return video;
    }

    private static Map<String, Object> videoLike(Store.Video video, Store.Member viewer) {
        Map<String, Object> like = new LinkedHashMap<>();
        like.put("count", video.likers.size());
        like.put("isReacted", viewer != null && video.likers.contains(viewer.memberId));
        return like;
    }

    private static Store.VideoUpload upload(Store store, Call call) throws ApiError {
        Store.VideoUpload upload = store.videoUploads.get(call.path(1));
        if (upload == null) {
            throw ApiError.notFound("upload");
        }
        return upload;
    }
}
