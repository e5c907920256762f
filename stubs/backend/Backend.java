// Backend stand-in for the app's servers, which cannot be reached here: the service host
// (services.broadcaster.example), the account hosts (www1.feeds.example, www1.station.example,
// www1.radio-feeds.example), the station streams and their metadata, the recently-played host
// (jetapi.streamguys.com), the analytics tracker (metrics.brightcove.com) and the pages the app only shows.
// One JDK-only program: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, routed by the Host header,
// answering from the data files in stubs/backend/data and the tones made by make-audio.sh.
// The requests are served by the JDK's HttpServer on an inner port behind a small front (see listen()).
// Run by start.sh: java Backend.java DATA_DIR STATE_DIR KEYSTORE.p12 PASSWORD

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Backend {

    static final String SERVICES = "https://services.broadcaster.example";
    static final String STREAMS = "https://streams.broadcaster.example";
    static final int METAINT = 8192;
    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    static Path data, state;
    static final Properties audio = new Properties();
    static Map<String, Object> version, pages;
    static List<Object> infoFeeds, topics;
    static final Map<String, Station> stations = new LinkedHashMap<>();          // by slug
    static final Map<String, byte[]> tones = new HashMap<>();
    static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>(); // by lower-case email
    static final Map<String, String> sessions = new ConcurrentHashMap<>();           // CBNAuth value -> email
    static final List<Object> feedback = Collections.synchronizedList(new ArrayList<>());
    static final List<Object> suggestions = Collections.synchronizedList(new ArrayList<>());
    static final AtomicInteger nextContactId = new AtomicInteger(100001);
    static final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    static int metricsCount;
    static final ExecutorService pool = Executors.newCachedThreadPool();

    /** One play of a playlist entry on a station's stream: the song's index and when it started. */
    record Play(int index, long at) {
    }

    /** A station: its data-file entry, its playlist and what its stream has played, newest first. */
    static final class Station {
        final Map<String, Object> info;
        final String slug;
        final List<Map<String, Object>> songs;
        final Deque<Play> history = new ArrayDeque<>();

        Station(Map<String, Object> info, List<Map<String, Object>> songs) {
            this.info = info;
            this.slug = str(info, "slug");
            this.songs = songs;
        }

        /** The song the stream plays now; a new one starts when `done` has been sent or the last one is over. */
        synchronized Play play(Play done) {
            Play last = history.peekFirst();
            long now = System.currentTimeMillis();
            if (last == null || last == done || now - last.at() >= songMillis()) {
                last = new Play(last == null ? 0 : (last.index() + 1) % songs.size(), now);
                history.addFirst(last);
                if (history.size() > 50) history.removeLast();
            }
            return last;
        }

        /** The last n plays, newest first; when fewer were played, earlier playlist entries fill in (time 0). */
        synchronized List<Play> recent(int n) {
            List<Play> list = new ArrayList<>(history);
            if (list.isEmpty()) list.add(new Play(0, 0));
            while (list.size() < n) list.add(new Play(Math.floorMod(list.get(list.size() - 1).index() - 1, songs.size()), 0));
            return list.subList(0, n);
        }

        long songMillis() {
            return intProp("seconds") * intProp("segments") * 1000L;
        }

        String art(int index) {
            return SERVICES + "/art/" + slug + "-" + (index + 1) + ".png";
        }

        String streamTitle(int index) {
            Map<String, Object> s = songs.get(index);
            return String.join("|", str(s, "artist"), str(s, "title"), str(s, "album"), str(s, "composer"), art(index));
        }
    }

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[0]);
        state = Paths.get(args[1]);
        try (InputStream in = Files.newInputStream(data.resolve("audio.properties"))) {
            audio.load(in);
        }
        for (String key : audio.stringPropertyNames()) {
            if (key.startsWith("tone.")) {
                String name = key.substring(5);
                tones.put(name, Files.readAllBytes(state.resolve("audio").resolve(name + ".mp3")));
            }
        }
        version = cast(load("version.json"));
        pages = cast(load("pages.json"));
        infoFeeds = cast(load("infofeeds.json"));
        topics = cast(load("topics.json"));
        Map<String, Object> playlists = cast(load("playlists.json"));
        for (Object o : (List<?>) load("stations.json")) {
            Map<String, Object> info = cast(o);
            stations.put(str(info, "slug"), new Station(info, cast(playlists.get(str(info, "slug")))));
        }
        for (Object o : (List<?>) load("users.json")) {
            Map<String, Object> u = cast(o);
            users.put(str(u, "email").toLowerCase(), u);
            nextContactId.set(Math.max(nextContactId.get(), Integer.parseInt(str(u, "contactId")) + 1));
        }

        char[] password = args[3].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[2]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        server.createContext("/", Backend::handle);
        server.setExecutor(pool);
        server.start();
        int inner = server.getAddress().getPort();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        listen(ssl.getServerSocketFactory().createServerSocket(443, 50, local), inner);
        listen(new ServerSocket(80, 50, local), inner);
        System.out.println("Backend stand-in ready on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
    }

    /**
     * The JDK's HttpServer refuses a request target that starts with "//" (400 "Bad request URI"), and the
     * app's update check sends "//Feeds/...". So ports 443 (TLS) and 80 accept the connections themselves,
     * collapse the leading slashes of the request target (and encode what a URI may not hold) and hand each
     * request, marked "Connection: close", to the HttpServer on an inner port.
     */
    static void listen(ServerSocket socket, int inner) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> relay(client, inner));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    static void relay(Socket client, int inner) {
        try (client; Socket server = new Socket("127.0.0.1", inner)) {
            InputStream in = client.getInputStream();
            String h = head(in);
            if (h == null) return;
            int first = h.indexOf(' '), last = h.lastIndexOf(' ', h.indexOf("\r\n"));
            StringBuilder target = new StringBuilder();
            for (char c : h.substring(first + 1, last).replaceFirst("^/+", "/").toCharArray()) {
                // The JDK's HttpURLConnection sends what the app formats into its URLs (spaces, "|") unencoded.
                target.append(c <= ' ' || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0 ? String.format("%%%02X", (int) c) : String.valueOf(c));
            }
            h = (h.substring(0, first + 1) + target + h.substring(last)).replaceAll("(?im)^Connection:.*\r\n", "")
                    .replaceFirst("\r\n\r\n$", "\r\nConnection: close\r\n\r\n");
            OutputStream up = server.getOutputStream();
            up.write(h.getBytes(StandardCharsets.ISO_8859_1));
            up.flush();
            pool.execute(() -> {
                try {
                    in.transferTo(up);
                } catch (IOException e) {
                    // either side closed
                }
            });
            // HttpServer capitalises header names ("Icy-metaint"); ICY servers send them in lower case.
            InputStream down = server.getInputStream();
            h = head(down);
            if (h == null) return;
            client.getOutputStream().write(h.replaceAll("(?m)^Icy-", "icy-").getBytes(StandardCharsets.ISO_8859_1));
            down.transferTo(client.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    /** An HTTP message head up to and including the blank line, or null at end of stream. */
    static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            head.write(b);
            if (b == '\n' && head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                return head.toString(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    static void handle(HttpExchange ex) {
        try {
            String raw = ex.getRequestURI().toString();
            int qi = raw.indexOf('?');
            String path = (qi < 0 ? raw : raw.substring(0, qi)).replaceAll("/+", "/");
            Map<String, String> query = form(qi < 0 ? "" : raw.substring(qi + 1));
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            System.out.println(Instant.now() + " " + ex.getRequestMethod() + " " + host + raw);
            ex.getResponseHeaders().set("Connection", "close"); // see listen()
            switch (host) {
                case "services.broadcaster.example" -> services(ex, path, query);
                case "streams.broadcaster.example" -> stream(ex, path);
                case "www1.feeds.example", "www1.station.example", "www1.radio-feeds.example" -> account(ex, host + path.toLowerCase());
                case "jetapi.streamguys.com" -> jetapi(ex, path);
                case "metrics.brightcove.com" -> metrics(ex, raw);
                default -> page(ex, host + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fail(ex, 500, "FAILED_SERVER_ERROR");
            } catch (IOException ignored) {
                // the response was already under way
            }
        } finally {
            ex.close();
        }
    }

    // ---- services.broadcaster.example ----

    static void services(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String lower = path.toLowerCase();
        Matcher m;
        switch (lower) {
            case "/feeds/radio/app_version.aspx" -> {
                int current = ((Number) version.get("current_build")).intValue();
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("update_needed", Integer.parseInt(q.get("build")) < current ? "1" : "0");
                for (String k : List.of("mesage", "url_android", "url_kindle", "url_ios", "url_text", "current_app_version")) {
                    r.put(k, version.get(k));
                }
                sendJson(ex, 200, r);
            }
            case "/feeds/radio/stationlist.aspx" -> {
                List<Object> list = new ArrayList<>();
                for (Station s : stations.values()) list.add(stationJson(s));
                sendJson(ex, 200, Map.of("stations", list));
            }
            case "/feeds/radio/infofeed.aspx" -> sendJson(ex, 200, Map.of("data", infoFeeds));
            case "/feeds/radio/feedback.aspx" -> {
                if (ex.getRequestMethod().equals("GET")) {
                    sendJson(ex, 200, Map.of("data", topics));
                    return;
                }
                Map<String, Object> message;
                try {
                    message = cast(new Json(body(ex)).value());
                } catch (RuntimeException e) {
                    fail(ex, 400, "FAILED_INVALID_REQUEST");
                    return;
                }
                if (!EMAIL.matcher(String.valueOf(message.get("email"))).matches()) {
                    fail(ex, 400, "FAILED_INVALID_EMAIL");
                    return;
                }
                message.put("received", Instant.now().toString());
                feedback.add(message);
                append("feedback.jsonl", message);
                sendJson(ex, 200, Map.of("returnCode", "SUCCESS", "id", feedback.size()));
            }
            case "/feeds/radio/ondemand.aspx" -> {
                Station st = stations.get(q.get("station"));
                if (st == null) {
                    fail(ex, 404, "FAILED_INVALID_STATION");
                    return;
                }
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < st.songs.size(); i++) {
                    Map<String, Object> s = st.songs.get(i);
                    Map<String, Object> song = new LinkedHashMap<>();
                    for (String k : List.of("title", "artist", "album")) song.put(k, s.get(k));
                    song.put("art", st.art(i));
                    song.put("src", SERVICES + "/hls/" + st.slug + "-" + (i + 1) + ".m3u8");
                    song.put("bcid", s.get("bcid"));
                    song.put("dur", String.valueOf(intProp("seconds") * intProp("segments")));
                    song.put("composer", s.get("composer"));
                    song.put("label", s.get("label"));
                    list.add(song);
                }
                sendJson(ex, 200, list);
            }
            case "/feeds/radio/suggest.aspx" -> {
                if (!EMAIL.matcher(String.valueOf(q.get("email"))).matches()) {
                    fail(ex, 400, "FAILED_INVALID_EMAIL");
                    return;
                }
                Map<String, Object> suggestion = new LinkedHashMap<>(q);
                suggestion.put("received", Instant.now().toString());
                suggestions.add(suggestion);
                append("suggestions.jsonl", suggestion);
                sendJson(ex, 200, Map.of());
            }
            default -> {
                if ((m = Pattern.compile("/metadata/(\\w+)\\.json").matcher(lower)).matches() && stations.containsKey(m.group(1))) {
                    sendJson(ex, 200, Map.of("NowPlaying", nowPlaying(stations.get(m.group(1)))));
                } else if ((m = Pattern.compile("/art/([\\w-]+?)(?:_(\\d+)x(\\d+))?\\.png").matcher(lower)).matches()) {
                    int w = m.group(2) == null ? 400 : Integer.parseInt(m.group(2));
                    int h = m.group(3) == null ? 400 : Integer.parseInt(m.group(3));
                    String name = m.group(1);
                    send(ex, 200, "image/png", pngs.computeIfAbsent(m.group(0), k -> png(w, h, colour(name))));
                } else if ((m = Pattern.compile("/hls/(\\w+)-(\\d+)\\.m3u8").matcher(lower)).matches() && song(m) != null) {
                    StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + intProp("seconds")
                            + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n");
                    for (int k = 0; k < intProp("segments"); k++) {
                        b.append("#EXTINF:").append(intProp("seconds")).append(".0,\n")
                                .append(m.group(1)).append('-').append(m.group(2)).append('/').append(k).append(".mp3\n");
                    }
                    send(ex, 200, "application/vnd.apple.mpegurl", b.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
                } else if ((m = Pattern.compile("/hls/(\\w+)-(\\d+)/(\\d+)\\.mp3").matcher(lower)).matches() && song(m) != null
                        && Integer.parseInt(m.group(3)) < intProp("segments")) {
                    byte[] tone = tones.get(str(song(m), "tone")), tag = id3Timestamp(Integer.parseInt(m.group(3)) * intProp("seconds") * 90000L);
                    send(ex, 200, "audio/mpeg", ByteBuffer.allocate(tag.length + tone.length).put(tag).put(tone).array());
                } else {
                    fail(ex, 404, "FAILED_NOT_FOUND");
                }
            }
        }
    }

    /**
     * The ID3 tag that starts an HLS packed-audio segment: a PRIV frame "com.apple.streaming.transportStreamTimestamp"
     * holding the time of its first sample in 90 kHz ticks (RFC 8216, 3.4). Players wait for it before they place the
     * segments after the first.
     */
    static byte[] id3Timestamp(long ticks) {
        byte[] owner = "com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.ISO_8859_1);
        ByteBuffer b = ByteBuffer.allocate(20 + owner.length + 8);
        // ID3v2.4 header and PRIV frame header; the sizes are below 128, so they read the same as syncsafe integers.
        b.put("ID3".getBytes(StandardCharsets.ISO_8859_1)).put((byte) 4).put((byte) 0).put((byte) 0).putInt(10 + owner.length + 8);
        b.put("PRIV".getBytes(StandardCharsets.ISO_8859_1)).putInt(owner.length + 8).putShort((short) 0);
        return b.put(owner).putLong(ticks).array();
    }

    /** The playlist entry named by groups 1 (station slug) and 2 (1-based song number), or null. */
    static Map<String, Object> song(Matcher m) {
        Station st = stations.get(m.group(1));
        int n = Integer.parseInt(m.group(2));
        return st == null || n < 1 || n > st.songs.size() ? null : st.songs.get(n - 1);
    }

    static Map<String, Object> stationJson(Station s) {
        Map<String, Object> j = new LinkedHashMap<>();
        for (String k : List.of("station_id", "station_name", "station_description")) j.put(k, s.info.get(k));
        String art = SERVICES + "/art/" + s.slug;
        j.put("station_logo", art + "-logo_300x300.png");
        j.put("station_16x9_image", art + "-16x9_640x360.png");
        j.put("station_4x3_image", art + "-4x3_480x360.png");
        j.put("station_album_art", art + "-album_400x400.png");
        j.put("station_primary_stream", STREAMS + "/" + s.slug + ".mp3");
        j.put("station_backup_stream", STREAMS + "/" + s.slug + ".mp3");
        j.put("station_metadata_url", SERVICES + "/metadata/" + s.slug + ".json");
        return j;
    }

    static Map<String, Object> nowPlaying(Station st) {
        List<Play> recent = st.recent(10);
        Map<String, Object> np = new LinkedHashMap<>();
        np.put("Current", songMeta(st, recent.get(0)));
        np.put("Next1", songMeta(st, new Play((recent.get(0).index() + 1) % st.songs.size(), 0)));
        for (int i = 1; i <= 9; i++) np.put("Last" + i, songMeta(st, recent.get(i)));
        return np;
    }

    static Map<String, Object> songMeta(Station st, Play p) {
        Map<String, Object> s = st.songs.get(p.index());
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("Artist", s.get("artist"));
        j.put("Title", s.get("title"));
        j.put("Album", s.get("album"));
        j.put("Image", st.art(p.index()));
        j.put("Purchase", "");
        j.put("Other", p.at() == 0 ? "" : Instant.ofEpochMilli(p.at()).toString());
        j.put("Conductor", s.get("composer"));
        return j;
    }

    // ---- station streams: MP3 with ICY metadata ----

    static void stream(HttpExchange ex, String path) throws IOException {
        Station st = path.endsWith(".mp3") ? stations.get(path.substring(1, path.length() - 4)) : null;
        if (st == null) {
            send(ex, 404, "text/plain", "No such stream\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "audio/mpeg");
        h.set("icy-name", str(st.info, "station_name"));
        h.set("icy-description", str(st.info, "station_description"));
        h.set("icy-br", audio.getProperty("kbps"));
        if (icy) h.set("icy-metaint", String.valueOf(METAINT));
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        long bytesPerSecond = intProp("kbps") * 1000L / 8, start = System.currentTimeMillis(), sent = 0;
        int untilMeta = METAINT;
        String lastSent = null;
        Play play = null;
        try {
            while (true) {
                play = st.play(play);
                String title = st.streamTitle(play.index());
                byte[] tone = tones.get(str(st.songs.get(play.index()), "tone"));
                for (int k = 0; k < intProp("segments"); k++) {
                    for (int off = 0; off < tone.length; ) {
                        int n = Math.min(4096, tone.length - off);
                        if (icy) n = Math.min(n, untilMeta);
                        out.write(tone, off, n);
                        off += n;
                        sent += n;
                        if (icy && (untilMeta -= n) == 0) {
                            // A title is sent when it changes; otherwise an empty block (length byte 0).
                            byte[] meta = title.equals(lastSent) ? new byte[0]
                                    : ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
                            lastSent = title;
                            int blocks = (meta.length + 15) / 16;
                            out.write(blocks);
                            out.write(Arrays.copyOf(meta, blocks * 16));
                            untilMeta = METAINT;
                        }
                        out.flush();
                        // Real-time pace after a 4 s burst, like a radio server.
                        long ahead = sent * 1000 / bytesPerSecond - (System.currentTimeMillis() - start) - 4000;
                        if (ahead > 0) Thread.sleep(ahead);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // the listener went away
        }
    }

    // ---- jetapi.streamguys.com: recently played by scraper uuid ----

    static void jetapi(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/[^/]+/scraper/([^/]+)/metadata/all").matcher(path);
        Station st = null;
        if (m.matches()) {
            for (Station s : stations.values()) if (s.info.get("uuid").equals(m.group(1))) st = s;
        }
        if (st == null) {
            fail(ex, 404, "FAILED_NOT_FOUND");
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Play p : st.recent(10)) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("StreamTitle", st.streamTitle(p.index()));
            j.put("date", p.at() == 0 ? "" : Instant.ofEpochMilli(p.at()).toString());
            j.put("timestamp", p.at() / 1000);
            list.add(j);
        }
        sendJson(ex, 200, list);
    }

    // ---- account hosts: form-urlencoded POSTs ----

    static void account(HttpExchange ex, String endpoint) throws IOException {
        Map<String, String> f = form(body(ex));
        switch (endpoint) {
            case "www1.feeds.example/app_feeds/radio/api/authenticate.php" -> {
                Map<String, Object> u = users.get(String.valueOf(f.get("username")).toLowerCase());
                if (u == null) {
                    fail(ex, 401, "FAILED_INVALID_USERNAME");
                } else if (!u.get("password").equals(f.get("password"))) {
                    fail(ex, 401, "FAILED_INVALID_PASSWORD");
                } else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    sessions.put(token, str(u, "email").toLowerCase());
                    Map<String, Object> r = contactReply("authenticate", u);
                    r.put("isChatUser", "false");
                    r.put("cookies", Map.of("cookie", List.of(Map.of("name", "CBNAuth", "value", token, "domain", ".feeds.example"))));
                    sendJson(ex, 200, r);
                }
            }
            case "www1.feeds.example/app_feeds/radio/api/register.php" -> {
                String email = String.valueOf(f.get("email"));
                if (!EMAIL.matcher(email).matches()) {
                    fail(ex, 400, "FAILED_INVALID_EMAIL");
                } else if (users.containsKey(email.toLowerCase())) {
                    fail(ex, 400, "FAILED_DUPLICATE_EMAIL");
                } else if (f.get("password") == null || f.get("password").length() < 6) {
                    fail(ex, 400, "FAILED_PASSWORD_LENGTH");
                } else {
                    Map<String, Object> u = new LinkedHashMap<>();
                    u.put("contactId", String.valueOf(nextContactId.getAndIncrement()));
                    u.put("email", email);
                    u.put("password", f.get("password"));
                    u.put("firstName", f.get("firstname"));
                    u.put("lastName", f.get("lastname"));
                    u.put("country", "");
                    users.put(email.toLowerCase(), u);
                    sendJson(ex, 200, contactReply("register", u));
                }
            }
            case "www1.feeds.example/app_feeds/radio/api/updatepassword.php" -> {
                Map<String, Object> u = sessionUser(f);
                if (u == null) {
                    fail(ex, 401, "FAILED_INVALID_SESSION");
                } else if (!u.get("password").equals(f.get("old_password"))) {
                    fail(ex, 400, "FAILED_INVALID_PASSWORD");
                } else if (f.get("new_password") == null || f.get("new_password").length() < 6) {
                    fail(ex, 400, "FAILED_PASSWORD_LENGTH");
                } else {
                    u.put("password", f.get("new_password"));
                    sendJson(ex, 200, Map.of("returnCode", "SUCCESS", "requestName", "updatepassword"));
                }
            }
            case "www1.station.example/app_feeds/radio/api/passwordreset.php" -> {
                if (users.containsKey(String.valueOf(f.get("email")).toLowerCase())) {
                    sendJson(ex, 200, Map.of("returnCode", "SUCCESS", "requestName", "passwordreset"));
                } else {
                    fail(ex, 404, "FAILED_INVALID_EMAIL");
                }
            }
            case "www1.radio-feeds.example/app_feeds/radio/api/profile.php" -> {
                Map<String, Object> u = sessionUser(f);
                if (u == null) {
                    fail(ex, 401, "FAILED_INVALID_SESSION");
                    return;
                }
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("extended", Map.of("contactIdEx", u.get("contactId"), "userName", u.get("email")));
                c.put("requiresRegistrationEmailConfirmation", "false");
                c.put("contactId", u.get("contactId"));
                c.put("bounceStatus", "0");
                c.put("email", u.get("email"));
                c.put("displayName", u.get("firstName") + " " + u.get("lastName"));
                c.put("isEmailVerified", "true");
                c.put("isActive", "true");
                c.put("firstName", u.get("firstName"));
                c.put("lastName", u.get("lastName"));
                c.put("country", u.get("country"));
                sendJson(ex, 200, Map.of("caller", "radioapp", "returnCode", "SUCCESS", "requestName", "profile", "contact", c));
            }
            default -> fail(ex, 404, "FAILED_NOT_FOUND");
        }
    }

    static Map<String, Object> sessionUser(Map<String, String> form) {
        String email = form.get("authcookie") == null ? null : sessions.get(form.get("authcookie"));
        return email == null ? null : users.get(email);
    }

    static Map<String, Object> contactReply(String requestName, Map<String, Object> u) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("caller", "radioapp");
        r.put("returnCode", "SUCCESS");
        r.put("requestName", requestName);
        r.put("contactId", u.get("contactId"));
        r.put("childId", "");
        r.put("contactDisplayName", u.get("firstName") + " " + u.get("lastName"));
        r.put("contactUserName", u.get("email"));
        r.put("isChild", "false");
        return r;
    }

    // ---- metrics.brightcove.com and the shown-only pages ----

    static synchronized void metrics(HttpExchange ex, String raw) throws IOException {
        metricsCount++;
        Files.writeString(state.resolve("metrics.txt"), "count=" + metricsCount + "\nlast=" + ex.getRequestMethod() + " " + raw + "\n");
        send(ex, 200, "text/plain", new byte[0]);
    }

    static void page(HttpExchange ex, String key) throws IOException {
        Map<String, Object> p = cast(pages.get(key.replaceAll("/$", "")));
        if (p == null) {
            send(ex, 404, "text/html; charset=utf-8", "<!doctype html><title>Not found</title><h1>Not found</h1>\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + p.get("title") + "</title></head>"
                + "<body><h1>" + p.get("title") + "</h1><p>" + p.get("body") + "</p></body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- artwork: solid-colour PNGs ----

    static int colour(String name) {
        Station st = stations.get(name.split("-")[0]);
        return st != null ? Integer.parseInt(str(st.info, "color"), 16) : name.hashCode() & 0xffffff;
    }

    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }

    // ---- plumbing ----

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static void sendJson(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json(o).getBytes(StandardCharsets.UTF_8));
    }

    static void fail(HttpExchange ex, int code, String returnCode) throws IOException {
        sendJson(ex, code, Map.of("returnCode", returnCode));
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String p : s.split("&")) {
            if (p.isEmpty()) continue;
            int e = p.indexOf('=');
            m.put(URLDecoder.decode(e < 0 ? p : p.substring(0, e), StandardCharsets.UTF_8),
                    e < 0 ? "" : URLDecoder.decode(p.substring(e + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static synchronized void append(String file, Object o) throws IOException {
        Files.writeString(state.resolve(file), json(o) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static Object load(String file) throws IOException {
        return new Json(Files.readString(data.resolve(file))).value();
    }

    static int intProp(String key) {
        return Integer.parseInt(audio.getProperty(key).trim());
    }

    static String str(Map<String, Object> m, String key) {
        return String.valueOf(m.get(key));
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object o) {
        return (T) o;
    }

    static String json(Object o) {
        if (o instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            m.forEach((k, v) -> j.add(json(String.valueOf(k)) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List<?> l) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            l.forEach(v -> j.add(json(v)));
            return j.toString();
        }
        return String.valueOf(o); // numbers, booleans, null
    }

    /** A small JSON reader for the data files and the feedback body: objects, arrays, strings, numbers, literals. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == (object ? '}' : ']')) {
                    i++;
                } else {
                    do {
                        if (object) {
                            String key = (String) value();
                            ws();
                            if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
                            map.put(key, value());
                        } else {
                            list.add(value());
                        }
                        ws();
                        c = s.charAt(i++);
                    } while (c == ',');
                    if (c != (object ? '}' : ']')) throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
                }
                return object ? map : list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while ((c = s.charAt(i++)) != '"') {
                    if (c != '\\') {
                        b.append(c);
                        continue;
                    }
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n' -> b.append('\n');
                        case 't' -> b.append('\t');
                        case 'r' -> b.append('\r');
                        case 'b' -> b.append('\b');
                        case 'f' -> b.append('\f');
                        case 'u' -> {
                            b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                        }
                        default -> b.append(c);
                    }
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(start, i);
            return switch (t) {
                case "true" -> true;
                case "false" -> false;
                case "null" -> null;
                default -> t.matches("-?\\d+") ? (Object) Long.parseLong(t) : (Object) Double.parseDouble(t);
            };
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
