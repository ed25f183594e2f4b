/*
 * Stand-in for the app's REST server (R.string.domain), which can't be had here. It keeps users,
 * login tokens, items, tags, follows, uploaded images and contact messages in memory, answers in
 * the JSON shapes of the app's api classes, and checks the Bearer value that the app builds as
 * base64(code + merrow_secret). POST /items/ fetches the page at the given URL (PageInfo). A list's
 * size=N answers its first N entries: the app asks for 20, then 40, 60 as it scrolls.
 * Run alone: java stubs.server.ApiServer [port [secret]].
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class ApiServer {
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATETIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    static final class User {
        String id, name, email, password, mediaId = "", mediaAccount = "", image = "", cover = "";
        boolean published = true;
    }

    static final class Item {
        String id, owner, url, datetime;
        PageInfo page;
        final List<Tag> tags = new ArrayList<>();
    }

    static final class Tag {
        int id;
        String owner, name;
    }

    record Res(int code, String type, byte[] body) {}

    private final HttpServer http;
    private final ExecutorService pool;
    private final String secret;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<Integer, Tag> tags = new LinkedHashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private int nextId = 1;

    private ApiServer(int port, String secret) throws IOException {
        this.secret = secret;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port, String secret) {
        try {
            return new ApiServer(port, secret);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        String secret = args.length > 1 ? args[1] : "";
        Path strings = Path.of("src/main/res/values/strings.xml");
        if (args.length < 2 && Files.exists(strings)) {
            Matcher m = Pattern.compile("<string name=\"merrow_secret\"[^>]*>([^<]*)</string>")
                    .matcher(Files.readString(strings));
            if (m.find()) secret = m.group(1);
        }
        System.out.println("API server stand-in listening at " + start(port, secret).url());
    }

    private void handle(HttpExchange x) throws IOException {
        Res r;
        try {
            String path = x.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            if (x.getRequestMethod().equals("POST") && path.equals("/items")) {
                r = postItem(x.getRequestHeaders(), body);
            } else {
                synchronized (this) {
                    r = route(x.getRequestMethod(), path, q, body, x.getRequestHeaders());
                }
            }
        } catch (IllegalArgumentException | JsonParseException | IllegalStateException e) {
            r = error(400, String.valueOf(e));
        } catch (Exception e) {
            r = error(500, String.valueOf(e));
        }
        x.getResponseHeaders().set("Content-Type", r.type());
        x.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(r.body());
        }
    }

    private Res route(String m, String path, Map<String, String> q, byte[] body, Headers h) throws IOException {
        String[] p = path.split("/");
        // Calls that carry no token.
        if (m.equals("GET") && (path.equals("/app") || path.startsWith("/app/"))) {
            return path.equals("/app/icon.png") ? new Res(200, "image/png", icon()) : appPage(path);
        }
        if (m.equals("GET") && p.length == 3 && p[1].equals("user_image")) {
            byte[] img = images.get(p[2]);
            return img == null ? error(404, "no image") : new Res(200,
                    String.valueOf(URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(img))), img);
        }
        switch (m + " " + path) {
            case "POST /users": return createUser(obj(body));
            case "GET /users": {
                String name = q.get("user_name"), email = q.get("email");
                return ok(Map.of("users", users.values().stream()
                        .filter(u -> (name != null || email != null) && (name == null || u.name.equals(name))
                                && (email == null || u.email.equalsIgnoreCase(email)))
                        .map(u -> userJson(u, null)).collect(Collectors.toList())));
            }
            case "POST /login": return login(obj(body));
            default:
        }
        User me = auth(h);
        if (me == null) return error(401, "no valid token");
        switch (m + " " + path) {
            case "POST /contacts": {
                JsonObject o = obj(body);
                Map<String, String> c = new LinkedHashMap<>();
                for (String k : new String[] {"user_name", "email", "comments"}) {
                    if (blank(str(o, k))) return error(400, k + " is required");
                    c.put(k, str(o, k));
                }
                contacts.add(c);
                return ok(Map.of());
            }
            case "GET /me": return ok(Map.of("users", List.of(userJson(me, me))));
            case "PUT /users": return updateUser(me, obj(body));
            case "POST /user_image": {
                byte[] img = part(h.getFirst("Content-Type"), body, "user_image");
                if (img == null || img.length == 0) return error(400, "no user_image part");
                String id = UUID.randomUUID().toString().replace("-", "");
                images.put(id, img);
                return ok(Map.of("url", url() + "/user_image/" + id));
            }
            case "GET /users/search": {
                String s = q.getOrDefault("user_name", "").toLowerCase();
                return ok(Map.of("users", users.values().stream()
                        .filter(u -> u != me && u.published && u.name.toLowerCase().contains(s))
                        .map(u -> userJson(u, me)).collect(Collectors.toList())));
            }
            case "GET /items": {
                String k = q.getOrDefault("keyword", "").toLowerCase();
                return itemsJson(page(itemsOf(me.id, i -> k.isEmpty() || matches(i, k)), q), me);
            }
            case "DELETE /items": {
                Item i = items.get(q.getOrDefault("item_id", ""));
                if (i == null || !i.owner.equals(me.id)) return error(404, "no such item");
                items.remove(i.id);
                return ok(Map.of("items", List.of(), "result", true));
            }
            case "GET /tags": {
                List<Object> list = new ArrayList<>();
                for (Tag t : tags.values()) if (t.owner.equals(me.id) && count(t) > 0) list.add(tagJson(t));
                return ok(Map.of("tags", list));
            }
            case "POST /tags": {
                JsonObject o = obj(body);
                Item i = items.get(String.valueOf(str(o, "item_id")));
                if (i == null || !i.owner.equals(me.id)) return error(404, "no such item");
                setTags(i, names(o));
                return itemsJson(List.of(i), me);
            }
            case "GET /follows": return followsJson(me);
            case "POST /follows": {
                User u = users.get(String.valueOf(str(obj(body), "follow_user_id")));
                if (u == null || u == me) return error(400, "no such user to follow");
                follows(me).add(u.id);
                return followsJson(me);
            }
            case "DELETE /follows": {
                if (!follows(me).remove(q.getOrDefault("follow_user_id", ""))) return error(404, "not followed");
                return followsJson(me);
            }
            case "GET /timelines": {
                List<Object> list = new ArrayList<>();
                for (Item i : page(itemsOf(null, i -> follows(me).contains(i.owner) && users.get(i.owner).published), q)) {
                    User u = users.get(i.owner);
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("user_id", u.id);
                    t.put("user_name", u.name);
                    t.put("user_image_url", u.image);
                    pageJson(t, i);
                    list.add(t);
                }
                return ok(Map.of("timelines", list));
            }
            default:
        }
        if (m.equals("GET") && p.length == 4 && p[1].equals("items") && p[2].equals("users")) {
            User u = users.get(p[3]);
            if (u == null) return error(404, "no such user");
            return itemsJson(page(itemsOf(u.id, i -> u == me || u.published), q), me);
        }
        if (m.equals("GET") && p.length == 3 && p[1].equals("items")) {
            Item i = items.get(p[2]);
            return i == null || !i.owner.equals(me.id) ? error(404, "no such item") : itemsJson(List.of(i), me);
        }
        if (m.equals("GET") && p.length == 4 && p[1].equals("tags") && p[3].equals("items")) {
            Tag t = tags.get(Integer.valueOf(p[2]));
            if (t == null || !t.owner.equals(me.id)) return error(404, "no such tag");
            Map<String, Object> j = tagJson(t);
            j.put("items", itemsList(page(itemsOf(me.id, i -> i.tags.contains(t)), q), me));
            return ok(Map.of("tag", j));
        }
        return error(404, "no route for " + m + " " + path);
    }

    private Res createUser(JsonObject o) {
        User u = new User();
        u.name = str(o, "user_name");
        u.email = str(o, "email");
        u.mediaId = nz(str(o, "media_id"));
        u.mediaAccount = nz(str(o, "media_account"));
        if (u.mediaId.isEmpty()) u.password = str(o, "password");
        if (blank(u.name) || blank(u.email) || (u.mediaId.isEmpty() ? blank(u.password) : u.mediaAccount.isEmpty())) {
            return error(400, "user_name, email and a password or media account are required");
        }
        for (User x : users.values()) {
            if (x.name.equals(u.name) || x.email.equalsIgnoreCase(u.email)
                    || (!u.mediaId.isEmpty() && x.mediaId.equals(u.mediaId) && x.mediaAccount.equals(u.mediaAccount))) {
                return error(400, "name, email or media account already taken");
            }
        }
        u.id = String.valueOf(nextId++);
        u.image = nz(str(o, "user_image_url"));
        u.cover = nz(str(o, "cover_image_url"));
        if (o.has("published") && !o.get("published").isJsonNull()) u.published = o.get("published").getAsBoolean();
        users.put(u.id, u);
        return ok(Map.of("user", userJson(u, u)));
    }

    private Res login(JsonObject o) {
        String mediaId = nz(str(o, "media_id")), account = nz(str(o, "media_account"));
        String email = str(o, "email"), password = str(o, "password");
        for (User u : users.values()) {
            boolean match = mediaId.isEmpty()
                    ? u.email.equalsIgnoreCase(email) && u.password != null && u.password.equals(password)
                    : u.mediaId.equals(mediaId) && u.mediaAccount.equals(account);
            if (match) {
                String code = UUID.randomUUID().toString().replace("-", "");
                tokens.put(code, u.id);
                return ok(Map.of("code", code, "user", userJson(u, u)));
            }
        }
        return error(401, "no account matches");
    }

    private Res updateUser(User me, JsonObject o) {
        String name = str(o, "user_name"), email = str(o, "email");
        for (User x : users.values()) {
            if (x != me && (x.name.equals(name) || x.email.equalsIgnoreCase(email))) {
                return error(400, "name or email already taken");
            }
        }
        if (!blank(name)) me.name = name;
        if (!blank(email)) me.email = email;
        if (!blank(str(o, "password"))) me.password = str(o, "password");
        if (str(o, "user_image_url") != null) me.image = str(o, "user_image_url");
        if (str(o, "cover_image_url") != null) me.cover = str(o, "cover_image_url");
        if (o.has("published") && !o.get("published").isJsonNull()) me.published = o.get("published").getAsBoolean();
        return ok(Map.of("user", userJson(me, me)));
    }

    /** Fetches the page outside the lock, so that a page this server serves can be added too. */
    private Res postItem(Headers h, byte[] body) {
        User me;
        String url;
        JsonObject o;
        synchronized (this) {
            me = auth(h);
            if (me == null) return error(401, "no valid token");
            o = obj(body);
            url = nz(str(o, "url")).trim();
            if (saved(me, url)) return error(400, "already saved");
        }
        PageInfo page;
        try {
            page = PageInfo.fetch(url);
        } catch (Exception e) {
            return error(500, "cannot fetch " + url + ": " + e);
        }
        synchronized (this) {
            if (saved(me, url)) return error(400, "already saved");
            Item i = new Item();
            i.id = String.valueOf(nextId++);
            i.owner = me.id;
            i.url = url;
            i.datetime = DATETIME.format(Instant.now());
            i.page = page;
            setTags(i, names(o));
            items.put(i.id, i);
            return itemsJson(List.of(i), me);
        }
    }

    private User auth(Headers h) {
        String a = h.getFirst("Authorization");
        if (a == null || !a.startsWith("Bearer ")) return null;
        try {
            String s = new String(Base64.getDecoder().decode(a.substring(7).trim()), UTF_8);
            if (!s.endsWith(secret)) return null;
            String id = tokens.get(s.substring(0, s.length() - secret.length()));
            return id == null ? null : users.get(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Set<String> follows(User u) {
        return follows.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    private boolean saved(User u, String url) {
        return items.values().stream().anyMatch(i -> i.owner.equals(u.id) && i.url.equals(url));
    }

    /** Items of one owner (or of anyone when null), newest first. */
    private List<Item> itemsOf(String owner, Predicate<Item> filter) {
        List<Item> list = new ArrayList<>();
        for (Item i : items.values()) if ((owner == null || i.owner.equals(owner)) && filter.test(i)) list.add(0, i);
        return list;
    }

    private static boolean matches(Item i, String k) {
        return (i.url + " " + i.page.title + " " + i.page.description + " "
                + i.tags.stream().map(t -> t.name).collect(Collectors.joining(" "))).toLowerCase().contains(k);
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        if (!q.containsKey("size")) return all;
        int n = Integer.parseInt(q.get("size"));
        return all.subList(0, Math.min(all.size(), n));
    }

    private int count(Tag t) {
        return (int) items.values().stream().filter(i -> i.tags.contains(t)).count();
    }

    private void setTags(Item i, List<String> names) {
        i.tags.clear();
        for (String n : names) {
            Tag t = tags.values().stream().filter(x -> x.owner.equals(i.owner) && x.name.equals(n)).findFirst().orElse(null);
            if (t == null) {
                t = new Tag();
                t.id = nextId++;
                t.owner = i.owner;
                t.name = n;
                tags.put(t.id, t);
            }
            if (!i.tags.contains(t)) i.tags.add(t);
        }
    }

    private static List<String> names(JsonObject o) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get("tags_name");
        if (e != null && e.isJsonArray()) {
            for (JsonElement n : (JsonArray) e) if (!n.isJsonNull() && !n.getAsString().isBlank()) list.add(n.getAsString().trim());
        }
        return list;
    }

    /** Email only for the user's own account; followed always, as the app unboxes it. */
    private Map<String, Object> userJson(User u, User viewer) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("user_id", u.id);
        j.put("user_name", u.name);
        if (u == viewer) j.put("email", u.email);
        j.put("media_id", u.mediaId);
        j.put("user_image_url", u.image);
        j.put("cover_image_url", u.cover);
        j.put("published", u.published);
        j.put("followed", viewer != null && follows(viewer).contains(u.id));
        return j;
    }

    private static void pageJson(Map<String, Object> j, Item i) {
        j.put("url", i.url);
        j.put("title", i.page.title);
        j.put("description", i.page.description);
        j.put("datetime", i.datetime);
        j.put("image_url", i.page.image);
        j.put("icon_url", i.page.icon);
        j.put("color_rgb", i.page.color);
    }

    private List<Object> itemsList(List<Item> list, User viewer) {
        List<Object> out = new ArrayList<>();
        for (Item i : list) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("item_id", i.id);
            pageJson(j, i);
            j.put("saved", saved(viewer, i.url));
            j.put("tags", i.tags.stream().map(this::tagJson).collect(Collectors.toList()));
            out.add(j);
        }
        return out;
    }

    private Res itemsJson(List<Item> list, User viewer) {
        return ok(Map.of("items", itemsList(list, viewer), "result", true));
    }

    private Map<String, Object> tagJson(Tag t) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("tag_id", t.id);
        j.put("tag_name", t.name);
        j.put("count", count(t));
        return j;
    }

    private Res followsJson(User me) {
        List<Object> list = new ArrayList<>();
        for (String id : follows(me)) {
            User u = users.get(id);
            list.add(Map.of("user_id", u.id, "username", u.name, "image_url", u.image, "follow_user_id", u.id));
        }
        return ok(Map.of("follows", list));
    }

    /** The web page that the media, privacy policy and terms screens show (/app/#/medias, ...). */
    private Res appPage(String path) {
        String name = path.substring(4).replaceFirst("^/", "").replaceAll("[^\\w./-]", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>App page"
                + (name.isEmpty() ? "" : " " + name) + "</title>"
                + "<meta name=\"description\" content=\"Terms, privacy policy and media settings.\">"
                + "<meta property=\"og:image\" content=\"" + url() + "/app/icon.png\">"
                + "<link rel=\"icon\" href=\"/app/icon.png\"><meta name=\"theme-color\" content=\"#3366cc\">"
                + "<style>section{display:none}section:target{display:block}</style></head><body>"
                + "<p><a href=\"#/terms\">Terms</a> | <a href=\"#/policy\">Privacy policy</a> | <a href=\"#/medias\">Media</a></p>"
                + "<section id=\"/terms\"><h1>Terms</h1></section><section id=\"/policy\"><h1>Privacy policy</h1></section>"
                + "<section id=\"/medias\"><h1>Media</h1></section><p>Served by the API server stand-in.</p></body></html>";
        return new Res(200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    /** A plain solid square, the /app/ page's image and icon. */
    private static byte[] icon() throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, 0x3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The bytes of one multipart/form-data field. */
    private static byte[] part(String contentType, byte[] body, String name) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(nz(contentType));
        if (!b.find()) return null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head >= 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
                String data = part.substring(head + 4);
                return (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(ISO_8859_1);
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return q;
    }

    private static JsonObject obj(byte[] body) {
        JsonObject o = GSON.fromJson(new String(body, UTF_8), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static Res ok(Object body) {
        return new Res(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
    }

    private static Res error(int code, String message) {
        return new Res(code, "application/json; charset=utf-8", GSON.toJson(Map.of("error", message)).getBytes(UTF_8));
    }
}
