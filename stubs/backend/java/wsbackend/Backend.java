// Stand-in for the app's backend (stubs/backend): the HTTP server and its routes.
package wsbackend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: one HTTP server on 127.0.0.1 that answers every route the client
 * calls on all its hosts (REST, pull, login, settings, push), with state in memory seeded from
 * ../../seed.json. The app is pointed at it by the JVM system property ws.backend.url set to
 * getBaseUrl(), "http://127.0.0.1:PORT/ws/". The "ws/" is there because the client writes most paths
 * as BASE_URL + "/x": a request line "GET //x" is read by the JDK server as host "x" with an empty
 * path, which reaches no handler, while "/ws//x" arrives whole ("//x" and "/x" route the same).
 *
 * Seeded account: username "demo@example.com", password "demo1234" (a board moderator).
 * App ids: 1 (the app, R.string.app_id) and its child apps 2 and 3. Any non-empty client_id is
 * accepted. Images are generated PNGs under /img/, audio is generated silence under /media/.
 *
 * In-process: Backend b = Backend.start(0); ... b.getBaseUrl() ... b.stop();
 * Standalone: java -cp <test classes>:<gson jar> wsbackend.Backend [port [seed.json]]
 */
public final class Backend implements HttpHandler {

    private HttpServer server;
    private final State state;

