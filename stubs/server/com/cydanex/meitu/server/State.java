// Stands in for the app server's database: the in-memory state of the server replacement, seeded from seed.json.
package com.cydanex.meitu.server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Everything the server knows. Seeded entities carry "ago" (hours before the load) instead of a time,
 * so lists that depend on dates (daily stars, hot rankings) look the same whenever the tests run.
 * Public fields so tests can read and arrange it; handlers run one at a time under the server's lock.
 */
public class State {
    public static class User {
        public String uid, mobile, username, password = "", nickname, avatar = "", topImage = "", topImageReview, sex = "1",
                province = "", city = "", occupationId = "", description = "", qq = "", weixin = "",
                authentication = "0", kind = "talent", orgCategory = "", rcwurl = "",
                contactPhone = "", contactQq = "", contactWx = "", contactLog = "";
        public int contactStatus = -1;
        public boolean fillInfo, guest, deleted;
        public List<String> tags = new ArrayList<>(), openids = new ArrayList<>();
        public List<Map<String, String>> phoneBook = new ArrayList<>();
    }

    public static class Photo { public String url, title = "", content = ""; }

    /** A work ("works") or an article ("article"); articles have no photos but a text body. */
    public static class Work {
        public String id, uid, kind = "works", title, description = "", cover, categoryId = "", posi = "",
                status = "1", logs = "", content = "", contestId, groupId, prize = "", cornerMark = "", copyrightId = "1";
        public int isSale, rank, views;
        public boolean selected;
        public double ago, starAgo = -1;
        public long time, starTime;
        public List<Photo> photos = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
        public LinkedHashSet<String> likes = new LinkedHashSet<>(), collects = new LinkedHashSet<>(), votes = new LinkedHashSet<>();
        public boolean article() { return "article".equals(kind); }
    }

    public static class Comment {
        public String id, kind = "works", wid, uid, content, parentId = "0", rootId = "0", toUid;
        public boolean read;
        public double ago;
        public long time;
        public List<String> at = new ArrayList<>();
    }

    public static class Mention { public String id, uid, senderUid, commentId, wid, kind; public long time; public boolean read; }

    public static class Letter {
        public String id, from, to, message;
        public boolean read;
        public double ago;
        public long time;
        public Set<String> deletedBy = new HashSet<>();
    }

    /** A notice in one of the boxes: "system", "works", "interaction", "fans". */
    public static class Notice {
        public String id, uid, box, senderUid = "0", title = "", note, fromType = "", fromId = "", worksId = "";
        public boolean read;
        public double ago;
        public long time;
    }

    public static class Announcement {
        public String id, title, cover, content = "";
        public double ago;
        public long time;
        public Set<String> readBy = new HashSet<>();
    }

    public static class Contest {
        public String id, title, cover, banner, description = "", content = "", stepName = "", stopName = "",
                startTime = "", stopTime = "", voteStartTime = "", voteStopTime = "", selectWorks = "1", menuIndex = "",
                buttonColor = "#000000", wordColor = "#FFFFFF", shareDescription = "", detailCover = "";
        public int step, stopDays, views, shares;
        public List<IdName> groups = new ArrayList<>();
    }

    public static class Evaluation { public String id, wid, guestUid, note = "", status = "0"; public long time; }
    public static class Follow { public String from, to; public long time; }
    public static class IdName { public String id, name; public IdName() {} public IdName(String id, String name) { this.id = id; this.name = name; } }
    public static class Category { public String id, name, icon, pid = "0"; public List<IdName> tags = new ArrayList<>(); }
    public static class Location { public String id, pid, shortTitle, title; }
    public static class Ad { public String slot, id, type, img, title, cover = ""; }
    public static class Splash { public String type, id, img, title; public int imgWidth, imgHeight; }
    public static class Job { public String position, name, money, pic, url, posi = ""; }
    public static class Auth { public String uid, name, number, image, note = "", status = "1"; public int type, orgCategory; }

    // ---- seeded data
    public List<User> users = new ArrayList<>();
    public List<Work> works = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Follow> follows = new ArrayList<>();
    public List<Letter> letters = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Announcement> announcements = new ArrayList<>();
    public List<Contest> contests = new ArrayList<>();
    public List<Evaluation> evaluations = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<IdName> essayCategories = new ArrayList<>(), occupations = new ArrayList<>(), orgCategories = new ArrayList<>(),
            sexes = new ArrayList<>(), reportTypes = new ArrayList<>(), pmReportTypes = new ArrayList<>(), copyrights = new ArrayList<>();
    public List<Location> regions = new ArrayList<>();
    public List<String> tags = new ArrayList<>(), hotWords = new ArrayList<>(), commentGuides = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<Splash> splashes = new ArrayList<>();
    public List<Job> jobs = new ArrayList<>();
    public Map<String, String> tabIcons = new LinkedHashMap<>();
    public String version = "", letterWarning = "", guestDescription = "", jobsUrl = "";
    public List<Auth> auths = new ArrayList<>();

