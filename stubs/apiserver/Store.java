package apiserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * What the replacement API server knows, all in memory: the cafe with its members, boards,
 * articles, comments, likes and files, the banners, recorded streams and lounges. It starts with a
 * little sample data.
 */
class Store {
    static final String MEMBER = "MEMBER";
    static final String NOT_MEMBER = "NONE";
    static final int MANAGER_LEVEL = 999;
    static final int STAFF_LEVEL = 99;

    static class Member {
        String memberId;
        int userNo;
        String nickname;
        String levelName;
        int level;
        /** MEMBER, or NONE for someone who has not joined the cafe. */
        String status;
        int visitCount;
        String profileFileId;
    }

    static class Board {
        int menuId;
        String menuName;
        /** Only members may read it. */
        boolean memberOnly;
        /** "NOTICE", "EVENT" or null for a plain board. */
        String kind;
    }

    static class Part {
        /** "text", "image" or "video". */
        String type;
        String text;
        String fileId;
        String videoId;
        int attachId;
    }

    static class Article {
        int articleId;
        int menuId;
        String subject;
        String writerId;
        long writeTime;
        int readCount;
        final List<Part> parts = new ArrayList<>();
        final Set<String> likers = new HashSet<>();
        final Set<String> reporters = new HashSet<>();
    }

    static class Comment {
        int commentNo;
        int articleId;
        /** 0 for a comment on the article. */
        int parentCommentNo;
        String writerId;
        String content;
        long writeTime;
        String targetUserIdNo;
        /** A deleted comment that still has replies stays, without its text. */
        boolean deleted;
        /** The members who reported it (lounge comments). */
        final Set<String> reporters = new HashSet<>();
    }

    static class StoredFile {
        String contentType;
        byte[] bytes;
    }

    static class Banner {
        String fileId;
        String mediaType;
        int articleId;
        String videoId;
        String appScheme;
    }

    /** A recorded stream, as far as its likes go. */
    static class Video {
        String videoId;
        final Set<String> likers = new HashSet<>();
    }

    static class Lounge {
        long loungeNo;
        String regionName;
        String langCode;
        String coverFileId;
        /** The lounge's own home: its layout and banners, as the cafe's. */
        int bannerLayout = 2;
        final List<Banner> mainBanners = new ArrayList<>();
        final List<Banner> listBanners = new ArrayList<>();
    }

    /** A video being uploaded in chunks. */
    static class VideoUpload {
        String fileName;
        long fileSize;
        final Map<Integer, byte[]> chunks = new TreeMap<>();
        String fileId;
    }

    /** The server's own URL, e.g. "http://127.0.0.1:38101"; set when it starts. */
    String baseUrl;

    String cafeName = "Sample Cafe";
    String cafeDesc = "A cafe for the players of the sample game.";
    String cafeUrl = "https://cafe.example/sample";
    String cafeType = "C";
    /** The cafe (and its lounges) offers live streaming: the status's "live", which brings the streaming tab. */
    boolean streaming = true;
    String iconFileId;
    String coverFileId;
    String allPhotos = "All Photos";
    String allVideos = "All Videos";
    int todayVisitCount = 12;
    int bannerLayout = 2;

    final Map<String, Member> members = new LinkedHashMap<>();
    /** Access token to member id. */
    final Map<String, String> tokens = new LinkedHashMap<>();
    /** How often each usage code was counted. */
    final Map<String, Integer> statistics = new LinkedHashMap<>();
    final List<Board> boards = new ArrayList<>();
    final Map<Integer, Article> articles = new TreeMap<>();
    final Map<Integer, Comment> comments = new TreeMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Image upload session keys. */
    final Set<String> uploadKeys = new HashSet<>();
    final Map<String, VideoUpload> videoUploads = new LinkedHashMap<>();
    final Map<String, Video> videos = new LinkedHashMap<>();
    final List<Banner> mainBanners = new ArrayList<>();
    final List<Banner> listBanners = new ArrayList<>();
    final List<Lounge> lounges = new ArrayList<>();
    /** The polls of lounge posts, by poll number (see MootArticleRoutes). */
    final Map<Long, MootArticleRoutes.Poll> polls = new LinkedHashMap<>();
    /** Broadcasts, live or recorded, by streaming id (see StreamingRoutes). */
    final Map<String, StreamingRoutes.Streaming> streamings = new LinkedHashMap<>();
    /** The members who agreed to the broadcasting terms. */
    final Set<String> streamingAgreements = new HashSet<>();

