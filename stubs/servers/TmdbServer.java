/*
 * Stand-in for The Movie Database (TMDB) API v3, the server behind AppConst.TMDB_BASE_URL.
 * It answers the calls the app makes (network/AuthAPI, webrequest/RetrofitPost):
 *   search/movie?query, search/tv?query, movie/{id}, movie/{id}/images|videos|credits,
 *   tv/{id}, tv/{id}/images|videos|credits, person/{id}?append_to_response=images
 * from a small data set (tmdb-data.json) that it reads at start and filters per request.
 * It also serves placeholder artwork under /t/p/{size}/{file} (a plain PNG), for the image base URL.
 * An optional leading "/3" is accepted, as in the real base URL. The api_key parameter is not
 * checked: the app's key is an empty placeholder and this stand-in holds no key.
 *
 * Run: java stubs/servers/TmdbServer.java <port> <data.json>   (JDK 17, no other library)
 * Binds to the loopback address only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TmdbServer {

    private final Map<String, Object> data;

    public TmdbServer(Map<String, Object> data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java TmdbServer.java <port> <data.json>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Map<String, Object> data = asMap(Json.parse(Files.readString(Path.of(args[1]))));
        TmdbServer tmdb = new TmdbServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", tmdb::handle);
        server.start();
        System.out.println("TMDB stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/3/");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/t/p/")) {
                sendImage(ex, path);
                return;
            }
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, error(405, "Method not allowed"));
                return;
            }
            Object body = route(path, q);
            if (body == null) {
                send(ex, 404, error(34, "The resource you requested could not be found."));
            } else {
                send(ex, 200, body);
            }
        } catch (Exception e) {
            send(ex, 500, error(11, "Internal error: " + e));
        }
    }

    /** Returns the reply for a TMDB path, or null when the resource is unknown. */
    Object route(String path, Map<String, String> q) {
        String p = path;
        if (p.startsWith("/3/")) p = p.substring(2);
        String[] s = p.replaceAll("^/+|/+$", "").split("/");
        if (s.length == 2 && s[0].equals("search") && s[1].equals("movie")) {
            // Unlike TMDB, which pages search results twenty at a time and honours a page
            // parameter, this always answers page 1 with every match, ignores page, and keeps the
            // data set's order.
            return search(list("movies"), q.get("query"), "title", "original_title", q.get("year"), "release_date");
        }
        if (s.length == 2 && s[0].equals("search") && s[1].equals("tv")) {
            return search(list("tv"), q.get("query"), "name", "original_name", q.get("first_air_date_year"), "first_air_date");
        }
        if ((s[0].equals("movie") || s[0].equals("tv")) && s.length >= 2) {
            Map<String, Object> item = byId(list(s[0].equals("movie") ? "movies" : "tv"), s[1]);
            if (item == null) return null;
            // TMDB's detail calls also honour append_to_response and return text translated for
            // the language parameter; here both are ignored, and the reply is the stored record
            // without its images, videos and credits.
            if (s.length == 2) return details(item);
            if (s.length == 3) {
                switch (s[2]) {
                    case "images": return images(item, q.get("language"), q.get("include_image_language"));
                    case "videos": return videos(item, q.get("language"));
                    case "credits": return credits(item);
                    default: return null;
                }
            }
            return null;
        }
        if (s[0].equals("person") && s.length == 2) {
            Map<String, Object> person = byId(list("people"), s[1]);
            if (person == null) return null;
            Map<String, Object> out = new LinkedHashMap<>(person);
            out.remove("images");
            // Only "images" is honoured here; TMDB also appends the other sub-resources named in
            // append_to_response, which this ignores.
            String append = q.getOrDefault("append_to_response", "");
            for (String part : append.split(",")) {
                if (part.trim().equals("images")) {
                    Object imgs = person.get("images");
                    out.put("images", imgs != null ? imgs : Map.of("profiles", List.of()));
                }
            }
            return out;
        }
        return null;
    }

    // ---- Replies built from the data set ----

    private Map<String, Object> search(List<Object> items, String query, String key, String originalKey,
                                       String year, String dateKey) {
        List<Object> results = new ArrayList<>();
        // TMDB's own search ranking is not imitated. A match here is a case-insensitive substring
        // of either title field, optionally narrowed by a year prefix on the date. An empty or
        // missing query gives zero results.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (!needle.isEmpty()) {
            for (Object o : items) {
                Map<String, Object> m = asMap(o);
                String a = str(m.get(key)).toLowerCase(Locale.ROOT);
                String b = str(m.get(originalKey)).toLowerCase(Locale.ROOT);
                if (!(a.contains(needle) || b.contains(needle))) continue;
                if (year != null && !year.isEmpty() && !str(m.get(dateKey)).startsWith(year)) continue;
                results.add(summary(m));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("page", 1);
        out.put("results", results);
        out.put("total_pages", results.isEmpty() ? 0 : 1);
        out.put("total_results", results.size());
        return out;
    }

    /** The fields TMDB lists in search results: everything but the nested sub-resources. */
    private Map<String, Object> summary(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            switch (e.getKey()) {
                case "images": case "videos": case "credits": case "genres": case "created_by":
                case "runtime": case "episode_run_time":
                    break;
                case "genre_ids":
                    out.put(e.getKey(), e.getValue());
                    break;
                default:
                    out.put(e.getKey(), e.getValue());
            }
        }
        if (!out.containsKey("genre_ids") && m.get("genres") instanceof List) {
            List<Object> ids = new ArrayList<>();
            for (Object g : (List<?>) m.get("genres")) ids.add(asMap(g).get("id"));
            out.put("genre_ids", ids);
        }
        return out;
    }

    private Map<String, Object> details(Map<String, Object> m) {
        Map<String, Object> out = new LinkedHashMap<>(m);
        out.remove("images");
        out.remove("videos");
        out.remove("credits");
        return out;
    }

    private Map<String, Object> images(Map<String, Object> m, String language, String includeLanguages) {
        Map<String, Object> imgs = m.get("images") == null ? Map.of() : asMap(m.get("images"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", m.get("id"));
        for (String kind : new String[]{"backdrops", "logos", "posters"}) {
            List<Object> kept = new ArrayList<>();
            Object all = imgs.get(kind);
            if (all instanceof List) {
                for (Object o : (List<?>) all) {
                    if (languageMatches(asMap(o).get("iso_639_1"), language, includeLanguages)) kept.add(o);
                }
            }
            out.put(kind, kept);
        }
        return out;
    }

    /** As TMDB: with a language, images in that language (plus those named by include_image_language). */
    private static boolean languageMatches(Object iso, String language, String includeLanguages) {
        if (language == null || language.isEmpty()) return true;
        String lang = language.split("-")[0].toLowerCase(Locale.ROOT);
        String code = iso == null ? "null" : iso.toString().toLowerCase(Locale.ROOT);
        if (code.equals(lang)) return true;
        if (includeLanguages != null) {
            for (String inc : includeLanguages.split(",")) {
                if (inc.trim().toLowerCase(Locale.ROOT).equals(code)) return true;
            }
        }
        return false;
    }

    private Map<String, Object> videos(Map<String, Object> m, String language) {
        List<Object> kept = new ArrayList<>();
        Object all = m.get("videos");
        if (all instanceof List) {
            for (Object o : (List<?>) all) {
                Object iso = asMap(o).get("iso_639_1");
                if (language == null || iso == null || languageMatches(iso, language, null)) kept.add(o);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", m.get("id"));
        out.put("results", kept);
        return out;
    }

    private Map<String, Object> credits(Map<String, Object> m) {
        Map<String, Object> c = m.get("credits") == null ? Map.of() : asMap(m.get("credits"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", m.get("id"));
        out.put("cast", c.getOrDefault("cast", List.of()));
        out.put("crew", c.getOrDefault("crew", List.of()));
        return out;
    }

    private List<Object> list(String key) {
        Object o = data.get(key);
        return o instanceof List ? castList(o) : List.of();
    }

    private static Map<String, Object> byId(List<Object> items, String id) {
        for (Object o : items) {
            Map<String, Object> m = asMap(o);
            Object v = m.get("id");
            if (v != null && numberText(v).equals(id.trim())) return m;
        }
        return null;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("status_code", code);
        e.put("status_message", message);
        e.put("success", false);
        return e;
    }

    // ---- Placeholder artwork ----

    private void sendImage(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String[] parts = path.split("/");
        // /t/p/{size}/{file}: size "w92".."w780" or "original"
        int width = 300;
        if (parts.length > 3 && parts[3].startsWith("w")) {
            try { width = Math.max(16, Math.min(1280, Integer.parseInt(parts[3].substring(1)))); } catch (NumberFormatException ignored) { }
        }
        int height = width * 3 / 2;
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        byte[] bytes = bos.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    // ---- Helpers ----

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Map.of();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> castList(Object o) {
        return (List<Object>) o;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static String numberText(Object v) {
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return Long.toString(((Double) v).longValue());
        return v.toString();
    }

    /** Minimal JSON reader/writer (objects keep their key order; numbers read as Long or Double). */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json j = new Json(text);
            j.ws();
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) throw new IllegalArgumentException("trailing data at " + j.i);
            return v;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private Object value() {
            char c = s.charAt(i);
            switch (c) {
                case '{': return object();
                case '[': return array();
                case '"': return string();
                case 't': expect("true"); return Boolean.TRUE;
                case 'f': expect("false"); return Boolean.FALSE;
                case 'n': expect("null"); return null;
                default: return number();
            }
        }

        private void expect(String w) {
            if (!s.startsWith(w, i)) throw new IllegalArgumentException("expected " + w + " at " + i);
            i += w.length();
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++; ws();
            if (s.charAt(i) == '}') { i++; return m; }
            while (true) {
                ws();
                String k = string();
                ws();
                if (s.charAt(i++) != ':') throw new IllegalArgumentException("expected : at " + (i - 1));
                ws();
                m.put(k, value());
                ws();
                char c = s.charAt(i++);
                if (c == '}') return m;
                if (c != ',') throw new IllegalArgumentException("expected , or } at " + (i - 1));
            }
        }

        private List<Object> array() {
            List<Object> l = new ArrayList<>();
            i++; ws();
            if (s.charAt(i) == ']') { i++; return l; }
            while (true) {
                ws();
                l.add(value());
                ws();
                char c = s.charAt(i++);
                if (c == ']') return l;
                if (c != ',') throw new IllegalArgumentException("expected , or ] at " + (i - 1));
            }
        }

        private String string() {
            if (s.charAt(i) != '"') throw new IllegalArgumentException("expected string at " + i);
            i++;
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        private Object number() {
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(st, i);
            if (t.isEmpty()) throw new IllegalArgumentException("unexpected character at " + st);
            if (t.contains(".") || t.contains("e") || t.contains("E")) return Double.parseDouble(t);
            return Long.parseLong(t);
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(b, o);
            return b.toString();
        }

        private static void write(StringBuilder b, Object o) {
            if (o == null) { b.append("null"); return; }
            if (o instanceof String) { quote(b, (String) o); return; }
            if (o instanceof Number || o instanceof Boolean) { b.append(o); return; }
            if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
                return;
            }
            if (o instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object v : (List<?>) o) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, v);
                }
                b.append(']');
                return;
            }
            quote(b, o.toString());
        }

        private static void quote(StringBuilder b, String v) {
            b.append('"');
            for (int k = 0; k < v.length(); k++) {
                char c = v.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