    // ---- made while running
    public Map<String, String> sessions = new HashMap<>();      // token -> uid
    public Map<String, String> smsCodes = new HashMap<>();      // mobile -> last code sent
    public Map<String, Map<String, String>> bindKeys = new HashMap<>(); // bdkey -> third-party identity
    public Map<String, String> resetKeys = new HashMap<>();     // ckey -> uid
    public List<Mention> mentions = new ArrayList<>();
    public List<Map<String, String>> reports = new ArrayList<>(), feedback = new ArrayList<>(), shares = new ArrayList<>();
    public Map<String, byte[]> uploads = new HashMap<>();
    public int startups;
    public int pageSize = 10;
    private long seq = 1000;
    private final transient Random random = new Random();

    public static State seeded() {
        try (InputStreamReader in = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            State s = new Gson().fromJson(in, State.class);
            long now = System.currentTimeMillis();
            Function<Double, Long> at = ago -> now - (long) (ago * 3600_000L);
            s.works.forEach(w -> { w.time = at.apply(w.ago); if (w.starAgo >= 0) w.starTime = at.apply(w.starAgo); });
            s.comments.forEach(c -> c.time = at.apply(c.ago));
            s.letters.forEach(l -> l.time = at.apply(l.ago));
            s.notices.forEach(n -> n.time = at.apply(n.ago));
            s.announcements.forEach(a -> a.time = at.apply(a.ago));
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    // ---- lookups
    public String newId() { return String.valueOf(++seq); }
    public String newCode(int digits) { StringBuilder b = new StringBuilder(); for (int i = 0; i < digits; i++) b.append(random.nextInt(10)); return b.toString(); }
    public User user(String uid) { return find(users, u -> u.uid.equals(uid) && !u.deleted); }
    public User userByMobile(String mobile) { return find(users, u -> mobile.equals(u.mobile) && !u.deleted); }
    public User userByNickname(String n) { return find(users, u -> n.equals(u.nickname) && !u.deleted); }
    public User userByToken(String token) { return token == null ? null : user(sessions.getOrDefault(token, "")); }
    public Work work(String id) { return find(works, w -> w.id.equals(id)); }
    public Comment comment(String id) { return find(comments, c -> c.id.equals(id)); }
    public Contest contest(String id) { return find(contests, c -> c.id.equals(id)); }
    public Category category(String id) { return find(categories, c -> c.id.equals(id)); }
    public Ad ad(String slot) { return find(ads, a -> a.slot.equals(slot)); }
    public Auth auth(String uid) { return find(auths, a -> a.uid.equals(uid)); }
    public static <T> T find(List<T> list, Predicate<T> p) { return list.stream().filter(p).findFirst().orElse(null); }
    public static <T> List<T> where(List<T> list, Predicate<T> p) { return list.stream().filter(p).collect(Collectors.toList()); }

    public boolean follows(String from, String to) { return from != null && find(follows, f -> f.from.equals(from) && f.to.equals(to)) != null; }
    /** 0 none, 1 viewer follows target, 2 target follows viewer, 3 both. */
    public int ftype(String viewer, String target) { return (follows(viewer, target) ? 1 : 0) + (follows(target, viewer) ? 2 : 0); }
    public List<User> following(String uid) { return follows.stream().filter(f -> f.from.equals(uid)).sorted(newestFollow()).map(f -> user(f.to)).filter(Objects::nonNull).collect(Collectors.toList()); }
    public List<User> fans(String uid) { return follows.stream().filter(f -> f.to.equals(uid)).sorted(newestFollow()).map(f -> user(f.from)).filter(Objects::nonNull).collect(Collectors.toList()); }
    private static Comparator<Follow> newestFollow() { return Comparator.comparingLong((Follow f) -> f.time).reversed(); }

    /** Published works or articles (status 1), newest first. */
    public List<Work> published(String kind) {
        return works.stream().filter(w -> w.kind.equals(kind) && "1".equals(w.status) && user(w.uid) != null)
                .sorted(Comparator.comparingLong((Work w) -> w.time).reversed()).collect(Collectors.toList());
    }
    public List<Comment> commentsOf(Work w) { return where(comments, c -> c.wid.equals(w.id)); }

    /** Page n (from 1) of a list; page 0 asks for a reply's header data only and gets no items. */
    public <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * pageSize;
        return page < 1 || from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    // ---- sessions
    /** Opens a session for the user and returns the Session JSON the app stores. */
    public Map<String, Object> session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.uid);
        return m("uid", u.uid, "avatar", u.avatar, "authentication", u.authentication, "isSubscribe", u.tags.isEmpty() ? 0 : 1,
                "accessToken", token, "fillInfo", u.fillInfo, "tags", u.tags, "userType", u.guest ? "COMMENT" : "NORMAL");
    }

