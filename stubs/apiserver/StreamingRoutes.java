/*
 * Registers in-memory handlers for the broadcasting endpoints on the ApiServer; every handler
 * reads and changes the Streaming records kept in the shared Store. A broadcast moves through its
 * statuses in order: ASSIGN_CHANNEL after /streaming/key, ON_AIR once /streamings gets the
 * matching key, STOP after /end, then VIDEO or DELETED_VIDEO after /upload. Each of the routes
 * that moves it checks for the status it needs first and answers with an ApiError otherwise. The
 * viewer count is worked out from each broadcast's map of last poll times, and stale entries are
 * dropped when it is counted. The list routes page on the id of the last item already returned.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The routes about live broadcasting: the right to broadcast and its terms, a broadcast's key,
 * start, title, end and recording, the polling of its status and viewers, the lists of live and
 * past broadcasts, chat messages and reports. Nothing here receives a picture: the ingest address
 * handed out is not listened on, and the playback addresses of a broadcast are served by nothing.
 * The likes of a past broadcast are the recorded-stream likes of MediaRoutes.
 */
class StreamingRoutes {
    /** The status codes of a broadcast, as the SDK's StreamingStatus has them. */
    static final int ASSIGN_CHANNEL = 0;
    static final int ON_AIR = 1;
    static final int STOP = 2;
    static final int VIDEO = 4;
    static final int DELETED_VIDEO = 5;

    /** The error of a broadcast that is not live (any more); the SDK then asks for its video. */
    static final int STREAMING_ENDED = 11017;

    /** A broadcast shorter than this many seconds is not kept as a video. */
    static final int PUBLISH_ACTIVE_SECONDS = 60;

    /** A viewer counts as watching while its last poll is younger than this; the SDK polls every 30 s. */
    static final long WATCHING_MILLIS = 60 * 1000L;

    static final int PAGE_SIZE = 20;

    static class Streaming {
        String streamingId;
        String streamerId;
        String streamKey;
        String liveId;
        String title;
        int status = ASSIGN_CHANNEL;
        long createTime;
        long endTime;
        String thumbnailFileId;
        int viewCount;
        /** Viewer (member id, or "visitor") to the time of its last poll. */
        final Map<String, Long> watchers = new HashMap<>();
        final List<Message> messages = new ArrayList<>();
        /** "memberId:type", one report of the broadcast per member. */
        final Set<String> reports = new HashSet<>();
    }

    static class Message {
        String messageId;
        String writerId;
        String type;
        String contents;
        /** Strictly increasing within a broadcast, so it pages the history. */
        long timeStamp;
        boolean deleted;
        /** "memberId:type", one report of the message per member. */
        final Set<String> reports = new HashSet<>();
    }

    private static final List<Map<String, Object>> REPORT_TYPES = Collections.unmodifiableList(
            Arrays.asList(
                    reportType("ABUSE", "Abusive or hateful", false),
                    reportType("ADULT", "Sexual content", false),
                    reportType("SPAM", "Spam or advertising", false),
                    reportType("ETC", "Something else", true)));

    private static final List<Map<String, Object>> MESSAGE_REPORT_TYPES = Collections.unmodifiableList(
            Arrays.asList(
                    reportType("ABUSE", "Abusive or hateful", false),
                    reportType("SPAM", "Spam or advertising", false),
                    reportType("ETC", "Something else", true)));

