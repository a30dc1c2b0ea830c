package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The routes about the cafe as a whole: sign-in, status, info, menus, banners, members, and the
 * lounges of the lounge flavour.
 */
class CafeRoutes {

    static void register(ApiServer server, final Store store) {
        // The sign-in service's: hands out an access token for the member.
        server.route("POST", "/signin", call -> {
            Store.Member member = store.member(call.param("memberId"));
            String token = UUID.randomUUID().toString();
            store.tokens.put(token, member.memberId);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("accessToken", token);
            answer.put("memberId", member.memberId);
            answer.put("userNo", member.userNo);
            return answer;
        });

        server.route("GET", "/cafe/status", call -> status(store, call.member()));

        server.route("POST", "/statistics", call -> {
            store.statistics.merge(call.param("code"), 1, Integer::sum);
            return new LinkedHashMap<String, Object>();
        });

        server.route("GET", "/cafe", call -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("cafeName", store.cafeName);
            info.put("desc", store.cafeDesc);
            info.put("cafeUrl", store.cafeUrl);
            info.put("iconImageUrl", store.fileUrl(store.iconFileId));
            info.put("topCoverImageUrl", store.fileUrl(store.coverFileId));
            List<Map<String, Object>> managers = new ArrayList<>();
            int memberCount = 0;
            for (Store.Member member : store.members.values()) {
                if (member.level == Store.MANAGER_LEVEL) {
                    managers.add(Collections.<String, Object>singletonMap("nickname", member.nickname));
                }
                if (Store.MEMBER.equals(member.status)) {
                    memberCount++;
                }
            }
            info.put("managers", managers);
            info.put("memberCount", memberCount);
            info.put("todayVisitCount", store.todayVisitCount);
            info.put("articleCount", store.articles.size());
            return info;
        });

        server.route("GET", "/menus", call -> {
            List<Map<String, Object>> menus = new ArrayList<>();
            for (Store.Board board : store.boards) {
                Map<String, Object> menu = new LinkedHashMap<>();
                menu.put("menuId", board.menuId);
                menu.put("menuName", board.menuName);
                menu.put("type", "BOARD");
                menus.add(menu);
            }
            Map<String, Object> metadata = new LinkedHashMap<>();
            metadata.put("allPhotos", store.allPhotos);
            metadata.put("allVideos", store.allVideos);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("menus", menus);
            answer.put("metadata", metadata);
            return answer;
        });

        server.route("GET", "/banners", call -> banners(store, store.bannerLayout, store.mainBanners, store.listBanners));

        server.route("GET", "/members/me", call ->
                Collections.singletonMap("userId", call.signedInMember().memberId));

        server.route("GET", "/members/([^/]+)/profile", call -> {
            // One's own profile is shown to members of the cafe only; another member's to anyone.
            Store.Member member = "me".equals(call.path(1)) ? call.cafeMember() : store.member(call.path(1));
            return profile(store, member);
        });

        server.route("GET", "/connections", call -> {
            Map<String, Object> apis = Collections.<String, Object>singletonMap("video",
                    Collections.singletonList(store.baseUrl + "/video"));
            return Collections.singletonMap("optional", Collections.singletonMap("apis", apis));
        });

        server.route("GET", "/streaming/requirements", call -> {
            call.cafeMember();
            return Collections.singletonMap("success", true);
        });