    private int nextId = 1;

    Store() {
        long now = System.currentTimeMillis();
        long hour = 60 * 60 * 1000L;

        addMember("alice", 1001, "Alice", "Manager", MANAGER_LEVEL, MEMBER, 0xd9534f);
        addMember("bob", 1002, "Bob", "Member", 1, MEMBER, 0x5bc0de);
        addMember("carol", 1003, "Carol", "Visitor", 0, NOT_MEMBER, 0x5cb85c);
        iconFileId = addFile(Png.solid(96, 96, 0x3b7adb));
        coverFileId = addFile(Png.solid(320, 144, 0x223344));

        Board notice = addBoard("Notices", false, "NOTICE");
        Board free = addBoard("Free Board", false, null);
        Board members = addBoard("Members Only", true, null);

        Article welcome = addArticle(notice.menuId, "Welcome to the cafe", "alice", now - 48 * hour);
        addText(welcome, "Say hello in the free board, and read the rules first.");
        Article tips = addArticle(free.menuId, "First match tips", "bob", now - 24 * hour);
        addText(tips, "Stay near your team, and keep an eye on the map.");
        addImage(tips, Png.solid(320, 180, 0xf0ad4e));
        Article clip = addArticle(free.menuId, "Boss fight clip", "alice", now - 5 * hour);
        addText(clip, "The whole fight, in one take.");
        addVideo(clip, "v1", Png.solid(320, 180, 0x6f42c1));
        Article secret = addArticle(members.menuId, "Guild meeting on Friday", "bob", now - 2 * hour);
        addText(secret, "Members meet at eight.");
        addImage(secret, Png.solid(320, 180, 0x20c997));

        Comment first = addComment(tips.articleId, 0, "carol", "Thanks, this helped a lot!", now - 20 * hour);
        addComment(tips.articleId, first.commentNo, "bob", "@carol glad to hear it.", now - 19 * hour).targetUserIdNo = "carol";
        addComment(tips.articleId, 0, "alice", "Pinned to the notices soon.", now - 10 * hour);

        Video video = new Video();
        video.videoId = "v1";
        video.likers.add("bob");
        videos.put(video.videoId, video);

        mainBanners.add(banner(Png.solid(640, 240, 0x337ab7), "A", welcome.articleId, null, null));
        listBanners.add(banner(Png.solid(320, 120, 0x6f42c1), "M", clip.articleId, "v1", null));
        listBanners.add(banner(Png.solid(320, 120, 0xf0ad4e), "A", tips.articleId, null, null));
        listBanners.add(banner(Png.solid(320, 120, 0x5cb85c), "S", 0, null, "sample://shop"));

        // Each lounge has its own home: the global lounge's banners are the cafe's; the Japanese
        // lounge's are a main banner of the tips article and the shop.
        Lounge global = addLounge(1, "Global", "en", 0x337ab7);
        global.mainBanners.add(banner(Png.solid(640, 240, 0x337ab7), "A", welcome.articleId, null, null));
        global.listBanners.add(banner(Png.solid(320, 120, 0x6f42c1), "M", clip.articleId, "v1", null));
        global.listBanners.add(banner(Png.solid(320, 120, 0xf0ad4e), "A", tips.articleId, null, null));
        global.listBanners.add(banner(Png.solid(320, 120, 0x5cb85c), "S", 0, null, "sample://shop"));
        Lounge japan = addLounge(2, "Japan", "ja", 0xd9534f);
        japan.mainBanners.add(banner(Png.solid(640, 240, 0xd9534f), "A", tips.articleId, null, null));
        japan.listBanners.add(banner(Png.solid(320, 120, 0x5cb85c), "S", 0, null, "sample://shop"));
        MootArticleRoutes.addPoll(this, tips.articleId, "Which map do you play most?", "Harbor", "Desert", "Snowfield");
    }

    int nextId() {
        return nextId++;
    }

