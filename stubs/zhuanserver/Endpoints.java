// Part of the working replacement for the app's own server, which cannot be had (see ZhuanServer).
package zhuanserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zhuanserver.Store.Offer;
import zhuanserver.Store.Product;
import zhuanserver.Store.Question;
import zhuanserver.Store.Task;
import zhuanserver.Store.User;

/**
 * Every reply of the replacement server, computed from the store and the request, in the line
 * layout the app's parsers read. Callers hold the store's lock.
 */
final class Endpoints {
    static final int PAGE_SIZE = 10;
    private static final Pattern ANSWER = Pattern.compile("topicId:\\s*(\\d+)\\s*,\\s*t:\\s*(\\d*)");
    private static final Pattern NICK = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z0-9]+");
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    /** The request body's lines after {@code d=}, numbered from 1. */
    static final class Lines {
        private final String[] raw;

        Lines(String body) {
            String d = body.startsWith("d=") ? body.substring(2) : body;
            raw = d.split("\n", -1);
        }

        /** Line n of the d value (a form post's already decoded), "" when absent. */
        String raw(int n) {
            return n >= 1 && n <= raw.length ? raw[n - 1].replace("\r", "") : "";
        }

        String line(int n) {
            return raw(n).trim();
        }

        int number(int n, int fallback) {
            try {
                return Integer.parseInt(line(n));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        double decimal(int n) {
            try {
                return Double.parseDouble(line(n));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final Store store;

    Endpoints(Store store) {
        this.store = store;
    }

    /** The reply to POST /zhuan/{name}, or null when there is no such endpoint. */
    String http(String name, Lines in) {
        if (name.equals("shop")) {
            return shop(in.line(1), store.byToken(in.line(2)));
        }
        User user = store.byToken(in.line(1));
        switch (name) {
            case "hiddenLogin": return hiddenLogin(in);
            case "lngLat": return lngLat(user, in);
            case "home": return home(user);
            case "task": return task(user, in);
            case "taskDetail": return taskDetail(user, in);
            case "taskList": return taskList(user, in);
            case "Topic": return topic(user, in);
            case "helpOthers": return helpOthers(user, in);
            case "userTequan": return userTequan(user, in);
            case "Search": return search(user, in.line(3));
            case "Storage": return storage(user, in);
            case "coupon": return coupon(user, in);
            case "user": return user(user, in);
            case "exchangePre": return exchangePre(user);
            case "creditsExchang": return creditsExchange(user, in);
            case "creditsExchang2": return goodsExchange(user, in);
            case "feedBack": return feedBack(user, in);
            default: return null;
        }
    }

    static String lines(Object... lines) {
        StringBuilder out = new StringBuilder();
        for (Object line : lines) {
            out.append(line).append('\n');
        }
        return out.toString();
    }

    private static String tokenOf(User u) {
        return u == null ? "-" : u.token;
    }

    private static String list(User u, List<?> items) {
        return lines("1", tokenOf(u), Json.array(items));
    }

    private static String unknownUser() {
        return lines("-21", "-", "账号不存在，请先登录");
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    // ---- login and place ----

    private String hiddenLogin(Lines in) {
        String imei = in.line(1);
        if (imei.isEmpty()) {
            return lines("-1", "-", "缺少设备号");
        }
        User u = store.userOfDevice(imei);
        if (!in.line(4).isEmpty() || !in.line(5).isEmpty()) {
            u.lat = in.decimal(4);
            u.lng = in.decimal(5);
        }
        return lines("1", u.token, Store.city(u.lat, u.lng), Store.served(u.lat, u.lng));
    }

    private String lngLat(User u, Lines in) {
        if (u == null) {
            return unknownUser();
        }
        u.lng = in.decimal(2);
        u.lat = in.decimal(3);
        return lines("1", u.token, Store.city(u.lat, u.lng));
    }

    /** Stores an uploaded avatar; the reply is the one line of its new URL ("" for an unknown user). */
    String avatarUpload(User u) {
        if (u == null) {
            return lines("");
        }
        u.avatar = Store.imageUrl("avatar_" + (store.users.indexOf(u) + 1) + "_" + System.currentTimeMillis());
        return lines(u.avatar);
    }

    // ---- tasks ----

    private static Json taskRow(Task t) {
        return Json.object().put("addr", t.addr).put("credits", t.credits).put("end", t.end).put("id", t.id)
                .put("logoUrl", Store.imageUrl(t.logo)).put("name", t.name).put("scan", t.scanTask ? 1 : 0)
                .put("start", t.start).put("lat", t.lat).put("lng", t.lng).put("type", t.scanTask ? 2 : 1);
    }

    private String home(User u) {
        List<Task> featured = store.openTasks();
        featured.sort(Comparator.comparingInt((Task t) -> -t.credits));
        List<Json> rows = new ArrayList<>();
        for (Task t : featured.subList(0, Math.min(5, featured.size()))) {
            rows.add(taskRow(t).put("url", Store.imageUrl(t.logo)));
        }
        return list(u, rows);
    }

    private String task(User u, Lines in) {
        List<Task> open = store.openTasks();
        List<Json> rows = new ArrayList<>();
        switch (in.line(3)) {
            case "1": { // nearest first
                double lng = in.decimal(4), lat = in.decimal(5);
                open.sort(Comparator.comparingDouble((Task t) -> Store.distanceKm(lat, lng, t.lat, t.lng)));
                for (Task t : open) {
                    double km = Store.distanceKm(lat, lng, t.lat, t.lng);
                    rows.add(taskRow(t).put("distance", String.format("%.1fkm", km)));
                }
                return list(u, rows);
            }
            case "2": // highest credits first
                open.sort(Comparator.comparingInt((Task t) -> -t.credits));
                return list(u, rows(page(open, in.number(4, 1))));
            case "3": {
                for (Store.Area a : store.areas) {
                    rows.add(Json.object().put("id", a.id).put("name", a.name));
                }
                return list(u, rows);
            }
            case "4": {
                int area = in.number(4, -1);
                open.removeIf(t -> t.areaId != area);
                return list(u, rows(page(open, in.number(5, 1))));
            }
            case "5": {
                open.removeIf(t -> !isHotArea(t.areaId));
                return list(u, rows(open));
            }
            case "6": // newest first
                open.sort(Comparator.comparing((Task t) -> t.published).reversed());
                return list(u, rows(page(open, in.number(4, 1))));
            case "7": return taskGroup(u, open, false, false, in.number(4, 1));
            case "8": return taskGroup(u, open, false, true, in.number(4, 1));
            case "9": return taskGroup(u, open, true, false, in.number(4, 1));
            case "10": return taskGroup(u, open, true, true, in.number(4, 1));
            default: return lines("-7", tokenOf(u), "参数错误");
        }
    }

    private boolean isHotArea(int areaId) {
        for (Store.Area a : store.areas) {
            if (a.id == areaId) {
                return a.hot;
            }
        }
        return false;
    }

    private static List<Json> rows(List<Task> tasks) {
        List<Json> rows = new ArrayList<>();
        for (Task t : tasks) {
            rows.add(taskRow(t));
        }
        return rows;
    }

    /** Modes 7-10: ad or scan tasks, done or not by this user; line 2 is the group's count. */
    private String taskGroup(User u, List<Task> open, boolean scanTasks, boolean done, int page) {
        List<Task> group = new ArrayList<>();
        for (Task t : open) {
            boolean finished = u != null && u.finished.containsKey(t.id);
            if (t.scanTask == scanTasks && finished == done) {
                group.add(t);
            }
        }
        List<Json> rows = new ArrayList<>();
        for (Task t : page(group, page)) {
            rows.add(scanTasks ? taskRow(t).put("rules", t.rulesText()) : taskRow(t));
        }
        return lines("1", tokenOf(u), group.size(), Json.array(rows));
    }

    private String taskDetail(User u, Lines in) {
        Task t = store.task(in.line(4));
        if (t == null) {
            return lines("-1", tokenOf(u), "任务不存在");
        }
        if (in.line(3).equals("8")) {
            return list(u, List.of(Json.object().put("couponid", t.couponId).put("rules", t.rulesText())));
        }
        Json detail = Json.object().put("id", t.id).put("title", t.title).put("addr", t.addr)
                .put("credits", t.credits).put("name", t.name).put("scan", t.scanTask ? 1 : 0)
                .put("start", t.start).put("end", t.end).put("tel", t.tel).put("url", Store.imageUrl(t.logo))
                .put("rules", t.rulesText()).put("couponid", t.couponId).put("today", Store.today());
        return list(u, List.of(detail));
    }

    private String taskList(User u, Lines in) {
        Task t = store.task(in.line(3));
        List<Json> rows = new ArrayList<>();
        if (t != null) {
            for (Map.Entry<User, String> f : store.finishers(t)) {
                rows.add(Json.object().put("nick", f.getKey().nick).put("url", f.getKey().avatar)
                        .put("time", f.getValue()));
            }
        }
        return list(u, rows);
    }

    private String search(User u, String word) {
        List<Json> rows = new ArrayList<>();
        for (Task t : store.openTasks()) {
            if (t.name.contains(word) || t.addr.contains(word)) {
                rows.add(taskRow(t));
            }
        }
        return list(u, rows);
    }

    // ---- quiz ----

    /** The task's two questions; {@code taskid} and {@code today} are added for the scan reply. */
    static List<Json> questions(Task t, boolean forScan) {
        List<Json> rows = new ArrayList<>();
        for (Question q : t.questions) {
            Json row = Json.object().put("a", q.a).put("b", q.b).put("c", q.c).put("credits", t.credits)
                    .put("id", q.id).put("paperid", t.id).put("problem", q.problem).put("right", q.right)
                    .put("t", 1);
            if (forScan) {
                row.put("taskid", t.id).put("today", Store.today());
            }
            rows.add(row);
        }
        return rows;
    }

    private String topic(User u, Lines in) {
        Task t = store.task(in.line(4));
        if (in.line(3).equals("1")) {
            return list(u, t == null ? List.of() : questions(t, false));
        }
        if (u == null) {
            return lines("-21", "-", "", "账号不存在，请先登录", "");
        }
        if (t == null) {
            return lines("-7", u.token, "", "试卷不存在", "");
        }
        if (!t.open) {
            return lines("-33", u.token, "", "商家活动暂时停止", "");
        }
        if (u.finished.containsKey(t.id)) {
            return lines("-31", u.token, "", "您已经回答过这个任务的问题了", "");
        }
        Map<Integer, Integer> answers = new LinkedHashMap<>();
        Matcher m = ANSWER.matcher(in.line(5));
        while (m.find()) {
            answers.put(Integer.parseInt(m.group(1)), m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2)));
        }
        List<String> wrong = new ArrayList<>();
        for (Question q : t.questions) {
            Integer given = answers.get(q.id);
            if (given == null || given != q.right) {
                wrong.add(String.valueOf(q.id));
            }
        }
        if (!wrong.isEmpty()) {
            u.wrongTries.merge(t.id, 1, Integer::sum);
            return lines("-32", u.token, String.join(",", wrong), "回答错误", "");
        }
        u.totalCredits += t.credits;
        u.finished.put(t.id, Store.now());
        return lines("1", u.token, "", "回答正确，获得" + t.credits + "积分", t.hasCoupon() ? t.couponId : "");
    }

    // ---- collection and coupons ----

    private String storage(User u, Lines in) {
        if (u == null) {
            return unknownUser();
        }
        if (in.line(3).equals("2")) {
            List<Json> rows = new ArrayList<>();
            for (int id : u.collection) {
                rows.add(taskRow(store.tasks.get(id)));
            }
            return list(u, rows);
        }
        Task t = store.task(in.line(4));
        if (t == null) {
            return lines("-7", u.token, "任务不存在");
        }
        if (!u.collection.add(t.id)) {
            return lines("-55", u.token, "您已经收藏过该商家");
        }
        return lines("1", u.token, "收藏成功");
    }

    private String coupon(User u, Lines in) {
        if (u == null) {
            return unknownUser();
        }
        String id = in.line(4);
        switch (in.line(3)) {
            case "1":
                if (!store.coupons.containsKey(id)) {
                    return lines("-7", u.token, "优惠券不存在");
                }
                return lines("1", u.token, Json.object().put("couponid", id)
                        .put("imgurl", Store.imageUrl(store.coupons.get(id))));
            case "2":
                if (!store.coupons.containsKey(id)) {
                    return lines("-7", u.token, "优惠券不存在");
                }
                if (u.coupons.containsKey(id)) {
                    return lines("-77", u.token, "您已经领取过该优惠券");
                }
                u.coupons.put(id, false);
                return lines("1", u.token, "领取成功");
            case "3": {
                List<Json> rows = new ArrayList<>();
                for (Map.Entry<String, Boolean> c : u.coupons.entrySet()) {
                    if (!c.getValue()) {
                        rows.add(Json.object().put("imgurl", Store.imageUrl(store.coupons.get(c.getKey())))
                                .put("couponid", c.getKey()));
                    }
                }
                return list(u, rows);
            }
            case "4":
                if (!Boolean.FALSE.equals(u.coupons.get(id))) {
                    return lines("-78", u.token, "没有可用的这张优惠券");
                }
                u.coupons.put(id, true);
                return lines("1", u.token, "优惠券已使用");
            default:
                return lines("-7", u.token, "参数错误");
        }
    }

    // ---- member ----

    private String user(User u, Lines in) {
        if (u == null) {
            return unknownUser();
        }
        switch (in.line(2)) {
            case "8":
                return list(u, List.of(Json.object().put("email", u.email).put("exccredits", u.spentCredits)
                        .put("mobile", u.phone).put("nick", u.nick).put("totalcredits", u.totalCredits)
                        .put("url", u.avatar).put("addr", u.receiverAddr).put("username", u.receiverName)
                        .put("userphone", u.receiverPhone).put("zipcode", u.zipcode)));
            case "2": {
                List<Json> rows = new ArrayList<>();
                for (Map.Entry<Integer, String> f : u.finished.entrySet()) {
                    Task t = store.tasks.get(f.getKey());
                    rows.add(Json.object().put("taskId", t.id).put("title", t.title).put("credits", t.credits)
                            .put("time", f.getValue()).put("state", "1"));
                }
                return list(u, rows);
            }
            case "3":
                return editProfile(u, in.line(3), in.line(4), in.line(5), in.line(6));
            case "4": {
                List<User> ranking = new ArrayList<>(store.users);
                ranking.sort(Comparator.comparingLong((User r) -> -r.totalCredits));
                List<Json> rows = new ArrayList<>();
                for (User r : ranking) {
                    rows.add(Json.object().put("nick", r.nick).put("url", r.avatar).put("totalcredits", r.totalCredits));
                }
                return list(u, rows);
            }
            case "5": {
                List<Json> rows = new ArrayList<>();
                for (Store.Exchange e : u.exchanges) {
                    rows.add(Json.object().put("credits", e.credits).put("time", e.time).put("name", e.name)
                            .put("state", e.state));
                }
                return list(u, rows);
            }
            default:
                return lines("-7", u.token, "参数错误");
        }
    }

    private String editProfile(User u, String phone, String nick, String sex, String email) {
        if (!NICK.matcher(nick).matches()) {
            return lines("-88", u.token, "昵称只能包含中文、字母和数字");
        }
        User sameNick = store.byNick(nick);
        if (sameNick != null && sameNick != u) {
            return lines("-16", u.token, "昵称已被使用");
        }
        User samePhone = store.byPhone(phone);
        if (samePhone != null && samePhone != u) {
            return lines("-15", u.token, "该手机号已绑定其他用户");
        }
        if (!u.phone.isEmpty() && !u.phone.equals(phone)) {
            return lines("-17", u.token, "本机已绑定其他手机号");
        }
        u.phone = phone;
        u.nick = nick;
        u.sex = sex;
        u.email = email;
        return lines("1", u.token, "修改成功");
    }

    private String userTequan(User u, Lines in) {
        if (in.line(2).equals("2")) {
            Offer o = store.offers.get(in.number(3, -1));
            if (o == null) {
                return list(u, List.of());
            }
            List<String> urls = new ArrayList<>();
            for (String image : o.images) {
                urls.add(Store.imageUrl(image));
            }
            return list(u, List.of(Json.object().put("id", o.id).put("title", o.title)
                    .put("url", String.join(",", urls)).put("salestart", o.saleStart).put("discount", o.discount)
                    .put("endtime", o.endTime).put("addr", o.addr).put("phone", o.phone).put("area", o.area)
                    .put("itemstatus", o.status).put("introduction", o.introduction).put("busconfig", o.busConfig)
                    .put("content", o.content).put("price", o.price)));
        }
        Map<String, List<Json>> groups = new LinkedHashMap<>();
        for (Offer o : store.offers.values()) {
            groups.computeIfAbsent(o.group, g -> new ArrayList<>()).add(Json.object().put("id", o.id)
                    .put("title", o.title).put("price", o.price).put("addr", o.addr)
                    .put("url", Store.imageUrl(o.images.get(0))).put("discount", o.discount));
        }
        List<Json> rows = new ArrayList<>();
        for (Map.Entry<String, List<Json>> g : groups.entrySet()) {
            rows.add(Json.object().put("corp_type", g.getKey()).raw("list", Json.array(g.getValue())));
        }
        return list(u, rows);
    }

    // ---- shop ----

    private String shop(String mode, User u) {
        String kind = mode.equals("2") ? "phonecredit" : mode.equals("3") ? "goods" : mode.equals("4") ? "donation" : "";
        List<Json> rows = new ArrayList<>();
        for (Product p : store.products.values()) {
            if (p.kind.equals(kind)) {
                Json row = Json.object().put("name", p.name).put("url", Store.imageUrl(p.image)).put("id", p.id)
                        .put("credits", p.credits);
                rows.add(kind.equals("phonecredit") ? row : row.put("imgurl", Store.imageUrl(p.largeImage)));
            }
        }
        return list(u, rows);
    }

    private String exchangePre(User u) {
        if (u == null) {
            return lines("-21", "-", "0", "0");
        }
        return lines("1", u.token, u.topUpPhone.isEmpty() ? "0" : "1", u.hasAddress() ? "1" : "0");
    }

    private String creditsExchange(User u, Lines in) {
        if (u == null) {
            return unknownUser();
        }
        Product p = store.product(in.line(2), "phonecredit");
        String phone = u.topUpPhone.isEmpty() ? in.line(3) : u.topUpPhone;
        if (p == null || !MOBILE.matcher(phone).matches()) {
            return lines("-7", u.token, "参数错误");
        }
        if (u.available() < p.credits) {
            return lines("-22", u.token, "积分不足");
        }
        u.topUpPhone = phone;
        store.spend(u, p);
        return lines("1", u.token, "兑换成功，" + p.name + "将充值到" + phone);
    }

    private String goodsExchange(User u, Lines in) {
        if (u == null) {
            return unknownUser();
        }
        Product p = store.product(in.line(2), "goods");
        if (p == null) {
            return lines("-7", u.token, "参数错误");
        }
        boolean useAddressOnFile = true;
        for (int n = 3; n <= 8; n++) {
            useAddressOnFile &= in.raw(n).equals(" ");
        }
        if (useAddressOnFile && !u.hasAddress()) {
            return lines("-7", u.token, "请填写收货地址");
        }
        if (!useAddressOnFile && (in.line(3).isEmpty() || in.line(4).isEmpty() || in.line(5).isEmpty())) {
            return lines("-7", u.token, "收货信息不完整");
        }
        if (u.available() < p.credits) {
            return lines("-22", u.token, "积分不足");
        }
        if (!useAddressOnFile) {
            u.receiverName = in.line(3);
            u.receiverPhone = in.line(4);
            u.receiverAddr = in.line(5);
            u.zipcode = in.line(6);
            u.receiverEmail = in.line(7);
            u.deliveryTime = in.line(8);
        }
        store.spend(u, p);
        return lines("1", u.token, "兑换成功，" + p.name + "将寄往" + u.receiverAddr);
    }

    private String helpOthers(User u, Lines in) {
        if (u == null) {
            return unknownUser();
        }
        Product p = store.product(in.line(2), "donation");
        if (p == null || in.line(3).isEmpty() || !MOBILE.matcher(in.line(4)).matches() || in.line(5).isEmpty()) {
            return lines("-7", u.token, "参数错误");
        }
        if (u.available() < p.credits) {
            return lines("-22", u.token, "积分不足");
        }
        store.spend(u, p);
        return lines("1", u.token, "感谢您的爱心，已捐出" + p.credits + "积分");
    }

    private String feedBack(User u, Lines in) {
        StringBuilder text = new StringBuilder(in.raw(2));
        for (int n = 3; !in.raw(n).isEmpty(); n++) {
            text.append('\n').append(in.raw(n));
        }
        store.feedback.add((u == null ? "-" : u.nick) + ": " + text);
        return lines("1", tokenOf(u), "感谢您的反馈");
    }

    // ---- SOAP operations (d holds LF-ended lines) ----

    /** The result text of a SOAP operation, or null when there is no such operation. */
    String soap(String operation, Lines d) {
        switch (operation) {
            case "register": return register(d.line(1), d.line(2), d.line(3));
            case "login": return login(d.line(1), d.line(2), d.line(3));
            case "index": return lines("1", store.userOfDevice(d.line(1)).token);
            case "scan": return scan(d.line(2), d.line(3));
            default: return null;
        }
    }

    private String register(String imei, String phone, String password) {
        if (imei.isEmpty() || !MOBILE.matcher(phone).matches() || password.isEmpty()) {
            return lines("-7", "手机号或密码不正确");
        }
        User u = store.userOfDevice(imei);
        User owner = store.byPhone(phone);
        if (owner != null && owner != u) {
            return lines("-2", "手机号已注册");
        }
        u.phone = phone;
        u.password = password;
        return lines("1", "注册成功");
    }

    private String login(String imei, String phone, String password) {
        User u = store.byPhone(phone);
        if (u == null || !u.password.equals(password) || password.isEmpty()) {
            return lines("-1", "手机号或密码错误");
        }
        if (!imei.isEmpty() && !imei.equals(u.imei)) {
            User other = store.byImei(imei);
            if (other != null) { // the token this device holds is now the account's
                other.imei = "";
                String token = other.token;
                other.token = u.token;
                u.token = token;
            }
            u.imei = imei;
        }
        return lines("1", u.token);
    }

    /**
     * Five lines: state / - / message / taskId / questions (empty when the code leads to the task
     * only). String.split drops trailing empty strings, so a closing "-" line follows.
     */
    private String scan(String code, String imei) {
        Integer taskId = store.qrCodes.get(code);
        Task t = taskId == null ? null : store.tasks.get(taskId);
        if (t == null) {
            return lines("-1", "-", "无效的二维码", "", "", "-");
        }
        if (!t.open) {
            return lines("-33", "-", "商家活动暂时停止", t.id, "", "-");
        }
        User u = store.byImei(imei);
        if (u != null && u.finished.containsKey(t.id)) {
            return lines("-31", "-", "您已经完成过这个任务", t.id, "", "-");
        }
        if (t.scanTask) {
            return lines("1", "-", "扫描成功，请回答问题", t.id, Json.array(questions(t, true)), "-");
        }
        return lines("1", "-", "扫描成功", t.id, "", "-");
    }

    /** The geocoder stand-in: one JSON line with the location and the city of the served-city rule. */
    static String geocode(double lat, double lng) {
        Json location = Json.object().put("lng", lng).put("lat", lat);
        Json component = Json.object().put("city", Store.served(lat, lng) ? Store.CITY + "市" : "");
        Json result = Json.object().raw("location", location.toString())
                .put("formatted_address", Store.served(lat, lng) ? "湖北省" + Store.CITY + "市" : "")
                .raw("addressComponent", component.toString());
        return lines(Json.object().put("status", "OK").raw("result", result.toString()));
    }
}
