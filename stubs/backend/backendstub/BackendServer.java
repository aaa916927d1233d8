/*
 * Stand-in for the app's backend (a WordPress site and PHP scripts), which cannot be reached here.
 * It serves every path the app calls (the WordPress REST API and the app-json scripts), whatever the host, over http on
 * 127.0.0.1:80 and https on 127.0.0.1:443 (key in stubs/backend/stub.jks), with answers computed from the
 * made-up data in stubs/backend/data (read relative to the working directory): it filters, searches and
 * pages them, and keeps posted comments and counted ad shows in memory. Tests call ensureStarted();
 * by hand: from the project's root, java stubs/backend/backendstub/BackendServer.java
 */
package backendstub;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@SuppressWarnings({"unchecked", "rawtypes"})
public class BackendServer implements HttpHandler {
    static final String DATA = "stubs/backend/data/";
    static final String UPLOADS = "http://site.example/wp-content/uploads/";
    static final String[] ARTIST_KEYS = {"member", "birthday", "booking", "booking_url", "facebook", "twitter", "instagram",
            "youtube", "googleplus", "soundcloud", "embed", "embed_id", "website", "bio", "label", "country"};
    private static boolean started;
    private static Map categories;
    private static List<Map> posts, artists, livesets, ads, media, comments;
    private static final Map<Object, Integer> shows = new HashMap<Object, Integer>();

    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        try {
            Map p = (Map) read("posts.json");
            categories = (Map) p.get("categories");
            posts = sort((List) p.get("posts"), "date", true);
            artists = (List) read("artists.json");
            livesets = sort((List) read("livesets.json"), "date", true);
            ads = (List) read("ads.json");
            media = (List) read("media.json");
            comments = (List) read("comments.json");
            KeyStore keys = KeyStore.getInstance("JKS");
            keys.load(new FileInputStream("stubs/backend/stub.jks"), "stubpass".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stubpass".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            ThreadFactory daemons = new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-stub");
                    t.setDaemon(true);
                    return t;
                }
            };
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", new BackendServer());
                s.setExecutor(Executors.newCachedThreadPool(daemons));
            }
            // Started from a daemon thread, so the servers' own dispatcher threads are daemons too.
            Thread starter = daemons.newThread(new Runnable() {
                public void run() {
                    http.start();
                    https.start();
                }
            });
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            throw new RuntimeException("backend stand-in cannot start (run from the project's root, as root for ports 80/443)", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("backend stand-in: http://127.0.0.1:80 and https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    /** How many shows of that ad app-ad-update.php has counted. */
    public static synchronized int shows(int ad) {
        return shows.containsKey(ad) ? shows.get(ad) : 0;
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/wp-content/uploads/")) {
            File f = new File(DATA + "uploads/" + path.substring(20));
            boolean found = !path.contains("..") && f.isFile();
            // Every file found is sent as image/png whatever its kind, unlike a web server serving
            // WordPress uploads, which picks the type from the file's extension.
            send(ex, found ? 200 : 404, found ? "image/png" : "text/plain", found ? Files.readAllBytes(f.toPath()) : "not found".getBytes());
            return;
        }
        int status = 200;
        Object out;
        try {
            synchronized (BackendServer.class) {
                Map<String, String> q = params(ex.getRequestURI().getRawQuery());
                String key = path.startsWith("/app/") ? path.substring(path.lastIndexOf('/') + 1)
                        : path.startsWith("/wp-json/wp/v2/media/") ? "media" : path;
                switch (key) {
                    case "/wp-json/wp/v2/posts":
                        // A page past the last one comes back as an empty list with status 200,
                        // and no X-WP-Total or X-WP-TotalPages headers are sent; WordPress answers
                        // an out-of-range page with a 400 error and sends both headers with its
                        // post lists.
                        out = page(posts(q.get("slug"), q.get("lang"), q.get("search"), q.get("filter[tag]"), null), q.get("page"));
                        break;
                    case "app-json-news.php":
                        out = page(posts(null, q.get("language"), null, null, q.get("category")), q.get("page"));
                        break;
                    case "media":
                        Map m = find(media, path.substring(21));
                        out = m == null ? obj("code", "rest_post_invalid_id") : obj("id", m.get("id"), "guid", obj("rendered", UPLOADS + m.get("file")));
                        status = m == null ? 404 : 200;
                        break;
                    case "/api/get_post/":
                        Map a = "attachment".equals(q.get("post_type")) ? find(media, q.get("id")) : null;
                        out = a == null ? obj("status", "error") : obj("status", "ok", "post", obj("id", a.get("id"), "url", UPLOADS + a.get("file")));
                        break;
                    case "/wp-json/wp/v2/all-terms":
                        Set labels = new LinkedHashSet(), nations = new LinkedHashSet();
                        for (Map artist : artists) {
                            labels.add(artist.get("label"));
                            nations.addAll(Arrays.asList(((String) artist.get("country")).split(",")));
                        }
                        labels.removeAll(Arrays.asList("", "none"));
                        nations.remove("");
                        out = obj("labels", new ArrayList(labels), "nations", new ArrayList(nations));
                        break;
                    case "app-json-ads.php":
                        List list = new ArrayList();
                        for (Map ad : ads) {
                            list.add(obj("id", ad.get("id"), "title", ad.get("title"), "href", ad.get("href"), "image", UPLOADS + ad.get("image")));
                        }
                        out = list;
                        break;
                    case "app-ad-update.php":
                        Map ad = find(ads, q.get("ad"));
                        if (ad != null) {
                            shows.put(ad.get("id"), shows((Integer) ad.get("id")) + 1);
                        }
                        out = obj("succes", ad == null ? 0 : 1);
                        break;
                    case "app-json-artists.php":
                        out = artists(q.get("language"));
                        break;
                    case "app-json-livesets.php":
                        out = livesets(q);
                        break;
                    case "app-json-comments.php":
                        if (ex.getRequestMethod().equals("POST")) {
                            Map<String, String> f = params(new String(readAll(ex.getRequestBody()), "UTF-8"));
                            boolean ok = true;
                            for (String field : new String[]{"PostID", "name", "email", "content"}) {
                                ok &= has(f.get(field));
                            }
                            if (ok) {
                                comments.add(obj("id", comments.size() + 1, "post", Integer.valueOf(f.get("PostID")), "author", f.get("name"),
                                        "email", f.get("email"), "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                                        "content", f.get("content"), "karma", 0));
                            }
                            out = obj("succes", ok ? 1 : 0);
                            status = ok ? 200 : 400;
                        } else {
                            List result = new ArrayList();
                            for (Map c : sort(comments, "date", false)) {
                                if (String.valueOf(c.get("post")).equals(q.get("PostID"))) {
                                    result.add(obj("id", c.get("id"), "author", c.get("author"), "date", c.get("date"), "content", c.get("content"), "karma", c.get("karma")));
                                }
                            }
                            out = result;
                        }
                        break;
                    default:
                        out = obj("code", "rest_no_route");
                        status = 404;
                }
            }
        } catch (RuntimeException e) {
            out = obj("code", "bad_request", "message", String.valueOf(e));
            status = 400;
        }
        StringBuilder b = new StringBuilder();
        Json.write(b, out);
        send(ex, status, "application/json; charset=UTF-8", b.toString().getBytes("UTF-8"));
    }

    /** Posts newest first in the WordPress shape, matching every filter given (null or "" = no such filter). */
    static List posts(String slug, String lang, String search, String tags, String category) {
        List result = new ArrayList();
        for (Map p : posts) {
            String text = (p.get("title") + " " + p.get("content")).replaceAll("<[^>]*>", "").toLowerCase();
            if ((has(slug) && !slug.equals(p.get("slug"))) || (has(lang) && !lang.equals(p.get("lang")))
                    || (has(search) && !text.contains(search.toLowerCase()))
                    || (has(tags) && (!p.containsKey("tags") || Collections.disjoint(Arrays.asList(tags.split(",")), (List) p.get("tags"))))
                    || (has(category) && !((List) p.get("cats")).contains(category))) {
                continue;
            }
            String content = (String) p.get("content");
            int end = content.indexOf("</p>");
            Map o = obj("id", p.get("id"), "slug", p.get("slug"), "lang", p.get("lang"), "date_gmt", p.get("date"),
                    "link", "http://www.newsportal.example/" + p.get("slug") + "/", "title", obj("rendered", p.get("title")),
                    "excerpt", obj("rendered", end < 0 ? content : content.substring(0, end + 4)), "content", obj("rendered", content),
                    "better_featured_image", p.get("image") == null ? null : obj("media_details", obj("file", p.get("image"))));
            List cats = new ArrayList();
            for (Object c : (List) p.get("cats")) {
                cats.add(obj("name", categories.get(c), "slug", c));
            }
            Map taxonomies = obj("categories", cats);
            if (p.containsKey("tags")) {
                List t = new ArrayList();
                for (Object s : (List) p.get("tags")) {
                    t.add(obj("slug", s));
                }
                taxonomies.put("tags", t);
            }
            o.put("pure_taxonomies", taxonomies);
            Object author = p.get("author");
            o.put("author", author instanceof Integer ? author : 1);
            if (author instanceof Map) {
                o.put("use_author", Arrays.asList("external"));
                o.put("external_author_name", Arrays.asList(((Map) author).get("name")));
                o.put("external_author_image", Arrays.asList(((Map) author).get("image")));
            } else if (author != null) {
                o.put("use_author", Arrays.asList("editor"));
            }
            result.add(o);
        }
        return result;
    }

    static List artists(String language) {
        List result = new ArrayList();
        for (Map a : artists) {
            Map o = obj("id", a.get("id"), "cover", a.containsKey("cover") ? a.get("cover") : 0, "name", a.get("name"),
                    "slug", a.get("slug"), "image", UPLOADS + a.get("image"));
            for (String k : ARTIST_KEYS) {
                o.put(k, a.containsKey(k) ? a.get(k) : "");
            }
            if ("nl".equals(language) && a.containsKey("bio_nl")) {
                o.put("bio", a.get("bio_nl"));
            }
            o.put("alias", a.containsKey("alias") ? a.get("alias") : new ArrayList());
            result.add(o);
        }
        return result;
    }

    /** Livesets newest first, by title search or artist id; paged when page_no is given. */
    static List livesets(Map<String, String> q) {
        String search = q.get("search"), artist = q.get("artist");
        List result = new ArrayList();
        for (Map l : livesets) {
            if ((has(search) && !((String) l.get("title")).toLowerCase().contains(search.toLowerCase()))
                    || (has(artist) && !artist.equals(String.valueOf(l.get("artist"))))) {
                continue;
            }
            result.add(obj("id", l.get("id"), "comment_count", l.get("comments"), "tracks", ((List) l.get("tracklist")).size(),
                    "tracklist", l.get("tracklist"), "title", l.get("title"), "date", l.get("date"), "category", l.get("category"),
                    "type", l.get("type"), "link", l.get("link"), "time", l.get("time")));
        }
        return q.containsKey("page_no") ? page(result, q.get("page_no")) : result;
    }

    static List page(List list, String page) {
        int from = Math.min(list.size(), Math.max(0, (has(page) ? Integer.parseInt(page) : 1) - 1) * 10);
        return new ArrayList(list.subList(from, Math.min(list.size(), from + 10)));
    }

    static Map find(List<Map> list, String id) {
        for (Map m : list) {
            if (String.valueOf(m.get("id")).equals(id)) {
                return m;
            }
        }
        return null;
    }

    static List<Map> sort(List<Map> list, final String key, final boolean newestFirst) {
        List<Map> sorted = new ArrayList<Map>(list);
        Collections.sort(sorted, new Comparator<Map>() {
            public int compare(Map a, Map b) {
                int c = ((String) a.get(key)).compareTo((String) b.get(key));
                return newestFirst ? -c : c;
            }
        });
        return sorted;
    }

    static boolean has(String s) {
        return s != null && !s.isEmpty();
    }

    static Map obj(Object... keysAndValues) {
        Map m = new LinkedHashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        try {
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (!kv.isEmpty()) {
                    m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return m;
    }

    static Object read(String name) throws IOException {
        return new Json(new String(Files.readAllBytes(Paths.get(DATA + name)), "UTF-8")).value();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Just enough JSON for the data files: objects, arrays, strings, ints, true/false/null. */
    static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                i++;
                Map m = new LinkedHashMap();
                List l = new ArrayList();
                skip();
                if (s.charAt(i) == (c == '{' ? '}' : ']')) {
                    i++;
                } else {
                    do {
                        if (c == '{') {
                            Object k = value();
                            skip();
                            i++; // ':'
                            m.put(k, value());
                        } else {
                            l.add(value());
                        }
                        skip();
                    } while (s.charAt(i++) == ',');
                }
                return c == '{' ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; b.append(c)) {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else if ("nrtbf".indexOf(c) >= 0) {
                            c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                        }
                    }
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",]} \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String t = s.substring(start, i);
            return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t) : (Object) Integer.valueOf(t);
        }

        private void skip() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static void write(StringBuilder b, Object o) {
            if (o instanceof Map || o instanceof List) {
                boolean map = o instanceof Map;
                b.append(map ? '{' : '[');
                String sep = "";
                for (Object e : map ? ((Map) o).entrySet() : (List) o) {
                    b.append(sep);
                    sep = ",";
                    if (map) {
                        write(b, ((Map.Entry) e).getKey());
                        b.append(':');
                        e = ((Map.Entry) e).getValue();
                    }
                    write(b, e);
                }
                b.append(map ? '}' : ']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }
    }
}
