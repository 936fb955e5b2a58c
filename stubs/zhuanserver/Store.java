// Part of the working replacement for the app's own server, which cannot be had (see ZhuanServer).
package zhuanserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/** The replacement server's state: the seeded catalogue and the users, all in memory. */
final class Store {
    static final String IMAGE_URL = "http://server.example/zhuan/img/";
    static final String CITY = "武汉";
    static final String UNKNOWN_CITY = "未知";

    static final class Area {
        int id;
        String name;
        boolean hot;
    }

    static final class Task {
        int id, areaId, credits;
        boolean scanTask, open;
        String name, title, addr, start, end, tel, logo, couponId, published;
        double lat, lng;
        final List<String> rules = new ArrayList<>();
        final List<Question> questions = new ArrayList<>();

        String rulesText() {
            return String.join("\n", rules);
        }

        boolean hasCoupon() {
            return !"no".equals(couponId);
        }
    }

    static final class Question {
        int id, taskId, right;
        String problem, a, b, c;
    }

    /** A shop item: phone credit, goods or donation. */
    static final class Product {
        int id, credits;
        String kind, name, image, largeImage;
    }

    static final class Offer {
        int id;
        String group, title, price, discount, addr, phone, area, saleStart, endTime, status,
                introduction, busConfig, content;
        List<String> images = new ArrayList<>();
    }

    static final class Exchange {
        String name, time, state;
        int credits;
    }

    static final class User {
        String imei, token, nick, phone = "", password = "", sex = "", email = "";
        String avatar = IMAGE_URL + "avatar.png";
        long totalCredits, spentCredits;
        double lat, lng;
        String topUpPhone = "";
        String receiverName = "", receiverPhone = "", receiverAddr = "", zipcode = "",
                receiverEmail = "", deliveryTime = "";
        final Map<Integer, String> finished = new LinkedHashMap<>();   // taskId -> time
        final Map<Integer, Integer> wrongTries = new LinkedHashMap<>(); // taskId -> count
        final Set<Integer> collection = new LinkedHashSet<>();
        final Map<String, Boolean> coupons = new LinkedHashMap<>();     // couponId -> used
        final List<Exchange> exchanges = new ArrayList<>();

        long available() {
            return totalCredits - spentCredits;
        }

        boolean hasAddress() {
            return !receiverAddr.isEmpty();
        }
    }

    final List<Area> areas = new ArrayList<>();
    final Map<Integer, Task> tasks = new LinkedHashMap<>();
    final Map<String, Integer> qrCodes = new LinkedHashMap<>();
    final Map<String, String> coupons = new LinkedHashMap<>(); // couponId -> image name
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Offer> offers = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();

