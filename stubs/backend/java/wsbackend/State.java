// Stand-in for the app's backend (stubs/backend): its data in memory and the work of each route.
package wsbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The backend's data in memory, seeded from seed.json, and the work each route does on it.
 * Writes need a logged-in user (access_token); reads show per-user flags for the token's user, or
 * for the account a device's virtual_user_key was linked to, or for the virtual user itself.
 */
final class State {

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    static final long TOKEN_SECONDS = 3600;
    static final int PAGE = 6;

    final String base;
    private final SecureRandom random = new SecureRandom();
    private final JsonObject settings;
    private final JsonArray apps, boards, timeline;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> contents = new LinkedHashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    /** Channel messages and replies; a reply holds its message's key in "parent". */
    private final List<JsonObject> messages = new ArrayList<>();
    /** "like:post:7", "follow:5000", "flag:message:3", ... -> ids of the users who did it. */
    private final Map<String, Set<String>> marks = new HashMap<>();
    private final Map<String, Map<String, Integer>> messageVotes = new HashMap<>();
    /** access token -> {user, expires}; refresh token -> user. */
    private final Map<String, Object[]> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** virtual user key -> linked user id, "" while anonymous. */
    private final Map<String, String> virtualUsers = new HashMap<>();
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1000;

    State(String seedText, String base) {
        this.base = base;
        JsonObject seed = JsonParser.parseString(seedText.replace("{base}", base)).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        apps = seed.getAsJsonArray("apps");
        boards = seed.getAsJsonArray("boards");
        timeline = seed.getAsJsonArray("timeline");
        for (JsonElement e : seed.getAsJsonArray("users")) users.put(str(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("contents")) contents.put(str(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("posts")) posts.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("channels")) channels.put(str(e, "channel"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("messages")) messages.add(e.getAsJsonObject());
    }

    // ---------------------------------------------------------------- identity and login

    private String newToken() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** The user of a valid access_token; null without one; an unknown or expired one is refused. */
    private String tokenUser(Map<String, String> p) {
        String token = p.get("access_token");
        if (token == null || token.isEmpty()) return null;
        Object[] t = tokens.get(token);
        if (t == null || (Long) t[1] < System.currentTimeMillis()) throw new Fail(401, "invalid_token");
        return (String) t[0];
    }

    String viewer(Map<String, String> p) {
        String user = tokenUser(p);
        if (user != null) return user;
        String key = p.get("virtual_user_key");
        if (key == null || !virtualUsers.containsKey(key)) return null;
        return virtualUsers.get(key).isEmpty() ? "v:" + key : virtualUsers.get(key);
    }

    private String user(Map<String, String> p) {
        String user = tokenUser(p);
        if (user == null) throw new Fail(401, "login_required");
        return user;
    }

    private JsonObject issue(String userId) {
        String access = newToken(), refresh = newToken();
        tokens.put(access, new Object[]{userId, System.currentTimeMillis() + TOKEN_SECONDS * 1000});
        refreshTokens.put(refresh, userId);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", TOKEN_SECONDS);
        o.addProperty("refresh_token", refresh);
        return o;
    }

    private JsonObject userByName(String username) {
        for (JsonObject u : users.values()) if (str(u, "username").equalsIgnoreCase(username)) return u;
        return null;
    }

    private JsonObject addUser(String username, String password, String screenname) {
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(nextId++));
        u.addProperty("username", username);
        u.addProperty("password", password);
        u.addProperty("screenname", screenname);
        u.addProperty("image", base + "img/user" + u.get("id").getAsString() + ".png");
        users.put(str(u, "id"), u);
        return u;
    }

    private static Fail grantError(String description) {
        return new Fail(400, "invalid_grant:" + description);
    }

    JsonObject token(Map<String, String> p) {
        if (p.getOrDefault("client_id", "").isEmpty()) throw new Fail(401, "invalid_client:client_id missing");
        String grant = p.getOrDefault("grant_type", "");
        switch (grant) {
            case "password": {
                JsonObject u = userByName(p.getOrDefault("username", ""));
                if (u == null || !str(u, "password").equals(p.get("password"))) throw grantError("wrong username or password");
                return issue(str(u, "id"));
            }
            case "refresh_token": {
                String userId = refreshTokens.remove(p.getOrDefault("refresh_token", ""));
                if (userId == null) throw grantError("unknown refresh token");
                return issue(userId);
            }
            case "facebook":
            case "google": {
                String token = p.getOrDefault("token", "");
                if (token.isEmpty()) throw grantError("token missing");
                JsonObject u = userByName(grant + ":" + token);
                if (u == null) u = addUser(grant + ":" + token, "", grant + " user");
                return issue(str(u, "id"));
            }
            default:
                throw new Fail(400, "unsupported_grant_type:" + grant);
        }
    }

    JsonObject register(Map<String, String> p) {
        if (p.getOrDefault("client_id", "").isEmpty()) throw new Fail(401, "invalid_client:client_id missing");
        String username = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
        if (!username.contains("@") || password.length() < 6) throw new Fail(400, "invalid_request:e-mail and a password of 6 or more characters needed");
        if (userByName(username) != null) throw new Fail(409, "user_exists");
        String screenname = p.getOrDefault("screenname", "");
        return issue(str(addUser(username, password, screenname.isEmpty() ? username : screenname), "id"));
    }

    // ---------------------------------------------------------------- device, profile

    JsonObject settings(Map<String, String> p) {
        JsonObject s = settings.getAsJsonObject(p.getOrDefault("id", ""));
        if (s == null) throw new Fail(404, "unknown app");
        String key = p.getOrDefault("virtual_user_key", "");
        if (key.isEmpty()) key = "vu" + newToken().substring(0, 16);
        virtualUsers.putIfAbsent(key, "");
        p.put("virtual_user_key", key);
        s = s.deepCopy();
        s.addProperty("virtual_user_key", key);
        JsonObject root = s.getAsJsonObject("rootcontent");
        if (root != null && contents.containsKey(str(root, "id"))) s.add("rootcontent", content(contents.get(str(root, "id")), viewer(p), 0));
        JsonObject required = s.getAsJsonObject("settings").getAsJsonObject("requiredfollow");
        if (required != null) {
            int following = 0;
            for (JsonObject a : appsOf(str(required, "id"), viewer(p))) if (isTrue(a, "isFollowing")) following = 1;
            required.addProperty("allreadyfollowing", following);
        }
        return s;
    }

    /** Links a device's virtual user to the logged-in account and hands its push keys over. */
    JsonObject linkVirtualUser(Map<String, String> p) {
        String user = user(p), key = p.getOrDefault("virtual_user_key", "");
        if (!virtualUsers.containsKey(key)) throw new Fail(404, "unknown virtual user");
        virtualUsers.put(key, user);
        for (Map<String, String> r : records("pushkeys")) if (("v:" + key).equals(r.get("user"))) r.put("user", user);
        return ok();
    }

    JsonObject pushKey(Map<String, String> p) {
        String key = p.getOrDefault("push_key", "");
        if (key.isEmpty()) throw new Fail(400, "push_key missing");
        String viewer = viewer(p);
        records("pushkeys").removeIf(r -> key.equals(r.get("push_key")));
        record("pushkeys", "push_key", key, "push_device", p.get("push_device"), "app_id", p.get("app_id"), "user", viewer);
        return ok();
    }

    String appName(String appId) {
        JsonObject s = settings.getAsJsonObject(appId);
        if (s == null) throw new Fail(404, "unknown app");
        return str(s.get("metainformation"), "display_name");
    }

    /** The HTML page that the URL in the content of an html or lyrics item points at. */
    String page(String id) {
        JsonObject c = contents.get(id);
        if (c == null || !c.has("page")) throw new Fail(404, "unknown page");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(c, "title") + "</title></head><body>"
                + str(c, "page") + "</body></html>";
    }

    /** The caller's profile; a POST may change the screen name and the picture. */
    JsonObject me(Map<String, String> p, boolean update, byte[] image, String imageType) {
        JsonObject u = users.get(user(p));
        if (update && p.containsKey("screenname")) u.addProperty("screenname", p.get("screenname"));
        if (update && image != null) u.addProperty("image", store(image, imageType));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "username", "screenname", "image"}) o.add(k, u.get(k));
        JsonArray premium = new JsonArray();
        for (Map<String, String> r : records("premium")) if (str(u, "id").equals(r.get("user"))) premium.add(r.get("sku"));
        o.add("premium", premium);
        return o;
    }

    JsonObject premium(Map<String, String> p) {
        String user = user(p);
        if (p.getOrDefault("sku", "").isEmpty()) throw new Fail(400, "sku missing");
        record("premium", "user", user, "sku", p.get("sku"), "order_id", p.get("order_id"), "token", p.get("token"),
                "purchase_time", p.get("purchase_time"), "purchase_state", p.get("purchase_state"), "signature", p.get("signature"));
        return ok();
    }

    String store(byte[] data, String type) {
        String name = "u" + (nextId++) + (type != null && type.contains("png") ? ".png" : ".jpg");
        uploads.put(name, data);
        return base + "img/" + name;
    }

    // ---------------------------------------------------------------- records

    List<Map<String, String>> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private void record(String kind, String... pairs) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) r.put(pairs[i], pairs[i + 1]);
        r.put("created", now());
        records(kind).add(r);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    // ---------------------------------------------------------------- marks (likes, follows, votes, flags)

    private Set<String> mark(String key) {
        return marks.computeIfAbsent(key, k -> new HashSet<>());
    }

    private boolean marked(String key, String viewer) {
        return viewer != null && mark(key).contains(viewer);
    }

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsInt() : 0;
    }

    private static boolean isTrue(JsonElement o, String key) {
        return o.getAsJsonObject().has(key) && o.getAsJsonObject().get(key).getAsBoolean();
    }

    private String shareUrl(JsonObject o, String prefix) {
        return o.has("share_url") ? str(o, "share_url") : base + "share/" + prefix + str(o, "id");
    }

    /** Sets or clears the caller's mark on an existing object and answers the new total. */
    JsonObject interact(String action, String type, Map<String, String> p, boolean set) {
        String user = user(p), id = p.getOrDefault("id", "");
        JsonObject target = "post".equals(type) ? postById(id) : contents.get(id);
        if (target == null) throw new Fail(404, "unknown " + type);
        String key = "follow".equals(action) ? "follow:" + id : action + ":" + type + ":" + id;
        if (set) mark(key).add(user);
        else mark(key).remove(user);
        String baseKey = "like".equals(action) ? "num_likes" : "follow".equals(action) ? "num_follows" : action;
        JsonObject o = new JsonObject();
        o.addProperty("count", num(target, baseKey) + mark(key).size());
        return o;
    }

    // ---------------------------------------------------------------- content

    private JsonObject content(JsonObject c, String viewer, int depth) {
        JsonObject o = c.deepCopy();
        String id = str(c, "id");
        for (String k : new String[]{"title", "subtitle", "content"}) if (!o.has(k)) o.addProperty(k, "");
        if (!o.has("urls")) o.add("urls", new JsonArray());
        if (!o.has("deeplink_path")) o.addProperty("deeplink_path", "content/" + id);
        o.addProperty("share_url", shareUrl(c, "c"));
        o.addProperty("num_likes", num(c, "num_likes") + mark("like:content:" + id).size());
        o.addProperty("liked", marked("like:content:" + id, viewer) ? 1 : 0);
        o.addProperty("num_follows", num(c, "num_follows") + mark("follow:" + id).size());
        o.addProperty("following", marked("follow:" + id, viewer));
        o.addProperty("participated", marked("participate:content:" + id, viewer) ? 1 : 0);
        JsonObject voting = new JsonObject();
        voting.addProperty("id", id);
        voting.addProperty("count", num(c, "vote") + mark("vote:content:" + id).size());
        voting.addProperty("voted", marked("vote:content:" + id, viewer) ? 1 : 0);
        o.add("voting", voting);
        o.remove("vote");
        JsonArray sub = new JsonArray();
        if (depth < 4) for (JsonObject child : contents.values()) if (id.equals(str(child, "parent_id"))) sub.add(content(child, viewer, depth + 1));
        o.add("subcontent", sub);
        return o;
    }

    private JsonObject contentById(String id, Map<String, String> p) {
        JsonObject c = contents.get(id);
        if (c == null) throw new Fail(404, "unknown content");
        return content(c, viewer(p), 0);
    }

    JsonObject content(Map<String, String> p) {
        return contentById(p.getOrDefault("id", ""), p);
    }

    /** A group; with a type other than "null", only the children of that type. */
    JsonObject group(Map<String, String> p) {
        JsonObject o = contentById(p.getOrDefault("id", ""), p);
        String type = p.getOrDefault("type", "");
        if (!type.isEmpty() && !type.equals("null")) {
            JsonArray sub = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("subcontent")) if (type.equals(str(e, "type"))) sub.add(e);
            o.add("subcontent", sub);
        }
        return o;
    }

    /** parent_id=X answers item X; id=X answers X with every item of the pool X (root_content) of the type. */
    JsonObject pool(Map<String, String> p) {
        if (p.containsKey("parent_id")) return contentById(p.get("parent_id"), p);
        JsonObject o = contentById(p.getOrDefault("id", ""), p);
        String id = str(o, "id"), type = p.getOrDefault("type", "");
        JsonArray sub = new JsonArray();
        for (JsonObject c : contents.values())
            if (id.equals(str(c, "root_content")) && (type.isEmpty() || type.equals("null") || type.equals(str(c, "type"))))
                sub.add(content(c, viewer(p), 1));
        o.add("subcontent", sub);
        return o;
    }

    /** The contents the app's menu pages show. */
    JsonArray pages(String appId, Map<String, String> p) {
        JsonObject s = settings.getAsJsonObject(appId);
        if (s == null) throw new Fail(404, "unknown app");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.getAsJsonObject("menus").getAsJsonArray("main")) {
            String id = str(e.getAsJsonObject().get("settings"), "content_id");
            if (contents.containsKey(id)) out.add(contentById(id, p));
        }
        return out;
    }

    private List<JsonObject> appsOf(String parent, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : apps) {
            if (!str(e, "parent_app_id").equals(parent)) continue;
            JsonObject a = e.getAsJsonObject().deepCopy();
            String root = str(a, "rootcontent_id");
            a.addProperty("num_follows", num(contents.get(root), "num_follows") + mark("follow:" + root).size());
            a.addProperty("isFollowing", marked("follow:" + root, viewer));
            out.add(a);
        }
        return out;
    }

    JsonArray apps(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject a : appsOf(p.getOrDefault("parent_app_id", ""), viewer(p))) out.add(a);
        return out;
    }

    /** What a share link or app link points to: {"type","object"}. */
    JsonObject resolve(Map<String, String> p) {
        String url = p.getOrDefault("url", "");
        String viewer = viewer(p);
        JsonObject o = new JsonObject();
        for (JsonObject post : visiblePosts(viewer))
            if (url.equals(shareUrl(post, "p"))) return typed(o, "post", post(post, viewer));
        for (JsonObject c : contents.values())
            if (url.equals(shareUrl(c, "c"))) return typed(o, "content", content(c, viewer, 0));
        for (JsonElement a : apps)
            if (url.equals(base + str(a, "vanity"))) return typed(o, "app", a.getAsJsonObject());
        throw new Fail(404, "unknown link");
    }

    private static JsonObject typed(JsonObject o, String type, JsonObject object) {
        o.addProperty("type", type);
        o.add("object", object);
        return o;
    }

    // ---------------------------------------------------------------- posts

    private JsonObject postById(String id) {
        for (JsonObject post : posts) if (str(post, "id").equals(id)) return post;
        return null;
    }

    private JsonObject post(JsonObject post, String viewer) {
        JsonObject o = post.deepCopy();
        String id = str(post, "id");
        for (String k : new String[]{"content", "content_url", "content_title", "description", "origin_name", "origin_id",
                "origin_user_full_name", "user_screenname", "user_image", "video"})
            if (!o.has(k)) o.addProperty(k, "");
        if (!o.has("origin")) o.addProperty("origin", "WS");
        o.addProperty("share_url", shareUrl(post, "p"));
        o.addProperty("num_likes", num(post, "num_likes") + mark("like:post:" + id).size());
        o.addProperty("liked", marked("like:post:" + id, viewer) ? 1 : 0);
        o.remove("status");
        return o;
    }

    /** Posts a viewer sees: not blacklisted by moderation, not flagged by the viewer; newest first. */
    private List<JsonObject> visiblePosts(String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject post : posts)
            if (!"blacklisted".equals(str(post, "status")) && !marked("flag:post:" + str(post, "id"), viewer)) out.add(post);
        out.sort((a, b) -> Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt()) * -1);
        return out;
    }

    JsonObject post(Map<String, String> p) {
        JsonObject post = postById(p.getOrDefault("id", ""));
        if (post == null || !visiblePosts(viewer(p)).contains(post)) throw new Fail(404, "unknown post");
        return post(post, viewer(p));
    }

    /**
     * A page of posts (container, query, type), newest first, with paging links: "since" for newer
     * posts and "before" for the next older page. The links carry "com/" before their path, which
     * is where the client cuts them (it keeps the tail and puts its own pull URL in front).
     */
    JsonObject postsList(String path, Map<String, String> p) {
        String viewer = viewer(p), container = p.get("container_id"), q = p.getOrDefault("q", "");
        boolean pics = "pic".equalsIgnoreCase(p.get("type"));
        long since = Long.parseLong(p.getOrDefault("since", "0")), before = Long.parseLong(p.getOrDefault("before", "0"));
        JsonArray list = new JsonArray();
        long newest = since, oldest = before;
        for (JsonObject post : visiblePosts(viewer)) {
            long id = post.get("id").getAsLong();
            newest = Math.max(newest, id);
            if (container != null && !container.equals(str(post, "container_id"))) continue;
            if (pics && !"PIC".equals(str(post, "type"))) continue;
            if (!q.isEmpty() && !q.equals("null") && !(str(post, "description") + " " + str(post, "content_title")).toLowerCase().contains(q.toLowerCase())) continue;
            if (id <= since || (before > 0 && id >= before) || list.size() == PAGE) continue;
            list.add(post(post, viewer));
            oldest = id;
        }
        StringBuilder query = new StringBuilder();
        for (String k : new String[]{"container_id", "q", "type", "featured", "virtual_user_key", "access_token"})
            if (p.containsKey(k)) query.append(k).append('=').append(Backend.encode(p.get(k))).append('&');
        JsonObject paging = new JsonObject();
        paging.addProperty("since", base + "com/" + path + "?" + query + "since=" + newest);
        paging.addProperty("before", base + "com/" + path + "?" + query + "before=" + (oldest == 0 ? 1 : oldest));
        JsonObject o = new JsonObject();
        o.add("posts", list);
        o.add("paging", paging);
        return o;
    }

    JsonObject container(String id, Map<String, String> p) {
        if (board(id) == null) throw new Fail(404, "unknown container");
        p.put("container_id", id);
        return postsList("container/" + id, p);
    }

    private JsonObject board(String containerId) {
        for (JsonElement b : boards) if (str(b, "container_id").equals(containerId)) return b.getAsJsonObject();
        return null;
    }

    /** Timeline: the posts and the seed's timeline contents, newest first. */
    JsonObject timeline(Map<String, String> p) {
        String viewer = viewer(p);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject post : visiblePosts(viewer)) {
            JsonObject row = typed(new JsonObject(), "post", post(post, viewer));
            row.addProperty("created", str(post, "created"));
            rows.add(row);
        }
        for (JsonElement e : timeline) {
            JsonObject row = typed(new JsonObject(), "content", contentById(str(e, "id"), p));
            row.addProperty("created", str(e, "created"));
            rows.add(row);
        }
        rows.sort((a, b) -> str(b, "created").compareTo(str(a, "created")));
        JsonArray objects = new JsonArray();
        for (JsonObject row : rows) {
            row.remove("created");
            objects.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("objects", objects);
        return o;
    }

    /** A new post in a board: a PIC post with an uploaded image, or a TXT post (question). */
    JsonObject addPost(Map<String, String> p, byte[] image, String imageType) {
        JsonObject u = users.get(user(p));
        String container = p.getOrDefault("container_id", "");
        if (board(container) == null) throw new Fail(404, "unknown container");
        if (image == null && p.getOrDefault("description", "").trim().isEmpty()) throw new Fail(400, "description missing");
        JsonObject post = new JsonObject();
        post.addProperty("id", String.valueOf(nextId++));
        post.addProperty("container_id", container);
        post.addProperty("type", image != null ? "PIC" : "TXT");
        if (image != null) post.addProperty("content", store(image, imageType));
        post.addProperty("content_title", p.getOrDefault("content_title", p.getOrDefault("content_name", "")));
        post.addProperty("description", p.getOrDefault("description", ""));
        post.addProperty("created", now());
        post.addProperty("user_screenname", str(u, "screenname"));
        post.addProperty("user_image", str(u, "image"));
        posts.add(post);
        JsonObject o = ok();
        o.addProperty("id", str(post, "id"));
        return o;
    }

    /** Moderation by a moderator: blacklisted=1 hides the post from every read, 0 shows it again. */
    JsonObject moderate(Map<String, String> p) {
        String user = user(p);
        if (!isTrue(users.get(user), "moderator")) throw new Fail(403, "not a moderator");
        JsonObject post = postById(p.getOrDefault("post_id", p.getOrDefault("id", "")));
        if (post == null) throw new Fail(404, "unknown post");
        post.addProperty("status", "1".equals(p.get("blacklisted")) ? "blacklisted" : "approved");
        record("moderation", "post_id", str(post, "id"), "status", str(post, "status"), "user", user);
        return post(post, null);
    }

    JsonObject boardsOfUser(Map<String, String> p) {
        JsonObject u = users.get(user(p));
        JsonArray list = new JsonArray();
        for (JsonElement b : boards) {
            boolean mine = false;
            for (JsonObject post : posts) mine |= str(post, "container_id").equals(str(b, "container_id")) && str(post, "user_screenname").equals(str(u, "screenname"));
            if (mine || isTrue(b, "public_available")) list.add(b);
        }
        JsonObject o = new JsonObject();
        o.add("boards", list);
        return o;
    }

    /** An abuse report on a post (post_id) or a message/reply (object_type, object_id, reason). */
    JsonObject flag(Map<String, String> p) {
        String user = user(p);
        String type = p.containsKey("post_id") ? "post" : p.getOrDefault("object_type", "");
        String id = p.containsKey("post_id") ? p.get("post_id") : p.getOrDefault("object_id", "");
        if ("post".equals(type) ? postById(id) == null : !"message".equals(type) || messageById(id) == null) throw new Fail(404, "unknown " + type);
        mark("flag:" + type + ":" + id).add(user);
        record("flags", "object_type", type, "object_id", id, "reason", p.getOrDefault("reason", ""), "user", user);
        return ok();
    }

    JsonObject imageError(Map<String, String> p) {
        if (postById(p.getOrDefault("post_id", "")) == null) throw new Fail(404, "unknown post");
        record("imageerrors", "post_id", p.get("post_id"));
        return ok();
    }

    // ---------------------------------------------------------------- chat

    private JsonObject messageById(String id) {
        for (JsonObject m : messages) if (str(m, "id").equals(id)) return m;
        return null;
    }

    private List<JsonObject> thread(String channel, String parent, Map<String, String> p) {
        String viewer = viewer(p);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : messages)
            if ((parent == null ? channel.equals(str(m, "channel")) && !m.has("parent") : parent.equals(str(m, "parent")))
                    && !marked("flag:message:" + str(m, "id"), viewer)) out.add(message(m, viewer, p));
        return out;
    }

    private JsonObject message(JsonObject m, String viewer, Map<String, String> p) {
        JsonObject o = m.deepCopy();
        String id = str(m, "id");
        int score = num(m, "score");
        for (int vote : messageVotes.getOrDefault(id, new HashMap<>()).values()) score += vote;
        o.addProperty("score", score);
        o.addProperty("vote", viewer == null ? 0 : messageVotes.getOrDefault(id, new HashMap<>()).getOrDefault(viewer, 0));
        if (!m.has("parent")) o.addProperty("replies", thread(null, str(m, "messagekey"), p).size());
        o.addProperty("distance", distance(m, p));
        for (String k : new String[]{"by", "lat", "long", "channel", "parent"}) o.remove(k);
        return o;
    }

    /** Distance between the writer's and the reader's position, e.g. "3 km"; "" when one is unknown. */
    private static String distance(JsonObject m, Map<String, String> p) {
        double lat1 = m.has("lat") ? m.get("lat").getAsDouble() : 0, lon1 = m.has("long") ? m.get("long").getAsDouble() : 0;
        double lat2 = Double.parseDouble(p.getOrDefault("lat", "0")), lon2 = Double.parseDouble(p.getOrDefault("long", "0"));
        if ((lat1 == 0 && lon1 == 0) || (lat2 == 0 && lon2 == 0)) return "";
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return Math.round(12742 * Math.asin(Math.sqrt(a))) + " km";
    }

    JsonObject channels(String parent, Map<String, String> p) {
        JsonArray list = new JsonArray();
        boolean location = false;
        for (JsonObject c : channels.values())
            if (parent.equals(str(c, "parentchannelid"))) {
                list.add(c);
                location |= isTrue(c, "location");
            }
        JsonObject o = new JsonObject();
        o.addProperty("location", location);
        o.add("channels", list);
        return o;
    }

    JsonObject channel(String name, Map<String, String> p) {
        JsonObject c = channels.get(name);
        if (c == null) throw new Fail(404, "unknown channel");
        JsonObject o = c.deepCopy();
        JsonArray list = new JsonArray();
        List<JsonObject> thread = thread(name, null, p);
        for (int i = thread.size() - 1; i >= 0; i--) list.add(thread.get(i));
        o.add("messages", list);
        return o;
    }

    JsonArray messages(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject c : channels.values())
            if (!p.containsKey("channel") || p.get("channel").equals(str(c, "channel"))) list.addAll(channel(str(c, "channel"), p).getAsJsonArray("messages"));
        return list;
    }

    private JsonObject topMessage(String channel, String key) {
        for (JsonObject m : messages)
            if (key.equals(str(m, "messagekey")) && channel.equals(str(m, "channel")) && !m.has("parent")) return m;
        throw new Fail(404, "unknown message");
    }

    JsonObject messageReplies(String channel, String key, Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.add("message", message(topMessage(channel, key), viewer(p), p));
        JsonArray replies = new JsonArray();
        for (JsonObject r : thread(null, key, p)) replies.add(r);
        o.add("replies", replies);
        return o;
    }

    /** A new message in a channel (empty messagekey), or a reply to the message with that key. */
    JsonObject addMessage(Map<String, String> p) {
        String user = user(p), channel = p.getOrDefault("channel", ""), key = p.getOrDefault("messagekey", "");
        if (!channels.containsKey(channel)) throw new Fail(404, "unknown channel");
        if (p.getOrDefault("message", "").trim().isEmpty()) throw new Fail(400, "message empty");
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId++));
        m.addProperty("channel", channel);
        m.addProperty("message", p.get("message"));
        m.addProperty("type", "TXT");
        m.addProperty("color", p.getOrDefault("color", ""));
        m.addProperty("created", now());
        m.addProperty("TTL", "0");
        m.addProperty("by", user);
        m.addProperty("lat", Double.parseDouble(p.getOrDefault("lat", "0")));
        m.addProperty("long", Double.parseDouble(p.getOrDefault("long", "0")));
        if (key.isEmpty()) {
            m.addProperty("messagekey", newToken().substring(0, 12));
        } else {
            topMessage(channel, key);
            m.addProperty("messagekey", key);
            m.addProperty("parent", key);
        }
        messages.add(m);
        JsonObject o = ok();
        o.addProperty("id", str(m, "id"));
        o.addProperty("messagekey", str(m, "messagekey"));
        return o;
    }

    /** One vote a user per message or reply; voting the same way again takes the vote back. */
    JsonObject voteMessage(Map<String, String> p, int vote) {
        String user = user(p), id = p.getOrDefault("id", "");
        if (messageById(id) == null) throw new Fail(404, "unknown message");
        Map<String, Integer> votes = messageVotes.computeIfAbsent(id, k -> new HashMap<>());
        if (votes.getOrDefault(user, 0) == vote) votes.remove(user);
        else votes.put(user, vote);
        JsonObject o = new JsonObject();
        o.addProperty("count", message(messageById(id), user, p).get("score").getAsInt());
        return o;
    }

    static String str(JsonElement o, String key) {
        JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
