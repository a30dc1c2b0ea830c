package com.naver.plug.cafe.api.requests;

import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests of a video upload, sent to one of the video upload servers rather than the cafe API.
 * An upload is registered with the server, sent in chunks to the URL it answers with, checked
 * (init), given a thumbnail and completed.
 */
public class UploadRequestFactory {
    /** The video upload server in use, chosen from the cafe's connections; null until one is. */
    private static String videoApiUrl;

    /** True while no video upload server has been chosen, so one must be picked first. */
    public static boolean shouldUseRandomVideoApi() {
        // Static, so the choice is shared by every upload in the process.
        return videoApiUrl == null;
    }

    public static void openVideoApi(String url) {
        // Replaces any earlier choice for uploads registered after it.
        videoApiUrl = url;
    }

    /** Registers the upload of a file of the given length; the answer names where to send it. */
    public static Request<UploadResultResponse> createUploadResultRequest(long length, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("fileSize", String.valueOf(length));
        params.put("fileName", name);
        // Only registration uses videoApiUrl, so openVideoApi must have been called first. The
        // later steps go to the uploadUrl in the answer.
        return post(videoApiUrl, "/uploads", params, UploadResultResponse.class);
    }

    /** The whole file as chunk no. */
    public static Request<ChunkUploadResponse> createChunkRequest(int no, long size, String url, File file) {
        // For a file sent as a single chunk starting at byte 0.
        return createChunkRequest(no, (int) size, url, file, 0);
    }

    /** The size bytes of the file from start on, as chunk no. */
    public static Request<ChunkUploadResponse> createChunkRequest(int no, int size, String url, File file, int start) {
        // Reads size bytes from start into memory. The map then carries fileName, data, chunkNum
        // and chunkSize.
        Map<String, String> params = FileParams.of(file, start, size);
        params.put("chunkNum", String.valueOf(no));
        // chunkNum and chunkSize are the pair that createInitRequest's list repeats for each
        // chunk, e.g. {"chunkNum":"1","chunkSize":"5242880"} for a first 5 MiB chunk.
        params.put("chunkSize", String.valueOf(size));
        return post(url, "/chunks", params, ChunkUploadResponse.class);
    }

    /**
     * Asks the server to check the chunks it received against the list of them, as JSON like
     * [{"chunkNum":"1","chunkSize":"5242880"},...], and to join them into the file.
     */
    public static Request<InitUploadResponse> createInitRequest(String url, String name, String chunkJson) {
        Map<String, String> params = new HashMap<>();
        params.put("fileName", name);
        params.put("chunks", chunkJson);
        return post(url, "/init", params, InitUploadResponse.class);
    }

    /**
     * The answer's data.thumbnailList holds the thumbnails. createCompleteRequest sends the chosen
     * one as "thumbnail".
     */
    public static Request<ThumbnailResponse> createThumbnailRequest(String url, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("fileName", name);
        return post(url, "/thumbnail", params, ThumbnailResponse.class);
    }

    /**
     * The last step. Its videoUrl is what an article's video block carries as "videoUrl" (see
     * RequestFactory.writeArticle).
     */
    public static Request<CompleteUploadResponse> createCompleteRequest(String url, String name, String thumb) {
        Map<String, String> params = new HashMap<>();
        params.put("fileName", name);
        params.put("thumbnail", thumb);
        return post(url, "/complete", params, CompleteUploadResponse.class);
    }

    /**
     * Unlike RequestBuilders, this adds no Authorization header and no prefix: the path is joined
     * to the given URL as is.
     */
    private static <T extends Response> Request<T> post(final String url, String path, Map<String, String> params,
            Class<T> responseClass) {
        return new Request<T>(Request.POST, path, params, responseClass) {
            @Override
            protected String getBaseUrl() {
                return url;
            }
        };
    }

    public static class UploadResultResponse extends Response {
        /** Where the file's chunks go. */
        public String uploadUrl;
    }

    /**
     * Has no fields; only the request's success or failure is used.
     */
    public static class ChunkUploadResponse extends Response {
    }

    public static class InitUploadResponse extends Response {
        /** True when every chunk arrived whole. */
        public boolean resultCode;
    }

    public static class ThumbnailResponse extends Response {
        /**
         * Tells whether the server produced the thumbnails.
         */
        public boolean resultCode;
        public Data data;

        public static class Data {
            public List<String> thumbnailList;
        }
    }

    public static class CompleteUploadResponse extends Response {
        /** Where the server keeps the video; an article names the video by it. */
        public String videoUrl;
    }
}