        server.route("GET", "/moot/lounges", call -> {
            List<Map<String, Object>> lounges = new ArrayList<>();
            for (Store.Lounge lounge : store.lounges) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("loungeNo", lounge.loungeNo);
                item.put("regionName", lounge.regionName);
                item.put("langCode", lounge.langCode);
                item.put("coverUrl", store.fileUrl(lounge.coverFileId));
                lounges.add(item);
            }
            return Collections.singletonMap("data", lounges);
        });

        server.route("GET", "/moot/lounges/(\\d+)/status", call -> {
            lounge(store, call.pathInt(1));
            return status(store, call.member());
        });
        // A lounge number below zero is the cafe.
        server.route("GET", "/moot/lounges/-\\d+/status", call -> status(store, call.member()));

        server.route("GET", "/moot/lounges/(\\d+)/banners", call -> {
            Store.Lounge lounge = lounge(store, call.pathInt(1));
            return Collections.singletonMap("data", banners(store, lounge.bannerLayout, lounge.mainBanners, lounge.listBanners));
        });

        server.route("GET", "/moot/lounges/(\\d+)/community", call -> {
            lounge(store, call.pathInt(1));
            Map<String, Object> boardInfo = new LinkedHashMap<>();
            Map<String, Object> news = new LinkedHashMap<>();
            long now = System.currentTimeMillis();
            for (Store.Board board : store.boards) {
                if ("NOTICE".equals(board.kind)) {
                    boardInfo.put("noticeBoardNo", board.menuId);
                    news.put("hasNewNoticePost", now - newest(store, board.kind) < 24 * 60 * 60 * 1000L);
                } else if ("EVENT".equals(board.kind)) {
                    boardInfo.put("eventBoardNo", board.menuId);
                    news.put("hasNewEventPost", now - newest(store, board.kind) < 24 * 60 * 60 * 1000L);
                }
            }
            Map<String, Object> loungeDetail = new LinkedHashMap<>();
            loungeDetail.put("boardInfo", boardInfo);
            loungeDetail.put("news", news);
            return Collections.singletonMap("data", Collections.singletonMap("loungeDetail", loungeDetail));
        });

        server.route("GET", "/moot/communities/(\\d+)", call -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("communityId", call.pathInt(1));
            answer.put("name", store.cafeName);
            return answer;
        });
    }

    /** The cafe's status as the member (null for a visitor) sees it. */
    private static Map<String, Object> status(Store store, Store.Member member) {
        boolean joined = member != null && Store.MEMBER.equals(member.status);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("cafeType", store.cafeType);
        status.put("live", store.streaming);
        status.put("liveAuthority", joined);
        status.put("memberStatus", member == null ? Store.NOT_MEMBER : member.status);
        status.put("countHidden", false);
        status.put("eventUpdateTimestamp", newest(store, "EVENT"));
        status.put("noticeUpdateTimestamp", newest(store, "NOTICE"));
        return status;
    }

    /** The time of the newest article on the boards of a kind, or 0. */
    private static long newest(Store store, String kind) {
        long newest = 0;
        for (Store.Article article : store.articles.values()) {
            Store.Board board = store.board(article.menuId);
            if (board != null && kind.equals(board.kind)) {
                newest = Math.max(newest, article.writeTime);
            }
        }
        return newest;
    }

    /** A home: the cafe's, or a lounge's. */
    private static Map<String, Object> banners(Store store, int layout, List<Store.Banner> mains,
            List<Store.Banner> banners) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("layout", layout);
        answer.put("mains", bannerList(store, mains));
        answer.put("banners", bannerList(store, banners));
        return answer;
    }

    private static List<Map<String, Object>> bannerList(Store store, List<Store.Banner> banners) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Banner banner : banners) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("imageUrl", store.fileUrl(banner.fileId));
            item.put("mediaType", banner.mediaType);
            item.put("articleId", banner.articleId);
            item.put("videoId", banner.videoId);
            item.put("appScheme", banner.appScheme);
            list.add(item);
        }
        return list;
    }

    static Map<String, Object> profile(Store store, Store.Member member) {
        int written = 0;
        int liked = 0;
        for (Store.Article article : store.articles.values()) {
            if (article.writerId.equals(member.memberId)) {
                written++;
            }
            if (article.likers.contains(member.memberId)) {
                liked++;
            }
        }
        int commented = 0;
        for (Store.Comment comment : store.comments.values()) {
            if (!comment.deleted && comment.writerId.equals(member.memberId)) {
                commented++;
            }
        }
        Map<String, Object> count = new LinkedHashMap<>();
        count.put("write", written);
        count.put("comment", commented);
        count.put("like", liked);
        count.put("live", StreamingRoutes.broadcastCount(store, member.memberId));
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("memberId", member.memberId);
        profile.put("nickname", member.nickname);
        profile.put("profileImage", store.fileUrl(member.profileFileId));
        profile.put("memberLevelName", member.levelName);
        profile.put("visitCount", member.visitCount);
        profile.put("live", StreamingRoutes.broadcastCount(store, member.memberId) > 0);
        profile.put("count", count);
        return profile;
    }

    private static Store.Lounge lounge(Store store, long loungeNo) throws ApiError {
        for (Store.Lounge lounge : store.lounges) {
            if (lounge.loungeNo == loungeNo) {
                return lounge;
            }
        }
        throw ApiError.notFound("lounge");
    }
}