    String addFile(byte[] png) {
        return addFile("image/png", png);
    }

    String addFile(String contentType, byte[] bytes) {
        StoredFile file = new StoredFile();
        file.contentType = contentType;
        file.bytes = bytes;
        String id = "f" + nextId();
        files.put(id, file);
        return id;
    }

    /** The URL a stored file is served at, or null for none. */
    String fileUrl(String fileId) {
        return fileId == null ? null : baseUrl + "/files/" + fileId;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    Member member(String memberId) throws ApiError {
        Member member = members.get(memberId);
        if (member == null) {
            throw ApiError.notFound("member");
        }
        return member;
    }

    Article article(int articleId) throws ApiError {
        Article article = articles.get(articleId);
        if (article == null) {
            throw ApiError.notFound("article");
        }
        return article;
    }

    Board board(int menuId) {
        for (Board board : boards) {
            if (board.menuId == menuId) {
                return board;
            }
        }
        return null;
    }

    /** True when the member may read the board's articles; a null member is a visitor. */
    boolean canRead(Member member, Board board) {
        return !board.memberOnly || member != null && MEMBER.equals(member.status);
    }

    /** The comments of an article that reply to none, or the replies to one comment, oldest first. */
    List<Comment> children(int articleId, int parentCommentNo) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.articleId == articleId && comment.parentCommentNo == parentCommentNo) {
                list.add(comment);
            }
        }
        return list;
    }

    private void addMember(String memberId, int userNo, String nickname, String levelName, int level,
            String status, int color) {
        Member member = new Member();
        member.memberId = memberId;
        member.userNo = userNo;
        member.nickname = nickname;
        member.levelName = levelName;
        member.level = level;
        member.status = status;
        member.visitCount = userNo % 100;
        member.profileFileId = addFile(Png.solid(64, 64, color));
        members.put(memberId, member);
    }

    private Board addBoard(String name, boolean memberOnly, String kind) {
        Board board = new Board();
        board.menuId = boards.size() + 1;
        board.menuName = name;
        board.memberOnly = memberOnly;
        board.kind = kind;
        boards.add(board);
        return board;
    }

    private Article addArticle(int menuId, String subject, String writerId, long writeTime) {
        Article article = new Article();
        article.articleId = nextId();
        article.menuId = menuId;
        article.subject = subject;
        article.writerId = writerId;
        article.writeTime = writeTime;
        articles.put(article.articleId, article);
        return article;
    }

    private void addText(Article article, String text) {
        Part part = new Part();
        part.type = "text";
        part.text = text;
        article.parts.add(part);
    }

    private void addImage(Article article, byte[] png) {
        Part part = new Part();
        part.type = "image";
        part.fileId = addFile(png);
        part.attachId = nextId();
        article.parts.add(part);
    }

    private void addVideo(Article article, String videoId, byte[] thumbnail) {
        Part part = new Part();
        part.type = "video";
        part.videoId = videoId;
        part.fileId = addFile(thumbnail);
        part.attachId = nextId();
        article.parts.add(part);
    }

    private Comment addComment(int articleId, int parentCommentNo, String writerId, String content, long writeTime) {
        Comment comment = new Comment();
        comment.commentNo = nextId();
        comment.articleId = articleId;
        comment.parentCommentNo = parentCommentNo;
        comment.writerId = writerId;
        comment.content = content;
        comment.writeTime = writeTime;
        comments.put(comment.commentNo, comment);
        return comment;
    }

    private Banner banner(byte[] png, String mediaType, int articleId, String videoId, String appScheme) {
        Banner banner = new Banner();
        banner.fileId = addFile(png);
        banner.mediaType = mediaType;
        banner.articleId = articleId;
        banner.videoId = videoId;
        banner.appScheme = appScheme;
        return banner;
    }

    private Lounge addLounge(long loungeNo, String regionName, String langCode, int color) {
        Lounge lounge = new Lounge();
        lounge.loungeNo = loungeNo;
        lounge.regionName = regionName;
        lounge.langCode = langCode;
        lounge.coverFileId = addFile(Png.solid(320, 120, color));
        lounges.add(lounge);
        return lounge;
    }
}