    private Backend(int port, String seedText) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        state = new State(seedText, "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/");
        server.createContext("/", this);
        server.start();
    }

    /** Port 0 takes a free port. The seed is read from stubs/backend/seed.json below the working directory. */
    public static Backend start(int port) throws IOException {
        return start(port, Paths.get("stubs/backend/seed.json"));
    }

    public static Backend start(int port, Path seed) throws IOException {
        return new Backend(port, new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
    }

    private static Backend shared;

    /**
     * One backend for the whole JVM, with ws.backend.url pointing at it. Use this where the app's
     * classes run (tests, the start command): their URL constants read the property only once.
     */
    public static synchronized Backend shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            System.setProperty("ws.backend.url", shared.getBaseUrl());
        }
        return shared;
    }

    public String getBaseUrl() {
        return state.base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves again after stop(), on the same port and with the same state. */
    public void restart() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), URI.create(state.base).getPort()), 0);
        server.createContext("/", this);
        server.start();
    }

    /** What was recorded: "flags", "imageerrors", "pushkeys", "premium", "moderation". */
    public List<Map<String, String>> records(String kind) {
        return state.records(kind);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = args.length > 1 ? start(Integer.parseInt(args[0]), Paths.get(args[1]))
                : start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend running at " + backend.getBaseUrl() + " (-Dws.backend.url=" + backend.getBaseUrl() + ")");
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parse(String text, Map<String, String> into, boolean override) throws IOException {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (override) into.put(key, value);
            else into.putIfAbsent(key, value);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.startsWith("/ws/")) path = path.substring(3);
            if (path.startsWith("/com/")) path = path.substring(4);
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p, false);
            byte[] body = readAll(ex);
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Object[] file = {null, null};
            if (contentType.startsWith("multipart/form-data")) multipart(body, contentType, p, file);
            else parse(new String(body, StandardCharsets.UTF_8), p, true);
            Object result = route(ex.getRequestMethod(), path, p, (byte[]) file[0], (String) file[1]);
            if (result instanceof JsonElement) {
                out = new GsonBuilder().disableHtmlEscaping().create().toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            } else if (result instanceof String) {
                type = "text/html; charset=utf-8";
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
            } else {
                type = path.endsWith(".wav") ? "audio/wav" : path.endsWith(".png") ? "image/png" : "image/jpeg";
                out = (byte[]) result;
            }
        } catch (RuntimeException e) {
            status = e instanceof State.Fail ? ((State.Fail) e).status : 400;
            String message = String.valueOf(e.getMessage());
            JsonObject error = new JsonObject();
            error.addProperty("error", message.contains(":") ? message.substring(0, message.indexOf(':')) : message);
            if (message.contains(":")) error.addProperty("error_description", message.substring(message.indexOf(':') + 1));
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) bos.write(buffer, 0, n);
        return bos.toByteArray();
    }

    /** Text parts go into the parameters, the (single) file part into file = {bytes, content type}. */
    private static void multipart(byte[] body, String contentType, Map<String, String> p, Object[] file) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(split < 0 ? "" : part.substring(0, split));
            if (!m.find()) continue;
            String head = part.substring(0, split), data = part.substring(split + 4);
            byte[] bytes = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                file[0] = bytes;
                file[1] = head.toLowerCase().contains("image/png") ? "image/png" : "image/jpeg";
            } else {
                p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void need(String method, String... allowed) {
        for (String a : allowed) if (a.equals(method)) return;
        throw new State.Fail(405, "method_not_allowed");
    }

    private Object route(String m, String path, Map<String, String> p, byte[] file, String fileType) throws IOException {
        String[] s = path.substring(1).split("/");
        String b = s.length > 1 ? s[1] : "";
        switch (s[0]) {
            case "oauth":
                need(m, "POST");
                if (b.equals("token")) return state.token(p);
                if (b.equals("register")) return state.register(p);
                break;
            case "password":
                need(m, "GET");
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Password</title></head><body><h1>"
                        + state.appName(b) + "</h1><p>To reset your password, write to the app's support with the e-mail"
                        + " address of your account.</p></body></html>";
            case "page":
                need(m, "GET");
                return state.page(b);
            case "apps":
                need(m, "GET");
                return b.equals("settings.php") ? state.settings(p) : state.apps(p);
            case "app":
                need(m, "GET");
                if (b.equals("pages") && s.length > 2) return state.pages(s[2], p);
                break;
            case "virtualuser":
                need(m, "PUT");
                return state.linkVirtualUser(p);
            case "pushkey":
                need(m, "POST");
                return state.pushKey(p);
            case "me":
                need(m, "GET", "POST");
                return state.me(p, m.equals("POST"), file, fileType);
            case "premium":
                need(m, "POST");
                return state.premium(p);
            case "content":
                if (b.isEmpty()) {
                    need(m, "GET");
                    return state.content(p);
                }
                need(m, "POST", "DELETE");
                if (b.matches("like|follow|participate")) return state.interact(b, "content", p, m.equals("POST"));
                break;
            case "contents":
                need(m, "GET");
                if (b.equals("group")) return state.group(p);
                if (b.equals("pool")) return state.pool(p);
                break;
            case "resolve":
                need(m, "GET");
                return state.resolve(p);
            case "post":
                if (b.equals("like")) {
                    need(m, "POST", "DELETE");
                    return state.interact("like", "post", p, m.equals("POST"));
                }
                need(m, "GET", "POST");
                return m.equals("GET") ? state.post(p) : state.addPost(p, file, fileType);
            case "contentgroupitem":
                need(m, "POST");
                if (b.equals("vote")) return state.interact("vote", "content", p, true);
                break;
            case "timeline":
                need(m, "GET");
                return state.timeline(p);
            case "posts":
                need(m, "GET");
                return state.postsList(b.equals("latest") ? "posts/latest" : "posts", p);
            case "container":
                if (b.equals("moderate")) {
                    need(m, "PUT");
                    return state.moderate(p);
                }
                need(m, "GET");
                return state.container(b, p);
            case "flag":
                need(m, "POST");
                return state.flag(p);
            case "flags":
                need(m, "GET");
                return state.imageError(p);
            case "boards":
                need(m, "GET");
                if (b.equals("me")) return state.boardsOfUser(p);
                break;
            case "channels":
                need(m, "GET");
                return state.channels(b, p);
            case "channel":
                need(m, "GET");
                return state.channel(b, p);
            case "messages":
                need(m, "GET");
                return state.messages(p);
            case "message":
                need(m, "GET", "POST");
                if (m.equals("GET") && s.length == 4) return state.messageReplies(s[2], s[3], p);
                if (m.equals("POST") && b.isEmpty()) return state.addMessage(p);
                if (m.equals("POST") && b.matches("upvote|downvote")) return state.voteMessage(p, b.equals("upvote") ? 1 : -1);
                break;
            case "img":
                need(m, "GET");
                if (state.uploads.containsKey(b)) return state.uploads.get(b);
                if (b.endsWith(".png")) return png(b);
                break;
            case "media":
                need(m, "GET");
                if (b.endsWith(".wav")) return wav();
                break;
        }
        throw new State.Fail(404, "not_found");
    }

    /** A 64x64 PNG in one colour derived from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bos);
        return bos.toByteArray();
    }

    /** One second of silence, 8 kHz 8-bit mono WAV. */
    private static byte[] wav() {
        ByteBuffer b = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 8000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(8000);
        while (b.hasRemaining()) b.put((byte) 128);
        return b.array();
    }
}