    static void register(ApiServer server, final Store store) {
        addSample(store);

        server.route("POST", "/streaming/authorize", call -> {
            Store.Member member = call.signedInMember();
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("authority", Store.MEMBER.equals(member.status));
            answer.put("agree", store.streamingAgreements.contains(member.memberId));
            answer.put("agreementUrl", "streaming/agreement");
            answer.put("selfCamera", true);
            answer.put("publishActiveTime", PUBLISH_ACTIVE_SECONDS);
            return answer;
        });

        server.route("GET", "/streaming/agreement", call -> new ApiServer.Raw("text/html; charset=UTF-8",
                ("<html><body><h3>Broadcasting terms</h3>"
                        + "<p>Broadcast only what you have the right to show. Other members may report a"
                        + " broadcast or a chat message, and a broadcast that breaks the cafe's rules is"
                        + " stopped. A recording you publish stays in the cafe until you delete it.</p>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8)));

        server.route("POST", "/streaming/agree", call -> {
            store.streamingAgreements.add(call.signedInMember().memberId);
            return Collections.singletonMap("success", true);
        });

        // Readies a broadcast: its id and the key to send it under.
        server.route("POST", "/streaming/key", call -> {
            Store.Member member = call.cafeMember();
            if (!store.streamingAgreements.contains(member.memberId)) {
                throw ApiError.forbidden("Agree to the broadcasting terms first.");
            }
            for (Streaming streaming : store.streamings.values()) {
                if (streaming.streamerId.equals(member.memberId) && streaming.status == ON_AIR) {
                    throw new ApiError(409, 409, "You are broadcasting already.");
                }
            }
            Streaming streaming = new Streaming();
            streaming.streamingId = String.valueOf(store.nextId());
            streaming.streamerId = member.memberId;
            streaming.streamKey = UUID.randomUUID().toString();
            store.streamings.put(streaming.streamingId, streaming);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("streamUrl", store.baseUrl.replace("http://", "rtmp://") + "/live");
            answer.put("streamKey", streaming.streamKey);
            answer.put("streamingId", streaming.streamingId);
            return answer;
        });

        // Puts the readied broadcast on air once the streamer sends it.
        server.route("POST", "/streamings", call -> {
            Store.Member member = call.signedInMember();
            Streaming streaming = own(store, call.param("streamingId"), member);
            if (!streaming.streamKey.equals(call.param("streamKey")) || streaming.status != ASSIGN_CHANNEL) {
                throw ApiError.forbidden("The broadcast key is not valid.");
            }
            streaming.title = title(call.param("title"));
            streaming.status = ON_AIR;
            streaming.liveId = "live" + streaming.streamingId;
            streaming.createTime = System.currentTimeMillis();
            streaming.thumbnailFileId = store.addFile(Png.solid(320, 180, 0x404040 + Math.floorMod(streaming.streamingId.hashCode() * 31, 0xbfbfbf)));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("streamerId", member.memberId);
            answer.put("streamerProfileImageUrl", store.fileUrl(member.profileFileId));
            answer.put("streamingStatus", streaming.status);
            answer.put("title", streaming.title);
            answer.put("linkUrl", linkUrl(store, streaming));
            answer.put("thumbnailImage", store.fileUrl(streaming.thumbnailFileId));
            answer.put("createDateTime", Store.time(streaming.createTime));
            answer.put("nickName", member.nickname);
            answer.put("liveId", streaming.liveId);
            return answer;
        });

        server.route("PUT", "/streamings/([^/]+)", call -> {
            own(store, call.path(1), call.signedInMember()).title = title(call.param("title"));
            return Collections.singletonMap("success", true);
        });

        server.route("PUT", "/streamings/([^/]+)/end", call -> {
            Streaming streaming = own(store, call.path(1), call.signedInMember());
            if (streaming.status != ON_AIR) {
                throw new ApiError(409, STREAMING_ENDED, "The broadcast is not on air.");
            }
            streaming.status = STOP;
            streaming.endTime = System.currentTimeMillis();
            return Collections.singletonMap("success", true);
        });

        // Publishes the ended broadcast's recording as a video, or throws it away.
        server.route("PUT", "/streamings/([^/]+)/upload", call -> {
            Streaming streaming = own(store, call.path(1), call.signedInMember());
            if (streaming.status != STOP) {
                throw new ApiError(409, 409, "Only an ended broadcast is published.");
            }
            if (Boolean.parseBoolean(call.param("isPublish"))) {
                streaming.title = title(call.param("title"));
                streaming.status = VIDEO;
                Store.Video video = new Store.Video();
                video.videoId = streaming.streamingId;
                store.videos.put(video.videoId, video);
            } else {
                streaming.status = DELETED_VIDEO;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("viewCount", streaming.viewCount);
            answer.put("likeCount", likeCount(store, streaming));
            return answer;
        });

        // The streamer asks for the status and, by its live id, the viewer count; a viewer for the
        // status and the title, and its poll counts it as watching.
        server.route("POST", "/streamings/([^/]+)/polling", call -> {
            Streaming streaming = streaming(store, call.path(1));
            Map<String, Object> data = new Gson().fromJson(call.param("data"),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            if (data == null) {
                throw new ApiError(400, 400, "Nothing asked.");
            }
            long now = System.currentTimeMillis();
            if (data.containsKey("oliveStat") && !isStreamer(streaming, call.member())) {
                streaming.watchers.put(viewerKey(call.member()), now);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            if (data.containsKey("streamingStatus")) {
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("streamingStatus", streaming.status);
                status.put("error", streaming.status == DELETED_VIDEO);
                status.put("message", statusMessage(streaming.status));
                answer.put("streamingStatus", status);
            }
            if (data.containsKey("title")) {
                answer.put("title", streaming.title);
            }
            if (data.containsKey("count")) {
                int watching = 0;
                for (Iterator<Long> it = streaming.watchers.values().iterator(); it.hasNext(); ) {
                    if (now - it.next() < WATCHING_MILLIS) {
                        watching++;
                    } else {
                        it.remove();
                    }
                }
                answer.put("count", Collections.singletonMap("cv", watching));
            }
            return answer;
        });

        server.route("GET", "/streamings/([^/]+)", call -> {
            Streaming streaming = streaming(store, call.path(1));
            if (streaming.status != ON_AIR) {
                throw new ApiError(404, STREAMING_ENDED, "The broadcast has ended.");
            }
            countView(streaming, call.member());
            Map<String, Object> answer = details(store, streaming, call.member());
            answer.put("liveId", streaming.liveId);
            return answer;
        });

        server.route("GET", "/streamingVideos/([^/]+)", call -> {
            Streaming streaming = video(store, call.path(1));
            countView(streaming, call.member());
            Map<String, Object> answer = details(store, streaming, call.member());
            answer.put("streamingId", streaming.streamingId);
            answer.put("playTime", (streaming.endTime - streaming.createTime) / 1000f);
            // Nothing is encoded here, so a published video is ready at once.
            answer.put("encoded", true);
            return answer;
        });

        server.route("DELETE", "/streamingVideos/([^/]+)", call -> {
            Store.Member member = call.signedInMember();
            Streaming streaming = video(store, call.path(1));
            if (!isStreamer(streaming, member)) {
                throw ApiError.forbidden("Only the streamer may delete the video.");
            }
            streaming.status = DELETED_VIDEO;
            store.videos.remove(streaming.streamingId);
            return Collections.singletonMap("success", true);
        });

        // The live broadcasts, the popular streamers and the past broadcasts of the cafe, or of one
        // member (without the popular streamers).
        server.route("GET", "/streaming/home", call -> {
            Map<String, Object> answer = home(store, null, call);
            answer.put("popularStreamer", Collections.singletonMap("streamers", popularStreamers(store, call.member())));
            return answer;
        });

        server.route("GET", "/members/([^/]+)/streaming/home", call ->
                home(store, store.member(call.path(1)).memberId, call));

        server.route("GET", "/streamings", call -> liveList(store, null, call));

        server.route("GET", "/members/([^/]+)/streamings", call ->
                liveList(store, store.member(call.path(1)).memberId, call));

        server.route("GET", "/streamingVideos", call -> videoList(store, null, call));

        server.route("GET", "/members/([^/]+)/streamingVideos", call ->
                videoList(store, store.member(call.path(1)).memberId, call));

        server.route("GET", "/streaming/reportTypes", call ->
                Collections.singletonMap("reportTypes", REPORT_TYPES));

        // The writer of the reported message is shown masked, e.g. "bo***".
        server.route("GET", "/streaming/message/reportTypes", call -> {
            Message message = messageById(store, call.param("streamingMessageId"));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("messageReportTypes", MESSAGE_REPORT_TYPES);
            answer.put("maskedUserId", mask(message.writerId));
            return answer;
        });

        server.route("POST", "/streamings/([^/]+)/report", call -> {
            Store.Member member = call.signedInMember();
            Streaming streaming = streaming(store, call.path(1));
            String type = reportType(REPORT_TYPES, call);
            streaming.reports.add(member.memberId + ":" + type);
            return Collections.singletonMap("success", true);
        });

        server.route("POST", "/streamings/([^/]+)/message/report", call -> {
            Store.Member member = call.signedInMember();
            Message message = message(streaming(store, call.path(1)), call.param("streamingMessageId"));
            String type = reportType(MESSAGE_REPORT_TYPES, call);
            message.reports.add(member.memberId + ":" + type);
            return Collections.singletonMap("success", true);
        });

        // The chat history, newest first; a page continues before the time stamp of the last one.
        server.route("GET", "/streamings/([^/]+)/messages", call -> {
            Streaming streaming = streaming(store, call.path(1));
            int count = call.intParam("count", PAGE_SIZE);
            String before = call.param("lastTimeStamp");
            long beforeStamp = before == null || before.isEmpty() ? Long.MAX_VALUE : Long.parseLong(before);
            List<Map<String, Object>> page = new ArrayList<>();
            boolean last = true;
            long pageStamp = beforeStamp;
            for (int i = streaming.messages.size() - 1; i >= 0; i--) {
                Message message = streaming.messages.get(i);
                if (message.deleted || message.timeStamp >= beforeStamp) {
                    continue;
                }
                if (page.size() == count) {
                    last = false;
                    break;
                }
                page.add(message(store, message, call.member()));
                pageStamp = message.timeStamp;
            }
            Map<String, Object> metaData = new LinkedHashMap<>();
            metaData.put("last", last);
            metaData.put("lastTimeStamp", String.valueOf(pageStamp));
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("metaData", metaData);
            answer.put("messages", page);
            return answer;
        });

        server.route("POST", "/streamings/([^/]+)/messages", call -> {
            Store.Member member = call.cafeMember();
            Streaming streaming = streaming(store, call.path(1));
            if (streaming.status != ON_AIR) {
                throw new ApiError(409, STREAMING_ENDED, "The broadcast has ended.");
            }
            String contents = call.param("contents");
            if (contents == null || contents.trim().isEmpty()) {
                throw new ApiError(400, 400, "Write a message first.");
            }
            Message message = new Message();
            message.messageId = String.valueOf(store.nextId());
            message.writerId = member.memberId;
            message.type = call.param("type") == null ? "text" : call.param("type");
            message.contents = contents;
            long previous = streaming.messages.isEmpty() ? 0 : streaming.messages.get(streaming.messages.size() - 1).timeStamp;
            message.timeStamp = Math.max(System.currentTimeMillis(), previous + 1);
            streaming.messages.add(message);
            return message(store, message, member);
        });

        server.route("DELETE", "/streamings/([^/]+)/messages/([^/]+)", call -> {
            Store.Member member = call.signedInMember();
            Message message = message(streaming(store, call.path(1)), call.path(2));
            if (!message.writerId.equals(member.memberId)) {
                throw ApiError.forbidden("Only the writer may delete the message.");
            }
            message.deleted = true;
            return Collections.singletonMap("success", true);
        });
    }

    /** How many broadcasts of the member are on air or published (a profile's count). */
    static int broadcastCount(Store store, String memberId) {
        return select(store, memberId, ON_AIR).size() + select(store, memberId, VIDEO).size();
    }

    /** The sample data: a past broadcast of Alice's, with its chat. */
    private static void addSample(Store store) {
        long now = System.currentTimeMillis();
        Streaming streaming = new Streaming();
        streaming.streamingId = String.valueOf(store.nextId());
        streaming.streamerId = "alice";
        streaming.streamKey = UUID.randomUUID().toString();
        streaming.liveId = "live" + streaming.streamingId;
        streaming.title = "Boss rush, all bosses in one go";
        streaming.status = VIDEO;
        streaming.createTime = now - 26 * 60 * 60 * 1000L;
        streaming.endTime = streaming.createTime + 25 * 60 * 1000L;
        streaming.thumbnailFileId = store.addFile(Png.solid(320, 180, 0x8e44ad));
        streaming.viewCount = 42;
        store.streamings.put(streaming.streamingId, streaming);
        addSampleMessage(store, streaming, "bob", "Good luck!", streaming.createTime + 60 * 1000L);
        addSampleMessage(store, streaming, "alice", "Thanks, here we go.", streaming.createTime + 90 * 1000L);
        Store.Video video = new Store.Video();
        video.videoId = streaming.streamingId;
        video.likers.add("bob");
        store.videos.put(video.videoId, video);
    }

    private static void addSampleMessage(Store store, Streaming streaming, String writerId, String contents, long time) {
        Message message = new Message();
        message.messageId = String.valueOf(store.nextId());
        message.writerId = writerId;
        message.type = "text";
        message.contents = contents;
        message.timeStamp = time;
        streaming.messages.add(message);
    }

    private static Map<String, Object> reportType(String code, String text, boolean reason) {
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("code", code);
        type.put("text", text);
        type.put("reason", reason);
        return type;
    }

    /** The reported type's code, once the type is known and a reason is given where it needs one. */
    private static String reportType(List<Map<String, Object>> types, Call call) throws ApiError {
        for (Map<String, Object> type : types) {
            if (type.get("code").equals(call.param("reportType"))) {
                String reason = call.param("reportReason");
                if (Boolean.TRUE.equals(type.get("reason")) && (reason == null || reason.trim().isEmpty())) {
                    throw new ApiError(400, 400, "Say why you report it.");
                }
                return (String) type.get("code");
            }
        }
        throw new ApiError(400, 400, "Choose what to report it for.");
    }

    private static Streaming streaming(Store store, String streamingId) throws ApiError {
        Streaming streaming = store.streamings.get(streamingId);
        if (streaming == null) {
            throw ApiError.notFound("broadcast");
        }
        return streaming;
    }

    /** A broadcast of the member's own. */
    private static Streaming own(Store store, String streamingId, Store.Member member) throws ApiError {
        Streaming streaming = streaming(store, streamingId);
        if (!isStreamer(streaming, member)) {
            throw ApiError.forbidden("Only the streamer may change the broadcast.");
        }
        return streaming;
    }

    /** A published video; a deleted or unpublished one is an error. */
    private static Streaming video(Store store, String streamingId) throws ApiError {
        Streaming streaming = streaming(store, streamingId);
        if (streaming.status == DELETED_VIDEO) {
            throw new ApiError(404, 404, "The video was deleted.");
        }
        if (streaming.status != VIDEO) {
            throw new ApiError(404, 404, "The broadcast is not published as a video.");
        }
        return streaming;
    }

    private static Message message(Streaming streaming, String messageId) throws ApiError {
        for (Message message : streaming.messages) {
            if (message.messageId.equals(messageId) && !message.deleted) {
                return message;
            }
        }
        throw ApiError.notFound("message");
    }

    private static Message messageById(Store store, String messageId) throws ApiError {
        for (Streaming streaming : store.streamings.values()) {
            for (Message message : streaming.messages) {
                if (message.messageId.equals(messageId) && !message.deleted) {
                    return message;
                }
            }
        }
        throw ApiError.notFound("message");
    }

    private static boolean isStreamer(Streaming streaming, Store.Member member) {
        return member != null && streaming.streamerId.equals(member.memberId);
    }

    private static String viewerKey(Store.Member member) {
        return member == null ? "visitor" : member.memberId;
    }

    /** Every opening by someone other than the streamer is a view, and counts its viewer as watching. */
    private static void countView(Streaming streaming, Store.Member viewer) {
        if (!isStreamer(streaming, viewer)) {
            streaming.viewCount++;
            if (streaming.status == ON_AIR) {
                streaming.watchers.put(viewerKey(viewer), System.currentTimeMillis());
            }
        }
    }

    private static int likeCount(Store store, Streaming streaming) {
        Store.Video video = store.videos.get(streaming.streamingId);
        return video == null ? 0 : video.likers.size();
    }

    private static String title(String title) throws ApiError {
        if (title == null || title.trim().isEmpty()) {
            throw new ApiError(400, 400, "Give the broadcast a title.");
        }
        return title.length() > 100 ? title.substring(0, 100) : title;
    }

    private static String linkUrl(Store store, Streaming streaming) {
        return store.cafeUrl + "/live/" + streaming.streamingId;
    }

    private static String statusMessage(int status) {
        switch (status) {
            case STOP:
                return "The broadcast has ended.";
            case VIDEO:
                return "The broadcast is published as a video.";
            case DELETED_VIDEO:
                return "The video was deleted.";
            default:
                return "";
        }
    }

    private static String mask(String userId) {
        return (userId.length() <= 2 ? userId.substring(0, 1) : userId.substring(0, 2)) + "***";
    }

    /** What a viewer (null for a visitor) may do on the broadcast, with the reason where not. */
    private static Map<String, Object> authority(Streaming streaming, Store.Member viewer) {
        boolean joined = viewer != null && Store.MEMBER.equals(viewer.status);
        Map<String, Object> authority = new LinkedHashMap<>();
        authority.put("chat", able(joined, viewer == null ? "Sign in to chat." : "Join the cafe to chat."));
        authority.put("like", able(viewer != null, "Sign in to like."));
        authority.put("report", able(viewer != null, "Sign in to report."));
        authority.put("deletion", able(isStreamer(streaming, viewer), "Only the streamer may delete it."));
        return authority;
    }

    private static Map<String, Object> able(boolean able, String errorMessage) {
        Map<String, Object> authority = new LinkedHashMap<>();
        authority.put("able", able);
        authority.put("errorMessage", able ? null : errorMessage);
        return authority;
    }

    /**
     * The broadcast as its viewer sees it. Its one quality names the address the broadcast would
     * play from; nothing serves it, as no picture reaches this server.
     */
    private static Map<String, Object> details(Store store, Streaming streaming, Store.Member viewer) throws ApiError {
        Store.Member streamer = store.member(streaming.streamerId);
        Map<String, Object> quality = new LinkedHashMap<>();
        quality.put("defaultVideo", true);
        quality.put("qualityId", "source");
        quality.put("title", "Source");
        quality.put("url", store.baseUrl + (streaming.status == ON_AIR
                ? "/live/" + streaming.liveId + "/playlist.m3u8"
                : "/vod/" + streaming.streamingId + ".mp4"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("streamerId", streamer.memberId);
        answer.put("own", isStreamer(streaming, viewer));
        answer.put("title", streaming.title);
        answer.put("nickName", streamer.nickname);
        answer.put("streamerProfileImageUrl", store.fileUrl(streamer.profileFileId));
        answer.put("streamingStatus", streaming.status);
        answer.put("thumbnailImage", store.fileUrl(streaming.thumbnailFileId));
        answer.put("qualities", Collections.singletonList(quality));
        answer.put("linkUrl", linkUrl(store, streaming));
        answer.put("authority", authority(streaming, viewer));
        answer.put("viewCount", streaming.viewCount);
        answer.put("likeCount", likeCount(store, streaming));
        answer.put("createDateTime", Store.time(streaming.createTime));
        return answer;
    }

    private static Map<String, Object> message(Store store, Message message, Store.Member viewer) throws ApiError {
        Store.Member writer = store.member(message.writerId);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("profileImageUrl", store.fileUrl(writer.profileFileId));
        item.put("streamingMessageType", message.type);
        item.put("nickName", writer.nickname);
        item.put("streamingMessageId", message.messageId);
        item.put("own", viewer != null && viewer.memberId.equals(message.writerId));
        item.put("userId", writer.memberId);
        item.put("contents", message.contents);
        return item;
    }

    /** The broadcasts of the status, of one streamer or of all, newest first. */
    private static List<Streaming> select(Store store, String streamerId, int status) {
        List<Streaming> list = new ArrayList<>();
        for (Streaming streaming : store.streamings.values()) {
            if (streaming.status == status && (streamerId == null || streaming.streamerId.equals(streamerId))) {
                list.add(streaming);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.createTime, a.createTime));
        return list;
    }

    /** The past broadcasts, newest first (sortBy 0) or the most viewed first (sortBy 1). */
    private static List<Streaming> videos(Store store, String streamerId, int sortBy) {
        List<Streaming> list = select(store, streamerId, VIDEO);
        if (sortBy == 1) {
            Collections.sort(list, Comparator.comparingInt((Streaming s) -> s.viewCount).reversed());
        }
        return list;
    }

    /** The items after the one with the cursor's id (all from the start without one), at most count. */
    private static List<Streaming> page(List<Streaming> list, String afterId, int count) {
        int from = 0;
        if (afterId != null && !afterId.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).streamingId.equals(afterId)) {
                    from = i + 1;
                    break;
                }
            }
        }
        return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
    }

    private static Map<String, Object> metadata(List<Streaming> all, List<Streaming> page) {
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("totalCount", all.size());
        metadata.put("last", page.isEmpty() || page.get(page.size() - 1) == all.get(all.size() - 1));
        metadata.put("lastStreamingId", page.isEmpty() ? null : page.get(page.size() - 1).streamingId);
        return metadata;
    }

    private static Map<String, Object> liveItems(Store store, List<Streaming> all, List<Streaming> page,
            Store.Member viewer) throws ApiError {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Streaming streaming : page) {
            Store.Member streamer = store.member(streaming.streamerId);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("streamerId", streamer.memberId);
            item.put("streamingId", streaming.streamingId);
            item.put("liveId", streaming.liveId);
            item.put("streamerProfileImageUrl", store.fileUrl(streamer.profileFileId));
            item.put("streamingStatus", streaming.status);
            item.put("title", streaming.title);
            item.put("createDateTime", Store.time(streaming.createTime));
            item.put("thumbnailImage", store.fileUrl(streaming.thumbnailFileId));
            item.put("nickName", streamer.nickname);
            item.put("viewCount", streaming.viewCount);
            item.put("likeCount", likeCount(store, streaming));
            item.put("own", isStreamer(streaming, viewer));
            items.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("streamings", items);
        answer.put("metadata", metadata(all, page));
        return answer;
    }

    private static Map<String, Object> videoItems(Store store, List<Streaming> all, List<Streaming> page,
            Store.Member viewer) throws ApiError {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Streaming streaming : page) {
            Store.Member streamer = store.member(streaming.streamerId);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("streamerId", streamer.memberId);
            item.put("streamerProfileImageUrl", store.fileUrl(streamer.profileFileId));
            item.put("streamingId", streaming.streamingId);
            item.put("title", streaming.title);
            item.put("createDateTime", Store.time(streaming.createTime));
            item.put("thumbnailImage", store.fileUrl(streaming.thumbnailFileId));
            item.put("nickName", streamer.nickname);
            item.put("viewCount", streaming.viewCount);
            item.put("own", isStreamer(streaming, viewer));
            item.put("playTime", (streaming.endTime - streaming.createTime) / 1000f);
            item.put("videoLikeCount", likeCount(store, streaming));
            item.put("likeCount", likeCount(store, streaming));
            item.put("encoded", true);
            items.add(item);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("streamingVideos", items);
        answer.put("metadata", metadata(all, page));
        return answer;
    }

    private static Map<String, Object> home(Store store, String streamerId, Call call) throws ApiError {
        List<Streaming> live = select(store, streamerId, ON_AIR);
        List<Streaming> videos = videos(store, streamerId, call.intParam("sortBy", 0));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("live", liveItems(store, live, page(live, null, PAGE_SIZE), call.member()));
        answer.put("vod", videoItems(store, videos, page(videos, null, PAGE_SIZE), call.member()));
        return answer;
    }

    private static Map<String, Object> liveList(Store store, String streamerId, Call call) throws ApiError {
        List<Streaming> live = select(store, streamerId, ON_AIR);
        return liveItems(store, live, page(live, call.param("lastStreamingId"), call.intParam("count", PAGE_SIZE)),
                call.member());
    }

    private static Map<String, Object> videoList(Store store, String streamerId, Call call) throws ApiError {
        List<Streaming> videos = videos(store, streamerId, call.intParam("sortBy", 0));
        return videoItems(store, videos, page(videos, call.param("lastVideoId"), call.intParam("count", PAGE_SIZE)),
                call.member());
    }

    /** The members who broadcast, live ones first, then by all their views; at most ten. */
    private static List<Map<String, Object>> popularStreamers(Store store, Store.Member viewer) {
        final Map<String, Integer> views = new LinkedHashMap<>();
        final Set<String> live = new HashSet<>();
        for (Streaming streaming : store.streamings.values()) {
            if (streaming.status == ON_AIR || streaming.status == VIDEO) {
                Integer sum = views.get(streaming.streamerId);
                views.put(streaming.streamerId, (sum == null ? 0 : sum) + streaming.viewCount);
                if (streaming.status == ON_AIR) {
                    live.add(streaming.streamerId);
                }
            }
        }
        List<String> ids = new ArrayList<>(views.keySet());
        Collections.sort(ids, (a, b) -> live.contains(a) != live.contains(b)
                ? (live.contains(a) ? -1 : 1) : views.get(b) - views.get(a));
        List<Map<String, Object>> streamers = new ArrayList<>();
        for (String id : ids.subList(0, Math.min(10, ids.size()))) {
            Store.Member member = store.members.get(id);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("streamerId", member.memberId);
            item.put("profileImageUrl", store.fileUrl(member.profileFileId));
            item.put("nickName", member.nickname);
            item.put("live", live.contains(id));
            item.put("own", viewer != null && viewer.memberId.equals(id));
            streamers.add(item);
        }
        return streamers;
    }
}
