// Stands in for the app server's endpoints: one small handler per path over State, answering with the JSON the app reads.
package com.cydanex.meitu.server;

import com.cydanex.meitu.server.State.*;
import com.google.gson.reflect.TypeToken;

import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static com.cydanex.meitu.server.State.m;

/** The routing table. A handler returns the reply's data (encrypted by the server) or throws Fail. */
final class Api {
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        String token;
        byte[] file;
        User user;

        String p(String k) { return p.getOrDefault(k, ""); }
        String need(String k) {
            String v = p.get(k);
            if (v == null || v.trim().isEmpty()) throw new Fail(400, "参数错误");
            return v.trim();
        }
        int page() { try { return Integer.parseInt(p("page")); } catch (NumberFormatException e) { return 1; } }
        User me() { if (user == null) throw new Fail(401, "请先登录"); return user; }
        String viewer() { return user == null ? null : user.uid; }
    }

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    interface Handler { Object handle(Req r); }

    private final Map<String, Handler> routes = new HashMap<>();
    private final State s;

    Api(State s) {
        this.s = s;
        start(); login(); home(); content(); comments(); social(); messages(); contests(); evaluate(); search(); account(); uploads();
    }

    Object call(String route, Req r) {
        Handler h = routes.get(route);
        if (h == null) throw new Fail(404, "接口不存在");
        r.user = s.userByToken(r.token);
        return h.handle(r);
    }

    private void on(String route, Handler h) { routes.put(route, h); }
    private static Object ok() { return m(); }
    private static long now() { return System.currentTimeMillis(); }
    private static void check(boolean ok, String msg) { if (!ok) throw new Fail(400, msg); }

    /** {listKey: items of the page, pageKey: page} with the page as a string or a number. */
    private <T> Map<String, Object> paged(Req r, List<T> all, java.util.function.Function<T, Object> f, String listKey, String pageKey, boolean number) {
        return m(listKey, s.page(all, r.page()).stream().map(f).collect(Collectors.toList()), pageKey, number ? (Object) r.page() : String.valueOf(r.page()));
    }
    private Map<String, Object> worksPage(Req r, List<Work> all, String listKey, String pageKey) {
        return paged(r, all, w -> s.work(w, r.viewer()), listKey, pageKey, false);
    }
    private Map<String, Object> usersPage(Req r, List<User> all, boolean numberPage) {
        return paged(r, all, u -> s.user(u, r.viewer()), "list", "page", numberPage);
    }
    private Work work(String id, String kind) {
        Work w = s.work(id);
        check(w != null && (kind == null || w.kind.equals(kind)), "内容不存在或已删除");
        return w;
    }
    private User other(String uid) {
        User u = s.user(uid);
        check(u != null, "用户不存在");
        return u;
    }
    private void checkCode(String mobile, String code) {
        check(code.equals(s.smsCodes.get(mobile)), "验证码错误");
        s.smsCodes.remove(mobile);
    }
    private static void checkPassword(String pw, String repeat) {
        check(pw.length() >= 6 && pw.length() <= 20, "密码长度为6-20位");
        check(pw.equals(repeat), "两次输入的密码不一致");
    }
    private List<Work> byScore(List<Work> l) {
        l.sort(Comparator.comparingInt((Work w) -> w.likes.size() * 10 + w.views).reversed());
        return l;
    }
    /** Users who like the work, the latest first. */
    private List<User> likers(Work w) {
        List<User> l = new ArrayList<>();
        w.likes.forEach(uid -> { if (s.user(uid) != null) l.add(0, s.user(uid)); });
        return l;
    }
    private List<User> people(String kind) {
        List<User> l = State.where(s.users, u -> kind.equals(u.kind) && !u.deleted);
        l.sort(Comparator.comparingInt((User u) -> s.fans(u.uid).size()).reversed());
        return l;
    }
    private String upload(Req r) {
        check(r.file != null && r.file.length > 0, "请选择图片");
        String name = "up" + s.newId() + ".jpg";
        s.uploads.put(name, r.file);
        return FakeServer.BASE + "img/" + name;
    }
    private Map<String, Object> ads(String prefix) {
        return m("advData", s.ad(s.ad(prefix)), "advData1", s.ad(s.ad(prefix + "1")), "advData2", s.ad(s.ad(prefix + "2")));
    }

    // ---- app start, shell
    private void start() {
        on("site/last-startup", r -> { s.startups++; return ok(); });
        on("set/refer-uc-token", r -> { r.me(); return ok(); });
        on("site/splash-screen-new-more", r -> {
            double ratio;
            try { ratio = Double.parseDouble(r.p("width")) / Double.parseDouble(r.p("height")); } catch (Exception e) { ratio = 0.56; }
            final double want = ratio;
            Splash sp = s.splashes.stream().min(Comparator.comparingDouble(x -> Math.abs((double) x.imgWidth / x.imgHeight - want))).orElse(null);
            return sp == null ? null : m("type", sp.type, "id", sp.id, "img", sp.img, "title", sp.title, "imgWidth", sp.imgWidth, "imgHeight", sp.imgHeight);
        });
        on("site/version", r -> m("v", s.version));
        on("site/adv-home", r -> s.ad(s.ad("home")));
        on("adv/adv-data", r -> s.ad(s.ad(r.p("id"))));
        on("site/get-tab-icon", r -> new LinkedHashMap<>(s.tabIcons));
        on("notify/isnew-all", r -> {
            String me = r.viewer();
            Map<String, Object> m = m("at", me != null && s.unreadMentions(me) > 0, "comment", me != null && s.unreadComments(me) > 0,
                    "pm", me != null && s.unreadLetters(me) > 0, "announcement", me != null && s.unreadAnnouncements(me) > 0,
                    "fans", me != null && s.unreadNotices(me, "fans") > 0, "interaction", me != null && s.unreadNotices(me, "interaction") > 0,
                    "works", me != null && s.unreadNotices(me, "works") > 0, "System", me != null && s.unreadNotices(me, "system") > 0);
            m.put("notifi", (boolean) m.get("System") || (boolean) m.get("works") || (boolean) m.get("interaction"));
            m.put("msg", (boolean) m.get("pm") || (boolean) m.get("notifi"));
            m.put("note", s.evaluations.stream().anyMatch(e -> "1".equals(e.status)) ? 1 : 0);
            return m;
        });
        on("notify/get-nums", r -> {
            String me = r.me().uid;
            long system = s.unreadNotices(me, "system"), works = s.unreadNotices(me, "works"), inter = s.unreadNotices(me, "interaction"),
                    pm = s.unreadLetters(me);
            return m("works", works, "announcement", s.unreadAnnouncements(me), "msg", pm + system + works + inter, "pm", pm,
                    "comment", s.unreadComments(me), "notifi", system + works + inter, "System", system, "fans", s.unreadNotices(me, "fans"),
                    "at", s.unreadMentions(me), "interaction", inter, "note", s.waitingEvaluations(me));
        });
    }

    /** HTML pages read by web views (not enveloped), or null when the path is no page. */
    String page(String route, Map<String, String> query) {
        String title, body;
        if (route.equals("site/protocol")) { title = "用户协议"; body = "<p>欢迎使用本应用。注册即表示您同意遵守本协议。</p><p>您上传的作品须为本人拍摄或已获授权。</p>"; }
        else if (route.equals("site/privacy")) { title = "隐私政策"; body = "<p>我们仅收集提供服务所必需的信息：手机号、设备标识与您上传的内容。</p><p>未经您的同意，我们不会向第三方提供您的个人信息。</p>"; }
        else if (route.equals("site/sample-info")) { title = "样片展商说明"; body = "<p>样片展商可在作品中标注可售，买家通过联系方式与您沟通。</p>"; }
        else if (route.startsWith("h5/")) {
            String[] p = (route + "/").split("/");
            String id = p.length > 2 ? p[2] : "";
            Announcement a = State.find(s.announcements, x -> x.id.equals(id));
            Contest k = s.contest(id);
            Category c = s.category(id);
            Work w = s.work(id);
            if (p[1].equals("announcement") && a != null) { title = a.title; body = "<p>" + a.content + "</p>"; }
            else if (p[1].equals("activity") && k != null) { title = k.title; body = "<p>" + k.description + "</p><p>" + k.content + "</p>"; }
            else if (p[1].equals("category") && c != null) { title = c.name; body = "<p>精选" + c.name + "作品</p>"; }
            else if ((p[1].equals("jobs") || p[1].equals("rcw"))) {
                title = "招聘";
                body = s.jobs.stream().map(j -> "<p>" + j.position + " · " + j.name + " · " + j.money + "</p>").collect(Collectors.joining());
            } else if ((p[1].equals("works") || p[1].equals("article")) && w != null) {
                StringBuilder b = new StringBuilder("<p>" + w.description + "</p>");
                for (int i = 0; i < w.photos.size(); i++)
                    b.append("<a href=\"hgtk://scan=").append(i).append("\"><img src=\"").append(w.photos.get(i).url).append("\" width=\"100%\"/></a><p>").append(w.photos.get(i).title).append("</p>");
                if (w.article()) b.append("<p>").append(w.content).append("</p>");
                title = w.title; body = b.toString();
            } else return null;
        } else return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    // ---- sign in
    private void login() {
        on("site/sms-code", r -> {
            String mobile = r.need("mobile");
            check(mobile.matches("1\\d{10}"), "请输入正确的手机号");
            s.smsCodes.put(mobile, s.newCode(6));
            return ok();
        });
        on("site/mobile-login", r -> {
            String mobile = r.need("username");
            checkCode(mobile, r.need("password"));
            User u = s.userByMobile(mobile);
            return s.session(u != null ? u : s.newUser(mobile));
        });
        on("site/login", r -> {
            String name = r.need("username"), pw = r.need("password");
            User u = State.find(s.users, x -> !x.deleted && (name.equals(x.mobile) || name.equals(x.username)));
            check(u != null && !u.password.isEmpty() && u.password.equals(pw), "账号或密码错误");
            return s.session(u);
        });
        on("site/login-third-party-new", r -> {
            String type = r.need("type");
            String key = type + ":" + ("weixin".equals(type) ? r.need("code") : r.need("openid"));
            User u = State.find(s.users, x -> !x.deleted && x.openids.contains(key));
            if (u != null) return s.session(u);
            String bdkey = UUID.randomUUID().toString().replace("-", "");
            s.bindKeys.put(bdkey, new HashMap<>(Map.of("key", key, "name", r.p("name"), "avatar", r.p("avatar"))));
            return m("bdkey", bdkey);
        });
        on("site/third-party-bind", r -> {
            String mobile = r.need("mobile");
            Map<String, String> bind = s.bindKeys.get(r.need("bdkey"));
            check(bind != null, "授权已过期，请重新登录");
            checkCode(mobile, r.need("code"));
            s.bindKeys.remove(r.p("bdkey"));
            User u = s.userByMobile(mobile);
            if (u == null) {
                u = s.newUser(mobile);
                if (!bind.get("name").isEmpty()) u.nickname = bind.get("name");
                if (!bind.get("avatar").isEmpty()) u.avatar = bind.get("avatar");
            }
            u.openids.add(bind.get("key"));
            return s.session(u);
        });
        on("site/forgot-password", r -> {
            String mobile = r.need("account");
            User u = s.userByMobile(mobile);
            check(u != null, "该手机号未注册");
            checkCode(mobile, r.need("code"));
            String ckey = UUID.randomUUID().toString().replace("-", "");
            s.resetKeys.put(ckey, u.uid);
            return m("ckey", ckey);
        });
        on("site/reset-password", r -> {
            User u = s.user(s.resetKeys.getOrDefault(r.need("ckey"), ""));
            check(u != null, "验证已过期，请重新验证");
            checkPassword(r.need("password"), r.p("password_repeat"));
            s.resetKeys.remove(r.p("ckey"));
            u.password = r.p("password");
            return ok();
        });
    }

    // ---- home, discover, lists of works
    private void home() {
        on("subscribe/get", r -> {
            List<String> mine = r.user == null ? new ArrayList<>() : r.user.tags;
            return m("tags", s.tags, "utags", mine, "unTags", State.where(s.tags, t -> !mine.contains(t)));
        });
        on("subscribe/set", r -> {
            List<String> tags = FakeServer.GSON.fromJson(r.need("tags"), new TypeToken<List<String>>() {}.getType());
            tags = State.where(tags, s.tags::contains);
            check(!tags.isEmpty(), "请至少选择一个标签");
            r.me().tags = new ArrayList<>(tags);
            return ok();
        });
        on("site/index-two", r -> discover(r, true));
        on("site/index-new", r -> discover(r, false));
        on("works/star", r -> {
            List<Work> stars = State.where(s.published("works"), w -> w.starTime > 0 && (r.p("t").isEmpty() || State.fmt(w.starTime, "yyyy-MM").equals(r.p("t"))));
            stars.sort(Comparator.comparingLong((Work w) -> w.starTime).reversed());
            return paged(r, stars, w -> {
                User u = s.user(w.uid);
                return m("id", w.id, "title", w.title, "uid", w.uid, "nickname", u.nickname, "avatar", u.avatar,
                        "add_time_y", State.fmt(w.starTime, "yyyy"), "add_time_m", State.fmt(w.starTime, "MM"), "add_time_d", State.fmt(w.starTime, "dd"),
                        "add_time_str", State.fmt(w.starTime, "yyyy-MM-dd"), "view_num", String.valueOf(w.views), "cover", w.cover,
                        "app_work_corner_mark", w.cornerMark);
            }, "list", "page", false);
        });
        on("works/hviews", r -> {
            List<Work> l = s.published("works");
            l.sort(Comparator.comparingInt((Work w) -> w.views).reversed());
            return worksPage(r, l, "lists", "page");
        });
        on("heat/pworks", r -> {
            long days = r.p("day").isEmpty() ? 36500 : Math.max(1, Long.parseLong(r.p("day")));
            List<Work> l = byScore(State.where(s.published("works"), w -> w.time >= now() - days * 86400_000L));
            return m("list", s.works(l.subList(0, Math.min(20, l.size())), r.viewer()));
        });
        on("heat/works", r -> ads("hot"));
        on("subscribe/works", r -> {
            List<String> mine = r.user == null ? new ArrayList<>() : r.user.tags;
            String tag = r.p("tag");
            List<Work> l = State.where(s.published("works"), w -> !tag.isEmpty() ? w.tags.contains(tag) : mine.isEmpty() || w.tags.stream().anyMatch(mine::contains));
            List<User> talents = people("talent");
            Map<String, Object> m = worksPage(r, l, "list", "page");
            m.put("utags", mine);
            m.put("talentPosition", s.users(talents.subList(0, Math.min(3, talents.size())), r.viewer()));
            m.putAll(ads("subscribe"));
            return m;
        });
        on("subscribe/works-new", r -> {
            List<String> mine = r.user == null ? new ArrayList<>() : r.user.tags;
            Map<String, Object> m = worksPage(r, State.where(s.published("works"), w -> mine.isEmpty() || w.tags.stream().anyMatch(mine::contains)), "list", "page");
            m.put("utags", mine);
            return m;
        });
        on("subscribe/follow", r -> {
            User me = r.me();
            Map<String, Object> m = worksPage(r, State.where(s.published("works"), w -> s.follows(me.uid, w.uid)), "list", "page");
            m.putAll(ads("follow"));
            return m;
        });
        on("works/index", r -> {
            String cid = r.p("category_id"), tag = r.p("tag");
            Category c = s.category(cid);
            Predicate<Work> inCat = w -> w.categoryId.equals(cid) || (s.category(w.categoryId) != null && s.category(w.categoryId).pid.equals(cid));
            List<Work> l = State.where(s.published("works"), w -> inCat.test(w) && (tag.isEmpty() || w.tags.contains(tag)));
            List<User> talents = State.where(people("talent"), u -> s.works.stream().anyMatch(w -> w.uid.equals(u.uid) && inCat.test(w)));
            Map<String, Object> m = paged(r, l, w -> s.work(w, r.viewer()), "list", "page", true);
            m.put("ctags", c == null ? new ArrayList<>() : State.idNames(c.tags));
            m.put("talentPosition", s.users(talents.subList(0, Math.min(3, talents.size())), r.viewer()));
            if (c != null) m.put("shareData", m("title", c.name, "description", "精选" + c.name + "作品", "image", c.icon, "url", FakeServer.BASE + "h5/category/" + c.id));
            return m;
        });
        on("works/sample", r -> {
            String cid = r.p("category_id");
            List<Work> l = State.where(s.published("works"), w -> w.isSale == 1 && (cid.isEmpty() || cid.equals("-1") || w.categoryId.equals(cid)));
            Map<String, Object> m = paged(r, l, w -> s.work(w, r.viewer()), "list", "page", true);
            m.put("cateList", s.categories.stream().filter(c -> "0".equals(c.pid)).map(c -> m("id", c.id, "name", c.name)).collect(Collectors.toList()));
            m.put("shareData", m("title", "样片展商", "description", "可售样片", "image", FakeServer.img("sample"), "url", FakeServer.BASE + "v1/site/sample-info"));
            return m;
        });
        on("image-text/index", r -> {
            String cate = r.p("cate_id");
            List<Work> l = State.where(s.published("article"), w -> cate.isEmpty() || cate.equals("0") || w.categoryId.equals(cate));
            Map<String, Object> m = paged(r, l, s::essay, "list", "page", false);
            m.put("cateId", cate.isEmpty() ? 0 : Integer.parseInt(cate));
            m.put("clist", State.idNames(s.essayCategories));
            return m;
        });
    }

    private Map<String, Object> discover(Req r, boolean two) {
        String v = r.viewer();
        List<Work> works = s.published("works");
        List<Work> hot = byScore(new ArrayList<>(works));
        List<Map<String, Object>> actives = s.map(State.where(s.contests, k -> k.step < 6), s::active);
        Map<String, Object> m = m("advData1", s.ad(s.ad("discover1")), "advData2", s.ad(s.ad("discover2")),
                "banner", s.map(State.where(s.ads, a -> a.slot.equals("banner")), s::ad),
                "categorys", s.categories.stream().filter(c -> "0".equals(c.pid)).map(c -> m("id", c.id, "name", c.name, "icon", c.icon)).collect(Collectors.toList()),
                "pworks", s.works(works.subList(0, Math.min(6, works.size())), v), "hwlist", s.works(hot.subList(0, Math.min(6, hot.size())), v),
                "ptalents", s.users(people("talent"), v), "htalents", s.users(people("talent"), v), "porgs", s.users(people("org"), v),
                "pimgText", s.map(s.published("article"), s::essay),
                "ainfo", two ? actives : (actives.isEmpty() ? null : actives.get(0)));
        if (two) m.put("sampleList", s.works(State.where(works, w -> w.isSale == 1), v));
        return m;
    }

    // ---- one work or article: detail, likes, collects, edit, delete, shares
    private void content() {
        for (String kind : new String[]{"works", "article"}) {
            String p = kind.equals("works") ? "works" : "img-text";
            on((kind.equals("works") ? "works" : "image-text") + "/show", r -> {
                Work w = work(r.need("id"), kind);
                check("1".equals(w.status) || w.uid.equals(r.viewer()), "内容审核中");
                w.views++;
                User owner = s.user(w.uid);
                List<Work> others = State.where(s.published(kind), o -> o.uid.equals(w.uid) && o != w);
                return m("data", s.work(w, r.viewer()), "otherWorks", s.works(others.subList(0, Math.min(4, others.size())), r.viewer()),
                        "advData", s.ad(s.ad("detail")),
                        "userContact", w.isSale == 1 && owner.contactStatus == 1 ? m("phone", owner.contactPhone, "qq", owner.contactQq, "wx_code", owner.contactWx) : null);
            });
            on("like/" + p + "-users", r -> {
                Work w = work(r.need("id"), kind);
                List<User> likers = likers(w);
                Map<String, Object> m = usersPage(r, likers, false);
                m.put("count", String.valueOf(likers.size()));
                return m;
            });
            on("like/" + p, r -> {
                User me = r.me();
                Work w = work(r.need("id"), kind);
                boolean on = w.likes.add(me.uid) || !w.likes.remove(me.uid);
                if (on) s.notify(w.uid, "interaction", me.uid, "点赞", me.nickname + " 赞了你的作品《" + w.title + "》", w);
                List<User> likers = likers(w);
                return m("data", m("status", on ? 1 : 0, "nums", w.likes.size(), "id", w.id), "list", s.users(s.page(likers, 1), me.uid));
            });
            on("collect/" + p, r -> {
                User me = r.me();
                Work w = work(r.need("id"), kind);
                boolean on = w.collects.add(me.uid) || !w.collects.remove(me.uid);
                if (on) s.notify(w.uid, "interaction", me.uid, "收藏", me.nickname + " 收藏了你的作品《" + w.title + "》", w);
                return m("status", on ? 1 : 0, "id", w.id);
            });
        }
        on("user/works-delete", r -> {
            Work w = work(r.need("id"), null);
            check(w.uid.equals(r.me().uid), "只能删除自己的作品");
            s.works.remove(w);
            s.comments.removeIf(c -> c.wid.equals(w.id));
            s.evaluations.removeIf(e -> e.wid.equals(w.id));
            return ok();
        });
        on("user/get-addw-infos", r -> {
            User me = r.me();
            Map<String, Object> m = m("categorys", s.map(s.categories, c -> m("id", c.id, "name", c.name)),
                    "copyrights", s.map(s.copyrights, c -> m("id", c.id, "title", c.name)), "is_sale", 0, "isFillInfo", me.fillInfo, "uploadinfo", m());
            if (!r.p("id").isEmpty()) {
                Work w = work(r.need("id"), null);
                check(w.uid.equals(me.uid), "只能编辑自己的作品");
                m.put("is_sale", w.isSale);
                m.put("worksData", m("id", w.id, "uid", w.uid, "type", w.article() ? "2" : "1", "is_original", "1", "reprint", "0",
                        "reprint_url", "", "title", w.title, "description", w.description, "category_id", w.categoryId, "cover", w.cover,
                        "image_data", s.photos(w),
                        "tag", w.tags, "copyright_id", w.copyrightId, "status", w.status, "view_num", String.valueOf(w.views),
                        "collect_num", String.valueOf(w.collects.size()), "comment_num", String.valueOf(s.commentsOf(w).size()),
                        "like_num", String.valueOf(w.likes.size()), "add_time", State.time(w.time), "update_time", State.time(w.time),
                        "is_sale", String.valueOf(w.isSale)));
            } else if (!r.p("cid").isEmpty()) {
                Contest k = contest(r.p("cid"));
                m.put("ciid", Integer.parseInt(k.id));
                m.put("ci_title", k.title);
                m.put("ci_msg", k.description);
            }
            return m;
        });
        on("works/upload-image", r -> { r.me(); return m("url", upload(r)); });
        on("works/publish", r -> {
            User me = r.me();
            check(!me.fillInfo, "请先完善资料");
            Work w = new Work();
            w.id = s.newId(); w.uid = me.uid; w.time = now();
            fillWork(r, w);
            if (!r.p("cid").isEmpty()) {
                Contest k = contest(r.p("cid"));
                String why = addable(r, k);
                check(why == null, why);
                check(r.p("group_id").isEmpty() || k.groups.stream().anyMatch(g -> g.id.equals(r.p("group_id"))), "请选择参赛组别");
                w.contestId = k.id;
                w.groupId = r.p("group_id").isEmpty() ? (k.groups.isEmpty() ? null : k.groups.get(0).id) : r.p("group_id");
            }
            s.works.add(w);
            if ("1".equals(r.p("is_evaluate"))) {
                User guest = s.users.stream().filter(u -> u.guest && !u.deleted).min(Comparator.comparing(u -> u.uid.equals(me.uid))).orElse(null);
                check(guest != null, "暂无点评嘉宾");
                Evaluation e = new Evaluation();
                e.id = s.newId(); e.wid = w.id; e.guestUid = guest.uid; e.time = now();
                s.evaluations.add(e);
            }
            return m("id", w.id);
        });
        on("works/edit", r -> {
            Work w = work(r.need("id"), "works");
            check(w.uid.equals(r.me().uid), "只能编辑自己的作品");
            fillWork(r, w);
            return m("id", w.id);
        });
        on("notify/send-share", r -> { s.shares.add(new HashMap<>(Map.of("wid", r.p("id"), "source", r.p("source"), "uid", String.valueOf(r.viewer())))); return ok(); });
        on("site/rcw-odata", r -> {
            String posi = r.p("posi");
            return m("url", s.jobsUrl, "datas", s.jobs.stream().filter(j -> posi.isEmpty() || j.posi.isEmpty() || j.posi.equals(posi))
                    .map(j -> m("position", j.position, "name", j.name, "money", j.money, "pic", j.pic, "url", j.url)).collect(Collectors.toList()));
        });
    }

    /** The publish form's fields into the work (works/publish, works/edit). */
    private void fillWork(Req r, Work w) {
        String title = r.need("title"), cid = r.need("category_id"), copyright = r.need("copyright_id");
        check(s.category(cid) != null, "请选择分类");
        check(s.copyrights.stream().anyMatch(c -> c.id.equals(copyright)), "请选择版权声明");
        List<String> tags = FakeServer.GSON.fromJson(r.p("tag").isEmpty() ? "[]" : r.p("tag"), new TypeToken<List<String>>() {}.getType());
        check(!tags.isEmpty() && tags.size() <= 3, "请选择1-3个标签");
        List<Map<String, Object>> images = FakeServer.GSON.fromJson(r.need("image_data"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        check(!images.isEmpty() && images.size() <= 15, "请上传1-15张图片");
        List<Photo> photos = new ArrayList<>();
        String cover = r.p("cover");
        for (Map<String, Object> i : images) {
            Photo p = new Photo();
            p.url = String.valueOf(i.getOrDefault("imgeFile", ""));
            check(p.url.startsWith(FakeServer.BASE + "img/"), "图片未上传成功");
            p.title = String.valueOf(i.getOrDefault("imgTitle", ""));
            p.content = String.valueOf(i.getOrDefault("imgContent", ""));
            if (cover.isEmpty() && String.valueOf(i.get("isCover")).startsWith("1")) cover = p.url;
            photos.add(p);
        }
        w.title = title; w.description = r.p("description"); w.categoryId = cid; w.copyrightId = copyright;
        w.tags = tags; w.photos = photos; w.cover = cover.isEmpty() ? photos.get(0).url : cover;
    }

    // ---- comments and mentions
    private static final Pattern AT = Pattern.compile("@([^@\\s:：]+)");

    private void comments() {
        for (String suffix : new String[]{"", "-img-text"}) {
            on("comment/list" + suffix, r -> {
                Work w = work(r.need("wid"), null);
                List<Comment> top = State.where(s.commentsOf(w), c -> "0".equals(c.rootId));
                top.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
                return paged(r, top, s::contentComment, "list", "page", false);
            });
            on("comment/add" + suffix, r -> {
                User me = r.me();
                check(!me.fillInfo, "请先完善资料后再评论");
                String content = r.need("content");
                Comment parent = r.p("comment_id").isEmpty() ? null : s.comment(r.p("comment_id"));
                check(r.p("comment_id").isEmpty() || parent != null, "评论不存在或已删除");
                Work w = work(parent != null ? parent.wid : r.need("wid"), null);
                Comment c = new Comment();
                c.id = s.newId(); c.kind = w.kind; c.wid = w.id; c.uid = me.uid; c.content = content; c.time = now();
                c.parentId = parent == null ? "0" : parent.id;
                c.rootId = parent == null ? "0" : ("0".equals(parent.rootId) ? parent.id : parent.rootId);
                c.toUid = parent == null ? w.uid : parent.uid;
                c.read = me.uid.equals(c.toUid);
                Matcher mt = AT.matcher(content);
                while (mt.find()) {
                    User u = s.userByNickname(mt.group(1));
                    if (u == null || c.at.contains(u.nickname)) continue;
                    c.at.add(u.nickname);
                    if (u.uid.equals(me.uid)) continue;
                    Mention x = new Mention();
                    x.id = s.newId(); x.uid = u.uid; x.senderUid = me.uid; x.commentId = c.id; x.wid = w.id; x.kind = w.kind; x.time = c.time;
                    s.mentions.add(x);
                }
                s.comments.add(c);
                return m("commentId", Long.parseLong(c.id), "rootCommentId", Long.parseLong(c.rootId), "content", c.content, "uid", me.uid,
                        "addTime", State.time(c.time), "nickname", me.nickname, "avatar", me.avatar, "at", s.ats(c));
            });
        }
        on("comment/del", r -> {
            User me = r.me();
            Comment c = s.comment(r.need("id"));
            check(c != null, "评论不存在或已删除");
            Work w = s.work(c.wid);
            check(c.uid.equals(me.uid) || (w != null && w.uid.equals(me.uid)), "只能删除自己的评论");
            Set<String> gone = s.comments.stream().filter(x -> x == c || x.rootId.equals(c.id)).map(x -> x.id).collect(Collectors.toSet());
            s.comments.removeIf(x -> gone.contains(x.id));
            s.mentions.removeIf(x -> gone.contains(x.commentId));
            return ok();
        });
        on("comment/get-comment-guide", r -> s.commentGuides);
        on("comment/inbox", r -> {
            List<Comment> l = s.inbox(r.me().uid);
            Map<String, Object> m = paged(r, l, s::inboxComment, "list", "page", false);
            m.put("count", String.valueOf(l.size()));
            return m;
        });
        on("comment/inbox-new", r -> {
            List<Comment> l = State.where(s.inbox(r.me().uid), c -> !c.read);
            Object list = s.map(l, s::inboxComment);
            l.forEach(c -> c.read = true);
            return m("list", list);
        });
        on("comment/outbox", r -> {
            String me = r.me().uid;
            List<Comment> l = State.where(s.comments, c -> c.uid.equals(me));
            l.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
            return paged(r, l, s::inboxComment, "list", "page", false);
        });
        on("at/comment", r -> {
            List<Mention> l = mentions(r.me().uid, false);
            Map<String, Object> m = paged(r, l, this::mention, "list", "page", false);
            m.put("count", String.valueOf(l.size()));
            return m;
        });
        on("at/comment-new", r -> {
            List<Mention> l = mentions(r.me().uid, true);
            Object list = s.map(l, this::mention);
            l.forEach(x -> x.read = true);
            return m("list", list);
        });
    }

    private List<Mention> mentions(String uid, boolean unreadOnly) {
        List<Mention> l = State.where(s.mentions, x -> x.uid.equals(uid) && (!unreadOnly || !x.read));
        l.sort(Comparator.comparingLong((Mention x) -> x.time).reversed());
        return l;
    }

    /** AtMessageModel. */
    private Map<String, Object> mention(Mention x) {
        User from = s.user(x.senderUid);
        Work w = s.work(x.wid);
        Comment c = s.comment(x.commentId);
        return m("id", x.id, "sender_uid", x.senderUid, "sender_nickname", from == null ? "" : from.nickname, "avatar", from == null ? "" : from.avatar,
                "cover", w == null ? "" : w.cover, "send_time", State.time(x.time), "wid", x.wid, "wtype", "article".equals(x.kind) ? "2" : "1",
                "content", c == null ? "" : c.content);
    }

    // ---- people: profiles, follows, fans, lists of someone's works
    private void social() {
        on("user/info", r -> m("user", s.user(r.p("id").isEmpty() ? r.me() : other(r.p("id")), r.viewer())));
        on("user/follow-add", r -> follow(r, true));
        on("user/follow-cancel", r -> follow(r, false));
        for (String kind : new String[]{"talent", "org"}) {
            on("user/follow-" + kind, r -> usersPage(r, State.where(s.following(who(r)), u -> u.kind.equals(kind)), false));
            on("user/fans-" + kind, r -> usersPage(r, State.where(s.fans(who(r)), u -> u.kind.equals(kind)), true));
        }
        on("user/follow-users", r -> {
            List<User> l = s.following(r.me().uid);
            return m("tlist", s.users(State.where(l, u -> u.kind.equals("talent")), r.viewer()), "olist", s.users(State.where(l, u -> u.kind.equals("org")), r.viewer()));
        });
        on("user/works", r -> worksPage(r, ownWorks(r, "works", w -> true), "list", "page"));
        on("user/img-text", r -> worksPage(r, ownWorks(r, "article", w -> true), "list", "page"));
        on("user/works-sample", r -> worksPage(r, ownWorks(r, "works", w -> w.isSale == 1), "list", "page"));
        on("user/collect", r -> {
            String me = r.me().uid;
            return worksPage(r, State.where(s.published("works"), w -> w.collects.contains(me)), "list", "page");
        });
        on("user/collect-img-text", r -> {
            String me = r.me().uid;
            Map<String, Object> m = paged(r, State.where(s.published("article"), w -> w.collects.contains(me)), s::essay, "list", "page", false);
            m.put("cateId", 0);
            m.put("clist", new ArrayList<>());
            return m;
        });
        on("talent", r -> {
            String occ = r.p("occupation");
            Map<String, Object> m = paged(r, State.where(people("talent"), u -> occ.isEmpty() || occ.equals("0") || u.occupationId.equals(occ)),
                    u -> s.user(u, r.viewer()), "lists", "page", true);
            m.put("occupations", State.idNames(s.occupations));
            return m;
        });
        on("organization", r -> {
            String cat = r.p("category_id");
            Map<String, Object> m = paged(r, State.where(people("org"), u -> cat.isEmpty() || cat.equals("0") || u.orgCategory.equals(cat)),
                    u -> s.user(u, r.viewer()), "list", "page", true);
            m.put("categorys", State.idNames(s.orgCategories));
            return m;
        });
        on("heat/talent", r -> {
            List<User> l = people("talent");
            return m("list", s.users(l.subList(0, Math.min(10, l.size())), r.viewer()));
        });
        on("find/unt", r -> {
            User u = s.userByNickname(r.need("n").replaceFirst("^@", "").trim());
            check(u != null, "用户不存在");
            return m("uid", u.uid);
        });
        on("set/update-phone-book", r -> {
            r.me().phoneBook = FakeServer.GSON.fromJson(r.need("phone_book"), new TypeToken<List<Map<String, String>>>() {}.getType());
            return ok();
        });
        on("set/get-phone-book-user", r -> {
            User me = r.me();
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, String> c : me.phoneBook) {
                User u = s.userByMobile(String.valueOf(c.get("phone")).replaceAll("[^0-9]", ""));
                if (u != null && u != me) l.add(m("uid", u.uid, "name", c.get("name"), "nickname", u.nickname, "avatar", u.avatar, "ftype", s.ftype(me.uid, u.uid)));
            }
            return m("list", l);
        });
        on("set/get-phone-book-nouser", r -> {
            List<Map<String, String>> l = State.where(r.me().phoneBook, c -> s.userByMobile(String.valueOf(c.get("phone")).replaceAll("[^0-9]", "")) == null);
            return paged(r, l, c -> m("name", c.get("name"), "phone", c.get("phone")), "list", "page", false);
        });
    }

    private String who(Req r) { return r.p("id").isEmpty() ? r.me().uid : other(r.p("id")).uid; }

    private List<Work> ownWorks(Req r, String kind, Predicate<Work> p) {
        String uid = who(r);
        boolean self = uid.equals(r.viewer());
        List<Work> l = State.where(s.works, w -> w.uid.equals(uid) && w.kind.equals(kind) && (self || "1".equals(w.status)) && p.test(w));
        l.sort(Comparator.comparingLong((Work w) -> w.time).reversed());
        return l;
    }

    private Object follow(Req r, boolean add) {
        User me = r.me(), u = other(r.need("uid"));
        check(!u.uid.equals(me.uid), "不能关注自己");
        if (add && !s.follows(me.uid, u.uid)) {
            Follow f = new Follow();
            f.from = me.uid; f.to = u.uid; f.time = now();
            s.follows.add(f);
            s.notify(u.uid, "fans", me.uid, "新粉丝", "关注了你", null);
        }
        if (!add) s.follows.removeIf(f -> f.from.equals(me.uid) && f.to.equals(u.uid));
        return m("ftype", s.ftype(me.uid, u.uid), "id", u.uid, "isFillInfo", me.fillInfo);
    }

    // ---- notices, announcements, private letters
    private void messages() {
        for (String box : new String[]{"system", "works", "interaction", "fans"}) {
            on("notify/" + box, r -> {
                String me = r.me().uid;
                List<Notice> l = State.where(s.notices, n -> n.uid.equals(me) && n.box.equals(box));
                l.sort(Comparator.comparingLong((Notice n) -> n.time).reversed());
                Map<String, Object> m = paged(r, l, n -> s.notice(n, me), "list", "page", false);
                s.page(l, r.page()).forEach(n -> n.read = true);
                if (box.equals("interaction") || box.equals("fans")) m.put("count", String.valueOf(l.size()));
                return m;
            });
        }
        for (String box : new String[]{"interaction", "fans"}) {
            on("notify/" + box + "-new", r -> {
                String me = r.me().uid;
                List<Notice> l = State.where(s.notices, n -> n.uid.equals(me) && n.box.equals(box) && !n.read);
                l.sort(Comparator.comparingLong((Notice n) -> n.time).reversed());
                Object list = s.map(l, n -> s.notice(n, me));
                l.forEach(n -> n.read = true);
                return m("list", list);
            });
        }
        on("announcement/list", r -> {
            String me = r.viewer();
            List<Announcement> l = new ArrayList<>(s.announcements);
            l.sort(Comparator.comparingLong((Announcement a) -> a.time).reversed());
            return paged(r, l, a -> m("id", a.id, "title", a.title, "cover", a.cover, "send_time", State.time(a.time),
                    "show_url", FakeServer.BASE + "h5/announcement/" + a.id, "read_status", a.readBy.contains(me) ? "1" : "0",
                    "isRead", a.readBy.contains(me)), "list", "page", false);
        });
        on("announcement/read-all", r -> { String me = r.me().uid; s.announcements.forEach(a -> a.readBy.add(me)); return ok(); });
        on("pm/list", r -> {
            String me = r.me().uid;
            Map<String, List<Letter>> byPeer = new LinkedHashMap<>();
            s.letters.stream().filter(l -> (l.from.equals(me) || l.to.equals(me)) && !l.deletedBy.contains(me))
                    .sorted(Comparator.comparingLong((Letter l) -> l.time).reversed())
                    .forEach(l -> byPeer.computeIfAbsent(l.from.equals(me) ? l.to : l.from, k -> new ArrayList<>()).add(l));
            List<String> peers = State.where(new ArrayList<>(byPeer.keySet()), p -> s.user(p) != null);
            return paged(r, peers, peer -> {
                Letter last = byPeer.get(peer).get(0);
                long unread = byPeer.get(peer).stream().filter(l -> l.to.equals(me) && !l.read).count();
                return m("id", last.id, "message", last.message, "author_user", s.user(s.user(last.from), me), "to_user", s.user(s.user(last.to), me),
                        "for_uid", peer, "isNew", unread > 0 ? "1" : "0", "update_time", State.time(last.time), "newNums", String.valueOf(unread));
            }, "list", "page", false);
        });
        on("pm/view", r -> {
            String me = r.me().uid, peer = other(r.need("touid")).uid;
            List<Letter> l = State.where(s.letters, x -> ((x.from.equals(me) && x.to.equals(peer)) || (x.from.equals(peer) && x.to.equals(me))) && !x.deletedBy.contains(me));
            l.sort(Comparator.comparingLong((Letter x) -> x.time).reversed());
            List<Letter> page = s.page(l, r.page());   // newest first: the app turns each page around
            Map<String, Object> m = m("list", s.map(page, x -> {
                User a = s.user(x.from);
                return m("id", x.id, "author_uid", x.from, "author_user", s.user(a, me), "to_user", s.user(s.user(x.to), me), "for_uid", peer,
                        "avatar", a.avatar, "message", x.message, "update_time", State.time(x.time));
            }), "announcement", s.letterWarning, "page", String.valueOf(r.page()));
            l.forEach(x -> { if (x.to.equals(me)) x.read = true; });
            return m;
        });
        on("pm/send", r -> {
            User me = r.me(), to = other(r.need("touid"));
            check(!to.uid.equals(me.uid), "不能给自己发私信");
            Letter l = new Letter();
            l.id = s.newId(); l.from = me.uid; l.to = to.uid; l.message = r.need("message"); l.time = now();
            s.letters.add(l);
            return m("avatar", me.avatar, "message", l.message);
        });
        on("pm/del", r -> {
            String me = r.me().uid, peer = r.need("touid");
            s.letters.stream().filter(x -> (x.from.equals(me) && x.to.equals(peer)) || (x.from.equals(peer) && x.to.equals(me))).forEach(x -> x.deletedBy.add(me));
            return ok();
        });
    }

    // ---- contests
    private Contest contest(String id) {
        Contest k = s.contest(id);
        check(k != null, "活动不存在");
        return k;
    }
    private List<Work> entries(Req r, Predicate<Work> p) {
        Contest k = contest(r.need("id"));
        String g = r.p("group_id");
        return State.where(s.published("works"), w -> k.id.equals(w.contestId) && (g.isEmpty() || g.equals("0") || g.equals(w.groupId)) && p.test(w));
    }

    private void contests() {
        on("activity/lists", r -> {
            List<Contest> l = new ArrayList<>(s.contests);
            l.sort(Comparator.comparingInt((Contest k) -> Integer.parseInt(k.id)).reversed());
            return paged(r, l, s::active, "list", "pages", false);
        });
        on("activity/get-info", r -> {
            Contest k = contest(r.need("id"));
            k.views++;
            return m("id", k.id, "start_time", k.startTime, "stop_time", k.stopTime, "vote_start_time", k.voteStartTime, "vote_stop_time", k.voteStopTime,
                    "banner", k.banner, "app_cover", k.cover, "description", k.description, "app_content", k.content,
                    "works_nums", String.valueOf(s.works.stream().filter(w -> k.id.equals(w.contestId)).count()), "step", k.step, "step_name", k.stepName,
                    "stop_name", k.stopName, "stop_days", k.stopDays, "cwViewNum", String.valueOf(k.views), "shareUrl", FakeServer.BASE + "h5/activity/" + k.id,
                    "isAddWorks", addable(r, k) == null, "group", State.idNames(k.groups), "app_work_corner_mark", "", "is_select_works", k.selectWorks,
                    "menuIndex", k.menuIndex, "app_button_color", k.buttonColor, "app_word_color", k.wordColor, "share_description", k.shareDescription);
        });
        on("activity/check-add", r -> {
            String why = addable(r, contest(r.need("id")));
            return m("isAddWorks", why == null, "msg", why == null ? "" : why);
        });
        on("activity/share-add", r -> {
            Contest k = contest(r.need("cid"));
            k.shares++;
            s.shares.add(new HashMap<>(Map.of("cid", k.id, "wid", r.p("wid"), "uid", String.valueOf(r.viewer()))));
            return ok();
        });
        on("activity/vote-add", r -> {
            User me = r.me();
            Contest k = contest(r.need("cid"));
            Work w = work(r.need("wid"), "works");
            check(k.id.equals(w.contestId) && w.selected, "该作品未入围，不能投票");
            check(k.step == 3, "当前不在投票阶段");
            check(w.votes.add(me.uid), "您已经为该作品投过票了");
            return ok();
        });
        on("activity/all-works", r -> worksPage(r, entries(r, w -> true), "lists", "page"));
        on("activity/selected-works", r -> {
            List<Work> l = entries(r, w -> w.selected);
            l.sort(Comparator.comparingInt(s::rank));
            return worksPage(r, l, "lists", "pages");
        });
        on("activity/winning-works", r -> {
            List<Work> l = entries(r, w -> !w.prize.isEmpty());
            l.sort(Comparator.comparingInt((Work w) -> w.rank));
            return worksPage(r, l, "lists", "pages");
        });
    }

    /** Why the viewer cannot enter works into the contest now, or null if they can. */
    private String addable(Req r, Contest k) {
        if (k.step != 1) return "活动当前不在作品征集阶段";
        if (r.user == null) return "请先登录";
        if (r.user.fillInfo) return "请先完善资料";
        return null;
    }

    // ---- invited reviews
    private void evaluate() {
        on("evaluate-guest/get-guest", r -> {
            User me = r.me();
            check(me.guest, "您还不是点评嘉宾");
            return m("avatar", me.avatar, "nickname", me.nickname, "description", me.description, "small_description", s.name(s.occupations, me.occupationId));
        });
        on("evaluate-works/clist", r -> reviewList(r, State.where(s.evaluations, e -> "1".equals(e.status))));
        on("evaluate-works/nlist", r -> reviewList(r, new ArrayList<>(s.evaluations)));
        on("evaluate-note/get-wait", r -> { String me = guest(r); return reviewList(r, State.where(s.evaluations, e -> e.guestUid.equals(me) && "0".equals(e.status))); });
        on("evaluate-note/get-list", r -> { String me = guest(r); return reviewList(r, State.where(s.evaluations, e -> e.guestUid.equals(me) && "1".equals(e.status))); });
        on("evaluate-note/send", r -> {
            String me = guest(r);
            Evaluation e = State.find(s.evaluations, x -> x.id.equals(r.need("id")) && x.guestUid.equals(me));
            check(e != null, "点评任务不存在");
            check("0".equals(e.status), "该作品已点评");
            e.note = r.need("note");
            e.status = "1";
            e.time = now();
            Work w = s.work(e.wid);
            if (w != null) s.notify(w.uid, "works", me, "作品点评", "你的作品《" + w.title + "》收到了嘉宾点评", w);
            return ok();
        });
    }

    private String guest(Req r) {
        check(r.me().guest, "您还不是点评嘉宾");
        return r.user.uid;
    }

    /** CommentList: one entry per review task, newest first. */
    private Object reviewList(Req r, List<Evaluation> l) {
        l.removeIf(e -> s.work(e.wid) == null);
        l.sort(Comparator.comparingLong((Evaluation e) -> e.time).reversed());
        Map<String, Object> m = paged(r, l, e -> {
            Work w = s.work(e.wid);
            User owner = s.user(w.uid), g = s.user(e.guestUid);
            return m("id", w.id, "enid", e.id, "title", w.title, "description", w.description, "nickname", owner.nickname, "avatar", owner.avatar,
                    "occupation_name", s.name(s.occupations, owner.occupationId), "comment_num", String.valueOf(s.commentsOf(w).size()),
                    "image_data", s.map(w.photos, p -> m("imgeFile", p.url)),
                    "note", g == null ? null : m("note", e.note, "status", e.status, "nickname", g.nickname, "description", g.description, "avatar", g.avatar));
        }, "list", "page", false);
        m.put("top_description", s.guestDescription);
        m.put("uid", r.viewer() == null ? "" : r.viewer());
        m.put("view_num", String.valueOf(l.stream().mapToInt(e -> s.work(e.wid).views).sum()));
        m.put("wnum", String.valueOf(l.stream().map(e -> s.work(e.wid).uid).distinct().count()));
        return m;
    }

    // ---- search
    private void search() {
        on("search/works", r -> {
            String wd = r.need("wd");
            return worksPage(r, State.where(s.published("works"), w -> w.title.contains(wd) || w.description.contains(wd) || w.tags.contains(wd)), "list", "page");
        });
        on("search/talent", r -> { String wd = r.need("wd"); return usersPage(r, State.where(people("talent"), u -> u.nickname.contains(wd)), false); });
        on("search/organization", r -> { String wd = r.need("wd"); return usersPage(r, State.where(people("org"), u -> u.nickname.contains(wd)), false); });
        on("search/heat-wd", r -> s.hotWords);
        on("search/get-adv", r -> m("advData", s.ad(s.ad("search"))));
    }

    // ---- own account: profile, phone, password, contact, authentication, reports, feedback
    private void account() {
        on("set/info", this::userInfo);
        on("set/get-fill-info", this::userInfo);
        on("set/set-info", r -> {
            User me = r.me();
            profile(r, me);
            me.sex = r.p("sex").isEmpty() ? me.sex : r.p("sex");
            me.qq = r.p("qq");
            me.weixin = r.p("weixin");
            me.description = r.p("description");
            return ok();
        });
        on("set/set-fill-info", r -> { User me = r.me(); profile(r, me); me.fillInfo = false; return ok(); });
        on("set/get-region", r -> s.map(s.regions, this::location));
        on("set/get-user-contact", r -> {
            User me = r.me();
            boolean can = s.worksCount(me.uid) >= 10;
            return m("contact", m("phone", me.contactPhone, "qq", me.contactQq, "wx_code", me.contactWx), "isadd", can,
                    "log", me.contactStatus == 3 ? me.contactLog : can ? "" : "上传作品满10套即可开通联系方式");
        });
        on("set/set-user-contact", r -> {
            User me = r.me();
            me.contactPhone = r.need("phone");
            me.contactWx = r.need("wx_code");
            me.contactQq = r.p("qq");
            me.contactStatus = 2;
            return ok();
        });
        on("set/password", r -> {
            User me = r.me();
            check(me.password.isEmpty() || me.password.equals(r.p("old_password")), "原密码错误");
            checkPassword(r.need("password"), r.p("password_repeat"));
            me.password = r.p("password");
            return ok();
        });
        on("set/get-mobile", r -> m("mobile", r.me().mobile == null ? "" : r.me().mobile));
        on("set/get-user-active", r -> m("active", r.me().password.isEmpty() ? 2 : 1));
        on("set/set-mobile", r -> {
            User me = r.me();
            String mobile = r.need("mobile");
            User owner = s.userByMobile(mobile);
            check(owner == null || owner == me, "该手机号已绑定其他账号");
            checkCode(mobile, r.need("mobile_code"));
            me.mobile = mobile;
            return ok();
        });
        on("set/get-bind-data", r -> m("mobile", r.me().mobile == null ? "" : r.me().mobile, "username", r.me().username == null ? "" : r.me().username));
        on("set/del-user", r -> {
            User me = r.me();
            me.deleted = true;
            s.sessions.values().removeIf(me.uid::equals);
            return ok();
        });
        on("freedback/add", r -> {
            Map<String, String> f = new HashMap<>(r.p);
            r.need("note");
            f.put("uid", String.valueOf(r.viewer()));
            s.feedback.add(f);
            return ok();
        });
        on("report/get-type", r -> State.idNames(s.reportTypes));
        on("report/get-pm-type", r -> State.idNames(s.pmReportTypes));
        on("report/add", r -> {
            Map<String, String> rep = new HashMap<>(r.p);
            r.need("type");
            rep.put("uid", r.me().uid);
            s.reports.add(rep);
            return ok();
        });
        on("auth/list", r -> {
            User me = r.me();
            Auth a = s.auth(me.uid);
            return m("authentication", me.authentication, "status", a == null ? 0 : Integer.parseInt(a.status), "type", a == null ? 0 : a.type, "msg", "");
        });
        on("auth/personal", r -> authInfo(r, 1));
        on("auth/org", r -> authInfo(r, 2));
        on("auth/set-personal", r -> submitAuth(r, 1));
        on("auth/set-org", r -> submitAuth(r, 2));
    }

    private Object userInfo(Req r) {
        User me = r.me();
        List<Map<String, Object>> loc = new ArrayList<>();
        for (String id : new String[]{me.province, me.city}) {
            Location l = State.find(s.regions, x -> x.id.equals(id));
            if (l != null) loc.add(location(l));
        }
        return m("oclsit", State.idNames(s.occupations), "sexList", State.idNames(s.sexes),
                "info", m("nickname", me.nickname, "avatar", me.avatar, "sex", me.sex, "occupationId", me.occupationId, "location_arr", loc,
                        "qq", me.qq, "weixin", me.weixin, "username", me.username == null ? "" : me.username, "description", me.description));
    }

    private Map<String, Object> location(Location l) { return m("id", l.id, "pid", l.pid, "shortTitle", l.shortTitle, "title", l.title); }

    private void profile(Req r, User me) {
        String nick = r.need("nickname");
        User same = s.userByNickname(nick);
        check(same == null || same == me, "昵称已被使用");
        check(s.occupations.stream().anyMatch(o -> o.id.equals(r.p("occupation_id"))), "请选择职业");
        me.nickname = nick;
        me.occupationId = r.p("occupation_id");
        if (!r.p("location").isEmpty()) {
            String[] pc = r.p("location").split("-");
            me.province = pc[0];
            me.city = pc.length > 1 ? pc[1] : "";
        }
    }

    private Object authInfo(Req r, int type) {
        User me = r.me();
        Auth a = s.auth(me.uid);
        if (a != null && a.type != type) a = null;
        String status = a == null ? "0" : a.status;
        return m("type", type, "typeOther", false, "name", a == null ? "" : a.name, "name_hide", a == null ? "" : mask(a.name, 1, 0),
                "number", a == null ? "" : a.number, "number_hide", a == null ? "" : mask(a.number, 3, 4), "image", a == null ? "" : a.image,
                "status", status, "note", a == null ? "" : a.note, "organization_category", a == null ? 0 : a.orgCategory,
                "authentication", status.equals("0") ? "" : status.equals("1") ? "1" : status.equals("2") ? "2" : "3",
                "oclist", State.idNames(s.orgCategories));
    }

    private static String mask(String v, int head, int tail) {
        if (v.length() <= head + tail) return v;
        return v.substring(0, head) + "*".repeat(v.length() - head - tail) + v.substring(v.length() - tail);
    }

    private Object submitAuth(Req r, int type) {
        User me = r.me();
        Auth old = s.auth(me.uid);
        check(old == null || !"1".equals(old.status), "认证资料审核中，请耐心等待");
        check("0".equals(me.authentication), "您已通过认证");
        Auth a = new Auth();
        a.uid = me.uid; a.type = type; a.name = r.need("name"); a.number = r.need("number"); a.image = r.need("image");
        if (type == 2) a.orgCategory = Integer.parseInt(r.need("organization_category"));
        s.auths.remove(old);
        s.auths.add(a);
        return ok();
    }

    // ---- uploads (multipart, part "files")
    private void uploads() {
        on("set/avatar", r -> {
            User me = r.me();
            me.avatar = upload(r);
            return m("avatar", me.avatar.substring(me.avatar.lastIndexOf('/') + 1), "avatar_url", me.avatar);
        });
        on("set/set-topimg", r -> { User me = r.me(); me.topImageReview = upload(r); return ok(); });
        on("auth/upload-image", r -> { r.me(); return m("url", upload(r)); });
    }
}