    public User newUser(String mobile) {
        User u = new User();
        u.uid = newId();
        u.mobile = mobile;
        u.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        u.avatar = FakeServer.img("avatar-" + u.uid);
        u.fillInfo = true;
        users.add(u);
        return u;
    }

    // ---- notices
    public void notify(String uid, String box, String sender, String title, String note, Work w) {
        if (uid == null || uid.equals(sender)) return;
        Notice n = new Notice();
        n.id = newId(); n.uid = uid; n.box = box; n.senderUid = sender == null ? "0" : sender; n.title = title; n.note = note;
        n.time = System.currentTimeMillis();
        if (w != null) { n.fromType = w.kind; n.fromId = w.id; n.worksId = w.id; }
        notices.add(n);
    }

    // ---- JSON of the app's models
    public static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    public static String time(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(t)); }
    public static String fmt(long t, String pattern) { return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t)); }
    public static List<Map<String, Object>> idNames(List<IdName> l) { return l.stream().map(i -> m("id", i.id, "name", i.name)).collect(Collectors.toList()); }
    public <T> List<Map<String, Object>> map(List<T> l, Function<T, Map<String, Object>> f) { return l.stream().map(f).collect(Collectors.toList()); }

    String name(List<IdName> l, String id) { IdName i = find(l, x -> x.id.equals(id)); return i == null ? "" : i.name; }
    String region(String id) { Location l = find(regions, x -> x.id.equals(id)); return l == null ? "" : l.shortTitle; }
    long worksCount(String uid) { return works.stream().filter(w -> w.uid.equals(uid) && !w.article() && "1".equals(w.status)).count(); }

    /** User (people and organisations) as seen by the viewer. */
    public Map<String, Object> user(User u, String viewer) {
        return m("uid", u.uid, "nickname", u.nickname, "avatar", u.avatar, "authentication", u.authentication,
                "description", u.description, "ftype", ftype(viewer, u.uid), "occupation_name", name(occupations, u.occupationId),
                "location_address", (region(u.province) + " " + region(u.city)).trim(),
                "fanNums", String.valueOf(fans(u.uid).size()), "followNums", String.valueOf(following(u.uid).size()),
                "worksNums", String.valueOf(worksCount(u.uid)), "topImage", u.topImage, "rcwurl", u.rcwurl,
                "contactStatus", u.contactStatus);
    }
    public List<Map<String, Object>> users(List<User> l, String viewer) { return map(l, u -> user(u, viewer)); }

    /** Production / SubProduction: a work or article in lists and on the detail screen. */
    public Map<String, Object> work(Work w, String viewer) {
        User owner = user(w.uid);
        Category c = category(w.categoryId);
        Contest k = w.contestId == null ? null : contest(w.contestId);
        return m("id", w.id, "uid", w.uid, "type", w.article() ? "2" : "1", "is_original", "1", "is_sale", w.isSale,
                "reprint", "0", "reprint_url", "", "title", w.title, "category_id", w.categoryId, "cover_m", w.cover, "cover", w.cover,
                "view_num", String.valueOf(w.views), "collect_num", String.valueOf(w.collects.size()),
                "comment_num", String.valueOf(commentsOf(w).size()), "like_num", String.valueOf(w.likes.size()),
                "add_time", time(w.time), "update_time", time(w.time), "islikes", w.likes.contains(viewer) ? 1 : 0,
                "iscollect", w.collects.contains(viewer) ? 1 : 0, "posi", w.posi, "description", w.description, "pname", w.prize,
                "user_info", owner == null ? null : user(owner, viewer),
                "show_url", FakeServer.BASE + "h5/" + w.kind + "/" + w.id, "image_data", photos(w), "status", w.status, "logs", w.logs,
                "ciid", k == null ? 0 : Integer.parseInt(k.id), "rank", rank(w), "vote_num", String.valueOf(w.votes.size()),
                "acinfo", k == null ? null : m("id", k.id, "app_cover", k.cover, "step", k.step, "vote_num", String.valueOf(w.votes.size()),
                        "rank", rank(w), "title", k.title, "app_works_detail_cover", k.detailCover, "status", w.selected ? "1" : "0"),
                "app_work_corner_mark", w.cornerMark, "v_user_location_province", owner == null ? "" : owner.province,
                "v_user_location_city", owner == null ? "" : owner.city, "parent_cate_id", c == null ? "" : c.pid);
    }
    /** PublishProduct: the work's images in order. */
    public List<Map<String, Object>> photos(Work w) {
        return map(w.photos, p -> m("imgeFile", p.url, "imgTitle", p.title, "imgContent", p.content, "isCover", p.url.equals(w.cover) ? 1 : 0));
    }

    /** A finalist's place by votes among its contest's finalists; otherwise its prize rank. */
    public int rank(Work w) {
        if (!w.selected) return w.rank;
        return 1 + (int) works.stream().filter(o -> o.selected && w.contestId.equals(o.contestId) && o.votes.size() > w.votes.size()).count();
    }
    public List<Map<String, Object>> works(List<Work> l, String viewer) { return map(l, w -> work(w, viewer)); }

    /** EssayListModel: an article in lists. */
    public Map<String, Object> essay(Work w) {
        User u = user(w.uid);
        return m("id", w.id, "title", w.title, "description", w.description, "cover", w.cover, "nickname", u.nickname,
                "username", u.nickname, "avatar", u.avatar, "add_time", time(w.time), "view_num", String.valueOf(w.views),
                "authentication", u.authentication);
    }

    public Map<String, Object> ad(Ad a) {
        return a == null ? null : m("id", a.id, "type", a.type, "img", a.img, "title", a.title, "cover", a.cover);
    }

    /** Active: a contest in lists. */
    public Map<String, Object> active(Contest k) {
        return m("id", k.id, "title", k.title, "app_cover", k.cover, "img", k.cover, "cover", k.cover, "stop_name", k.stopName,
                "type", "activity", "ismore", false);
    }

    /** ContentComment with its replies (ContentReplyComment). */
    public Map<String, Object> contentComment(Comment c) {
        User u = user(c.uid);
        List<Map<String, Object>> replies = comments.stream().filter(r -> r.rootId.equals(c.id))
                .sorted(Comparator.comparingLong(r -> r.time)).map(this::contentComment).collect(Collectors.toList());
        Map<String, Object> m = m("id", c.id, "uid", c.uid, "nickname", u == null ? "" : u.nickname, "avatar", u == null ? "" : u.avatar,
                "content", c.content, "addTime", time(c.time), "cover", "", "at", ats(c));
        if ("0".equals(c.rootId)) m.put("replyList", replies);
        return m;
    }
    List<Map<String, Object>> ats(Comment c) { return c.at.stream().map(n -> m("username", n)).collect(Collectors.toList()); }

    /** Comment in the inbox and outbox. */
    public Map<String, Object> inboxComment(Comment c) {
        User u = user(c.uid);
        Work w = work(c.wid);
        return m("id", c.id, "uid", c.uid, "nickname", u == null ? "" : u.nickname, "avatar", u == null ? "" : u.avatar,
                "content", c.content, "add_time", time(c.time), "cover", w == null ? "" : w.cover, "works_id", c.wid,
                "wtype", "article".equals(c.kind) ? "2" : "1");
    }

    /** SystemInfo / Interaction / ProductNotifyModel / FansModel: one notice. */
    public Map<String, Object> notice(Notice n, String viewer) {
        User s = user(n.senderUid);
        Work w = work(n.worksId);
        return m("id", n.id, "uid", n.uid, "type", n.box, "sender_uid", n.senderUid, "sender", s == null ? "系统" : s.nickname,
                "title", n.title, "note", n.note, "send_time", time(n.time), "from_type", n.fromType.isEmpty() ? "" : "article".equals(n.fromType) ? "2" : "1", "from_id", n.fromId,
                "read_time", "", "read_status", n.read ? "1" : "0", "status", "1", "isNew", n.read ? "0" : "1",
                "works_id", n.worksId, "works_title", w == null ? "" : w.title, "works_cover", w == null ? "" : w.cover,
                "sender_avatar", s == null ? "" : s.avatar, "sender_nickname", s == null ? "" : s.nickname,
                "sender_ftype", s == null ? 0 : ftype(viewer, s.uid));
    }

    // ---- counts for the red dots
    public List<Comment> inbox(String uid) {
        return comments.stream().filter(c -> uid.equals(c.toUid) && !uid.equals(c.uid))
                .sorted(Comparator.comparingLong((Comment c) -> c.time).reversed()).collect(Collectors.toList());
    }
    public long unreadNotices(String uid, String box) { return notices.stream().filter(n -> n.uid.equals(uid) && n.box.equals(box) && !n.read).count(); }
    public long unreadLetters(String uid) { return letters.stream().filter(l -> l.to.equals(uid) && !l.read && !l.deletedBy.contains(uid)).count(); }
    public long unreadComments(String uid) { return inbox(uid).stream().filter(c -> !c.read).count(); }
    public long unreadMentions(String uid) { return mentions.stream().filter(x -> x.uid.equals(uid) && !x.read).count(); }
    public long unreadAnnouncements(String uid) { return announcements.stream().filter(a -> !a.readBy.contains(uid)).count(); }
    public long waitingEvaluations(String uid) { return evaluations.stream().filter(e -> e.guestUid.equals(uid) && "0".equals(e.status)).count(); }
}