    /** Forgets everything and reloads the seed file. */
    synchronized void load() {
        areas.clear();
        tasks.clear();
        qrCodes.clear();
        coupons.clear();
        products.clear();
        offers.clear();
        users.clear();
        feedback.clear();
        try (InputStream in = Store.class.getResourceAsStream("/zhuanserver/seed.txt")) {
            if (in == null) {
                throw new IllegalStateException("seed /zhuanserver/seed.txt is not on the classpath");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    record(line.split("\\|", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed", e);
        }
    }

    private void record(String[] f) {
        switch (f[0]) {
            case "area": {
                Area area = new Area();
                area.id = Integer.parseInt(f[1]);
                area.name = f[2];
                area.hot = "1".equals(f[3]);
                areas.add(area);
                break;
            }
            case "task": {
                Task t = new Task();
                t.id = Integer.parseInt(f[1]);
                t.scanTask = "scan".equals(f[2]);
                t.areaId = Integer.parseInt(f[3]);
                t.name = f[4];
                t.title = f[5];
                t.addr = f[6];
                t.lat = Double.parseDouble(f[7]);
                t.lng = Double.parseDouble(f[8]);
                t.credits = Integer.parseInt(f[9]);
                t.start = f[10];
                t.end = f[11];
                t.tel = f[12];
                t.logo = f[13];
                t.couponId = f[14];
                t.published = f[15];
                t.open = "open".equals(f[16]);
                tasks.put(t.id, t);
                break;
            }
            case "rule":
                tasks.get(Integer.parseInt(f[1])).rules.add(f[2]);
                break;
            case "question": {
                Question q = new Question();
                q.taskId = Integer.parseInt(f[1]);
                q.id = Integer.parseInt(f[2]);
                q.problem = f[3];
                q.a = f[4];
                q.b = f[5];
                q.c = f[6];
                q.right = Integer.parseInt(f[7]);
                tasks.get(q.taskId).questions.add(q);
                break;
            }
            case "qr":
                qrCodes.put(f[1], Integer.parseInt(f[2]));
                break;
            case "coupon":
                coupons.put(f[1], f[2]);
                break;
            case "phonecredit":
            case "goods":
            case "donation": {
                Product p = new Product();
                p.kind = f[0];
                p.id = Integer.parseInt(f[1]);
                p.name = f[2];
                p.credits = Integer.parseInt(f[3]);
                p.image = f[4];
                p.largeImage = f.length > 5 ? f[5] : f[4];
                products.put(p.id, p);
                break;
            }
            case "offer": {
                Offer o = new Offer();
                o.id = Integer.parseInt(f[1]);
                o.group = f[2];
                o.title = f[3];
                o.price = f[4];
                o.discount = f[5];
                o.addr = f[6];
                o.phone = f[7];
                o.area = f[8];
                o.saleStart = f[9];
                o.endTime = f[10];
                o.status = f[11];
                o.introduction = f[12];
                o.busConfig = f[13];
                o.content = f[14];
                for (String image : f[15].split(",")) {
                    o.images.add(image.trim());
                }
                offers.put(o.id, o);
                break;
            }
            case "user": {
                User u = new User();
                u.imei = f[1];
                u.token = f[2];
                u.nick = f[3];
                u.phone = f[4];
                u.password = f[5];
                u.totalCredits = Long.parseLong(f[6]);
                u.spentCredits = Long.parseLong(f[7]);
                users.add(u);
                break;
            }
            default:
                throw new IllegalStateException("unknown seed record: " + f[0]);
        }
    }

    // ---- look-ups ----

    /** The user holding this token; {@code token}, {@code none}, {@code null} and unissued tokens give null. */
    User byToken(String token) {
        return find(u -> u.token.equals(token));
    }

    User byImei(String imei) {
        return find(u -> u.imei.equals(imei));
    }

    User byPhone(String phone) {
        return phone.isEmpty() ? null : find(u -> u.phone.equals(phone));
    }

    User byNick(String nick) {
        return find(u -> u.nick.equals(nick));
    }

    private User find(Predicate<User> test) {
        for (User u : users) {
            if (test.test(u)) {
                return u;
            }
        }
        return null;
    }

    /** Finds the user of this device or creates one. */
    User userOfDevice(String imei) {
        User u = byImei(imei);
        if (u == null) {
            u = new User();
            u.imei = imei;
            u.token = UUID.randomUUID().toString().replace("-", "");
            u.nick = "赚友" + (imei.length() > 4 ? imei.substring(imei.length() - 4) : imei);
            users.add(u);
        }
        return u;
    }

    Task task(String id) {
        try {
            return tasks.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Product product(String id, String kind) {
        try {
            Product p = products.get(Integer.parseInt(id.trim()));
            return p != null && p.kind.equals(kind) ? p : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Tasks shown in lists: the open ones, in seed order. */
    List<Task> openTasks() {
        List<Task> open = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (t.open) {
                open.add(t);
            }
        }
        return open;
    }

    /** Members who finished the task, earliest first: user and time. */
    List<Map.Entry<User, String>> finishers(Task task) {
        List<Map.Entry<User, String>> result = new ArrayList<>();
        for (User u : users) {
            String time = u.finished.get(task.id);
            if (time != null) {
                result.add(Map.entry(u, time));
            }
        }
        result.sort(Comparator.comparing(Map.Entry::getValue));
        return result;
    }

    /** Records an exchange and takes its points. */
    void spend(User u, Product p) {
        u.spentCredits += p.credits;
        Exchange e = new Exchange();
        e.name = p.name;
        e.credits = p.credits;
        e.time = now();
        e.state = "1";
        u.exchanges.add(e);
    }

    // ---- places and time ----

    static boolean served(double lat, double lng) {
        return lat != 0 && lng != 0 && lat >= 29.9 && lat <= 31.4 && lng >= 113.7 && lng <= 115.1;
    }

    static String city(double lat, double lng) {
        return served(lat, lng) ? CITY : UNKNOWN_CITY;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyMMdd").format(new Date());
    }

    static String imageUrl(String name) {
        return IMAGE_URL + name + ".png";
    }
}
