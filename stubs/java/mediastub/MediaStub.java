// Stand-in for the real media server (which can't be had here): a small HTTP server on 127.0.0.1
// that serves one media folder to the app's api/VegaClient. It speaks the client's "/proc" JSON
// protocol (hello, login with RSA keys, browse, search, info, play, seek, progress), serves the
// files themselves over GET with Range under /media (a video played from a seek point remuxed from
// the key frame before it), and answers the PIN lookup of
// api/ServerLocator under /locate. Sessions, progress and the recent list live in memory. With no
// user it is a public server that lets any login in.
//
//   java mediastub.MediaStub <folder> <port, 0 = free> [<user> <password> [ssdp-port, on 127.0.0.1]]
package mediastub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Each run makes a fresh RSA key pair and PIN; start routes /proc/ through json into answer,
 * /media/ into media and /locate into locate. In answer, hello and auth need no session: hello
 * checks the magic with the embedded key and returns this run's modulus encrypted under it, while
 * auth checks it with the run's key, decrypts the credentials and stores the login under a new
 * token. Other endpoints need a known token; searches and shuffles keep per-session state until
 * logout, while progress and recent are shared. Seeks give ?from= URLs that media serves from
 * remuxed files cached in streams, deleted by stop.
 */
public class MediaStub {
    final File root;
    final String user, password;
    /** The 12-digit PIN that /locate turns into this server's address and port. */
    public final String pin;
    /** Hello answers err.protocol.new to a newer client and err.protocol.old to an older one. */
    public int protocolVersion = 35;
    public String version = "1.0";

    final KeyPair serverKey;
    final PrivateKey embeddedKey;
    final SecureRandom random = new SecureRandom();
    HttpServer http;
    ExecutorService pool;
    /** Session token -> its login request (screen-width, screen-height). */
    final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    /** Video path -> percent played. */
    final Map<String, Double> progress = new ConcurrentHashMap<>();
    /** Video paths, last closed first. */
    final List<String> recent = Collections.synchronizedList(new LinkedList<>());
    /** Session token -> search hits not handed out yet. */
    final Map<String, List<File>> searches = new ConcurrentHashMap<>();
    /** Session token and folder path -> that folder's tracks in the session's shuffled order. */
    final Map<String, List<File>> shuffles = new ConcurrentHashMap<>();
    /** Video, its time and the seek point -> that video remuxed from the seek's key frame, in a temporary file. */
    final Map<String, File> streams = new ConcurrentHashMap<>();

    public MediaStub(File root, String user, String password) throws Exception {
        this.root = root.getCanonicalFile();
        this.user = user;
        this.password = password;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4));
        serverKey = generator.generateKeyPair();
        embeddedKey = EmbeddedKey.privateKey();
        pin = String.format("%012d", (long) (random.nextDouble() * 1e12));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        MediaStub stub = new MediaStub(new File(args[0]), args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
        int port = stub.start(Integer.parseInt(args[1]));
        System.out.println("media stand-in for " + stub.root + " on http://127.0.0.1:" + port + "/, PIN " + stub.pin);
        if (args.length > 4) {
            SsdpResponder ssdp = SsdpResponder.start("127.0.0.1", Integer.parseInt(args[4]), stub.root.getName(), "127.0.0.1",
                    port, "uuid:" + UUID.nameUUIDFromBytes(stub.pin.getBytes(StandardCharsets.UTF_8)));
            System.out.println("SSDP on udp 127.0.0.1:" + ssdp.getPort());
        }
    }

    /** Starts serving on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/proc/", ex -> json(ex, req -> answer(ex.getRequestURI().getPath().substring("/proc/".length()), req)));
        http.createContext("/media/", this::media);
        http.createContext("/locate", ex -> json(ex, this::locate));
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        return port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        for (File stream : streams.values()) stream.delete();
    }

    // ---- HTTP

    interface Answer {
        JSONObject answer(JSONObject req) throws Exception;
    }

    /** A JSON request and its JSON reply; a failure is a 200 reply {"error": "err...."}. */
    static void json(HttpExchange ex, Answer answer) throws IOException {
        String reply;
        try {
            reply = answer.answer(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (Exception e) {
            String error = e.getMessage();
            if (error == null || !error.startsWith("err.")) {
                e.printStackTrace();
                error = "err.unknown";
            }
            reply = "{\"error\":" + JSONObject.quote(error) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The locator lookup: {"pin"} -> {"address", "port"} of the server with that PIN. */
    JSONObject locate(JSONObject req) throws Exception {
        if (!req.optString("pin").equals(pin)) throw new IOException("err.pin");
        return new JSONObject().put("address", "127.0.0.1").put("port", port());
    }

    /** GET (or HEAD) of a media file, whole or one "bytes=from-to" range. */
    void media(HttpExchange ex) throws IOException {
        File f;
        try {
            f = file(ex.getRequestURI().getPath().substring("/media".length()));
            Matcher from = Pattern.compile("from=(\\d+(\\.\\d+)?)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
            if (from.matches()) f = stream(f, Double.parseDouble(from.group(1)));
        } catch (IOException e) {
            f = null;
        }
        if (f == null || f.isDirectory()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        Matcher max = Pattern.compile("max=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
        if (max.matches() && "image".equals(MediaFiles.kind(f))) {
            // a picture scaled down by image/play: a JPEG whose longer side is max
            byte[] body = MediaFiles.thumbnail(f, null, Integer.parseInt(max.group(1)));
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, ex.getRequestMethod().equals("HEAD") ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (!ex.getRequestMethod().equals("HEAD")) out.write(body);
            }
            return;
        }
        long length = f.length(), from = 0, to = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        String type = java.net.URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || count == 0 ? -1 : count);
        try (OutputStream out = ex.getResponseBody(); RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            byte[] buf = new byte[65536];
            for (int n; !head && count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0; count -= n) {
                out.write(buf, 0, n);
            }
        }
    }

    /** A video played from a seek (video/play): the stream from the key frame at or before it, remuxed once. */
    File stream(File f, double from) throws IOException {
        String key = f + "\t" + f.lastModified() + "\t" + from;
        File stream = streams.get(key);
        if (stream == null) {
            if (!"video".equals(MediaFiles.kind(f))) throw new IOException("err.media");
            stream = File.createTempFile("stream", ".mp4");
            stream.deleteOnExit();
            try {
                MediaFiles.remux(f, from, stream);
            } catch (Exception e) {
                stream.delete();
                throw new IOException("err.media", e);
            }
            streams.put(key, stream);
        }
        return stream;
    }

    // ---- protocol

    JSONObject answer(String endpoint, JSONObject req) throws Exception {
        String action = req.getString("action");
        if (endpoint.equals("hello")) return hello(req);
        if (endpoint.equals("auth")) return auth(req, action);
        String session = req.optString("session");
        if (!sessions.containsKey(session)) throw new IOException("err.session.invalid");

        switch (endpoint + "/" + action) {
            case "list/browse": {
                String media = req.getString("media");
                File dir = file(req.getString("path"));
                if (media.equals("media") && dir.equals(root)) return items(summary(req.optInt("samples")));
                JSONArray items = new JSONArray();
                for (File f : list(dir, media, req.optString("sort"))) items.put(item(f, media, req.optInt("samples")));
                return items(items);
            }
            case "list/browse-siblings": {
                return new JSONObject().put("path-list", siblings(file(req.getString("path")), req.optBoolean("episode-filter")));
            }
            case "list/browse-recent": {
                JSONArray items = new JSONArray();
                for (String path : new ArrayList<>(recent)) {
                    if (items.length() >= req.optInt("limit", 20)) break;
                    try {
                        File f = file(path);
                        MediaFiles.Probe p = MediaFiles.probe(f);
                        items.put(item(f, "video", 0).put("extra", new JSONObject()
                                .put("image", base64(MediaFiles.thumbnail(f, p, 160)))
                                .put("progress", progress.get(path)).put("duration", p.duration)
                                .put("width", p.width).put("height", p.height)));
                    } catch (IOException e) {
                        // gone or unreadable since it was played: left out
                    }
                }
                return items(items);
            }
            case "search/search":
            case "search/search-more": {
                String media = req.getString("media");
                if (action.equals("search")) {
                    List<File> hits = new ArrayList<>();
                    find(file(req.getString("path")), media, glob(req.getString("pattern"), true), hits);
                    searches.put(session, hits);
                }
                List<File> hits = searches.getOrDefault(session, new ArrayList<>());
                List<File> page = hits.subList(0, Math.min(hits.size(), req.optInt("limit", 20)));
                JSONArray items = new JSONArray();
                for (File f : page) items.put(item(f, media, 0));
                page.clear();
                return items(items).put("result", hits.isEmpty() ? "done" : "more");
            }
            case "info/info":
                return info(file(req.getString("path")));
            case "info/info-items": {
                JSONArray paths = req.getJSONArray("path-list"), items = new JSONArray();
                for (int i = 0; i < paths.length(); i++) {
                    String path = paths.getString(i);
                    try {
                        items.put(info(file(path)));
                    } catch (IOException e) {
                        // path, title, size and duration are read as required, so they come with the error
                        if (req.optBoolean("include-errors")) items.put(new JSONObject().put("path", path)
                                .put("title", new File(path).getName()).put("size", 0).put("duration", 0)
                                .put("error", e.getMessage()));
                    }
                }
                return items(items);
            }
            case "video/play": {
                File f = video(req.getString("path"));
                MediaFiles.Probe p = MediaFiles.probe(f);
                JSONArray episodes = siblings(f, req.optBoolean("episode-filter"));
                // the stream starts at the key frame at or before the seek, and the client counts its clock from there
                double time = MediaFiles.keyFrame(f, Math.max(0, Math.min(req.optDouble("seek", 0), p.duration)));
                return new JSONObject().put("url", url(f) + (time > 0 ? "?from=" + time : "")).put("width", p.width).put("height", p.height)
                        .put("duration", p.duration).put("time", time)
                        .put("aspect", p.aspect).put("episodes", episodes);
            }
            case "video/seek": {
                File f = video(req.getString("path"));
                double time = Math.max(0, Math.min(req.optDouble("seek", 0), MediaFiles.probe(f).duration));
                return new JSONObject().put("image", base64(MediaFiles.jpeg(MediaFiles.frame(f, time), 320))).put("time", time);
            }
            case "video/close": {
                String path = path(video(req.getString("path")));
                if (req.has("progress")) {
                    progress.put(path, Math.min(100.0, req.getDouble("progress")));
                    recent.remove(path);
                    recent.add(0, path);
                }
                return new JSONObject();
            }
            case "video/clear-progress": {
                Pattern pattern = glob(req.optString("path", "*"), false);
                progress.keySet().removeIf(path -> pattern.matcher(path).matches());
                recent.removeIf(path -> pattern.matcher(path).matches());
                return new JSONObject();
            }
            case "audio/play": {
                File f = file(req.getString("path")), dir = f.isDirectory() ? f : f.getParentFile();
                List<File> tracks = new ArrayList<>();
                for (File t : list(dir, "audio", req.optString("order"))) {
                    if (!t.isDirectory()) tracks.add(t);
                }
                if (req.optString("order").equals("shuffle")) tracks = shuffled(session + "\t" + path(dir), tracks);
                Object position = req.opt("position");
                int index = position instanceof Number ? ((Number) position).intValue() : Math.max(0, tracks.indexOf(f));
                if (index < 0 || index >= tracks.size()) throw new IOException("err.path");
                File track = tracks.get(index);
                return info(track).put("url", url(track)).put("audio-index", index).put("audio-count", tracks.size());
            }
            case "image/play":
                return image(file(req.getString("path")), req);
            case "image/prepare-items": {
                JSONArray paths = req.getJSONArray("path-list"), items = new JSONArray();
                for (int i = 0; i < paths.length(); i++) {
                    try {
                        items.put(image(file(paths.getString(i)), req));
                    } catch (IOException e) {
                        if (req.optBoolean("include-errors")) {
                            items.put(new JSONObject().put("path", paths.getString(i)).put("error", e.getMessage()));
                        }
                    }
                }
                return items(items);
            }
        }
        throw new IOException("err.action");
    }

    JSONObject hello(JSONObject req) throws Exception {
        checkMagic(req, embeddedKey);
        if (!req.optBoolean("ignore-protocol-version")) {
            int version = req.optInt("version");
            if (version > protocolVersion) throw new IOException("err.protocol.new");
            if (version < protocolVersion) throw new IOException("err.protocol.old");
        }
        // The client takes this server's modulus (exponent 10001) from the token.
        byte[] modulus = ((RSAPublicKey) serverKey.getPublic()).getModulus().toByteArray();
        return serverInfo().put("token", base64(rsa(Cipher.ENCRYPT_MODE, embeddedKey, modulus)));
    }

    JSONObject auth(JSONObject req, String action) throws Exception {
        checkMagic(req, serverKey.getPrivate());
        if (action.equals("logout")) {
            sessions.remove(req.optString("session"));
            searches.remove(req.optString("session"));
            shuffles.keySet().removeIf(key -> key.startsWith(req.optString("session") + "\t"));
            return new JSONObject();
        }
        String credentials = new String(rsa(Cipher.DECRYPT_MODE, serverKey.getPrivate(),
                Base64.getDecoder().decode(req.getString("auth"))), StandardCharsets.UTF_8);
        if (user != null && !credentials.equals(user + "\t" + password)) throw new IOException("err.auth.failed");
        String session = new BigInteger(128, random).toString(16);
        sessions.put(session, req);
        return serverInfo().put("token", base64(rsa(Cipher.ENCRYPT_MODE, serverKey.getPrivate(),
                session.getBytes(StandardCharsets.UTF_8))));
    }

    /** The magic is "NNNN|action|time" encrypted with the public half of key. */
    static void checkMagic(JSONObject req, Key key) throws IOException {
        try {
            String[] fields = new String(rsa(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(req.getString("magic"))),
                    StandardCharsets.UTF_8).split("\\|");
            if (fields.length > 1 && fields[1].equals(req.getString("action"))) return;
        } catch (Exception e) {
            // unreadable: a key from another run, or none
        }
        throw new IOException("err.magic");
    }

    JSONObject serverInfo() throws Exception {
        return new JSONObject().put("server-name", root.getName()).put("server-pin", pin)
                .put("server-local-address", "127.0.0.1").put("server-local-port", port())
                .put("server-external-address", "127.0.0.1").put("server-external-port", port())
                .put("server-version", version).put("server-access", user == null ? "public" : "private")
                .put("server-protocol-version", protocolVersion);
    }

    // ---- folder and files

    /** The file under the media folder named by a client path ("/", "/music/a440.wav"). */
    File file(String path) throws IOException {
        File f = new File(root, path).getCanonicalFile();
        if (!f.toPath().startsWith(root.toPath()) || !f.exists()) throw new IOException("err.path");
        return f;
    }

    String path(File f) {
        return "/" + root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    String url(File f) throws Exception {
        return new URI("http", null, "127.0.0.1", port(), "/media" + path(f), null, null).toASCIIString();
    }

    File video(String path) throws IOException {
        File f = file(path);
        if (!"video".equals(MediaFiles.kind(f))) throw new IOException("err.media");
        return f;
    }

    static boolean matches(File f, String media) {
        String kind = MediaFiles.kind(f);
        return kind != null && (media.equals("media") || media.equals(kind));
    }

    /** True when the folder holds a file of that media at any depth. */
    static boolean holds(File dir, String media) {
        for (File f : children(dir)) {
            if (f.isDirectory() ? holds(f, media) : matches(f, media)) return true;
        }
        return false;
    }

    static List<File> children(File dir) {
        File[] files = dir.listFiles(f -> !f.getName().startsWith("."));
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    /** Sub-folders holding that media, then its files; sorted by "date" (newest first), "size" (largest first) or name. */
    static List<File> list(File dir, String media, String sort) {
        List<File> out = new ArrayList<>();
        for (File f : children(dir)) {
            if (f.isDirectory() ? holds(f, media) : matches(f, media)) out.add(f);
        }
        Comparator<File> order = "date".equals(sort) ? Comparator.comparingLong(File::lastModified).reversed()
                : "size".equals(sort) ? Comparator.comparingLong(File::length).reversed()
                : Comparator.comparing(f -> f.getName().toLowerCase());
        out.sort(Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(order));
        return out;
    }

    /** Paths of the files beside f, of its kind; with episodeFilter, watched ones (progress 100) but f left out. */
    JSONArray siblings(File f, boolean episodeFilter) {
        JSONArray paths = new JSONArray();
        for (File sibling : list(f.getParentFile(), MediaFiles.kind(f), null)) {
            boolean watched = episodeFilter && !sibling.equals(f) && progress.getOrDefault(path(sibling), 0.0) >= 100;
            if (!sibling.isDirectory() && !watched) paths.put(path(sibling));
        }
        return paths;
    }

    /** The tracks in the order kept under key, drawn afresh the first time and when the tracks change. */
    List<File> shuffled(String key, List<File> tracks) {
        List<File> order = shuffles.get(key);
        if (order == null || order.size() != tracks.size() || !order.containsAll(tracks)) {
            order = new ArrayList<>(tracks);
            Collections.shuffle(order, random);
            shuffles.put(key, order);
        }
        return order;
    }

    /** Files and folders below dir, at any depth, whose names match. */
    static void find(File dir, String media, Pattern pattern, List<File> hits) {
        for (File f : list(dir, media, null)) {
            if (pattern.matcher(f.getName()).matches()) hits.add(f);
            if (f.isDirectory()) find(f, media, pattern, hits);
        }
    }

    /** '*' and '?' wildcards, case-insensitive; with anywhere set, text without wildcards matches anywhere in the name. */
    static Pattern glob(String pattern, boolean anywhere) {
        if (anywhere && pattern.indexOf('*') < 0 && pattern.indexOf('?') < 0) pattern = "*" + pattern + "*";
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("((?<=[*?])|(?=[*?]))")) {
            regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    JSONObject item(File f, String media, int samples) throws Exception {
        JSONObject item = new JSONObject().put("name", f.getName()).put("path", path(f)).put("last-modified", f.lastModified());
        if (!f.isDirectory()) return item.put("type", MediaFiles.kind(f)).put("size", f.length());
        item.put("type", "folder").put("size", list(f, media, null).size());
        return samples > 0 ? item.put("samples", samples(f, media, samples)) : item;
    }

    /** The server's summary: its top-level folders, one entry per kind of media that a folder holds. */
    JSONArray summary(int samples) throws Exception {
        JSONArray items = new JSONArray();
        for (String media : new String[] {"video", "audio", "image"}) {
            for (File dir : list(root, media, null)) {
                if (!dir.isDirectory()) continue;
                JSONObject item = new JSONObject().put("name", dir.getName()).put("path", path(dir))
                        .put("type", media + "-folder").put("size", list(dir, media, null).size()).put("last-modified", dir.lastModified());
                items.put(samples > 0 ? item.put("samples", samples(dir, media, samples)) : item);
            }
        }
        return items;
    }

    /** Thumbnails of the first pictures found in a folder (at any depth). */
    JSONArray samples(File dir, String media, int max) {
        JSONArray samples = new JSONArray();
        for (File f : list(dir, media, null)) {
            if (samples.length() >= max) break;
            if (f.isDirectory()) {
                JSONArray more = samples(f, media, max - samples.length());
                for (int i = 0; i < more.length(); i++) samples.put(more.opt(i));
            } else try {
                byte[] image = MediaFiles.thumbnail(f, MediaFiles.probe(f), 160);
                if (image != null) samples.put(base64(image));
            } catch (IOException e) {
                // unreadable file: no sample
            }
        }
        return samples;
    }

    JSONObject info(File f) throws Exception {
        JSONObject info = new JSONObject().put("path", path(f));
        if (f.isDirectory()) {
            return info.put("title", f.getName()).put("type", "folder").put("size", list(f, "media", null).size()).put("duration", 0);
        }
        MediaFiles.Probe p = MediaFiles.probe(f);
        String kind = MediaFiles.kind(f), name = f.getName();
        info.put("title", name.substring(0, name.lastIndexOf('.'))).put("type", kind).put("size", f.length())
                .put("duration", p.duration).put("image", base64(MediaFiles.thumbnail(f, p, 160)))
                .put("artist", p.artist).put("album", p.album);
        if (kind.equals("video")) {
            info.put("video", new JSONObject().put("width", p.width).put("height", p.height).put("fps", p.fps)
                    .put("aspect", p.aspect).put("fast-playable", p.fastPlayable).put("progress", progress.get(path(f)))
                    .put("audio-langs", p.audioLangs).put("audio-boost-ac3", p.ac3).put("subtitle-langs", p.subtitleLangs));
        }
        return info;
    }

    /** An image's answer; a picture larger than the session's screen times max-screen-scale is served scaled down. */
    JSONObject image(File f, JSONObject req) throws Exception {
        String name = f.getName();
        JSONObject image = new JSONObject().put("path", path(f));
        if (f.isDirectory()) {
            JSONArray samples = samples(f, "image", 1);
            return image.put("title", name).put("size", list(f, "image", null).size()).put("thumbnail", samples.opt(0));
        }
        if (!"image".equals(MediaFiles.kind(f))) throw new IOException("err.media");
        MediaFiles.Probe p = MediaFiles.probe(f);
        // The screen size comes longer side first, so the picture's longer side is held to the screen's.
        JSONObject login = sessions.get(req.getString("session"));
        int longer = Math.max(p.width, p.height);
        double scale = req.optDouble("max-screen-scale", 0), fit = Math.min(login.optInt("screen-width") * scale / longer,
                login.optInt("screen-height") * scale / Math.min(p.width, p.height));
        String url = url(f);
        if (fit > 0 && fit < 1) {
            int max = Math.max(1, (int) (longer * fit));
            url += "?max=" + max;
            p.width = Math.max(1, (int) Math.round(p.width * (double) max / longer));
            p.height = Math.max(1, (int) Math.round(p.height * (double) max / longer));
        }
        return image.put("title", name.substring(0, name.lastIndexOf('.'))).put("size", f.length())
                .put("width", p.width).put("height", p.height)
                .put("thumbnail", base64(MediaFiles.thumbnail(f, p, 160))).put("url", url);
    }

    static JSONObject items(JSONArray items) throws Exception {
        return new JSONObject().put("items", items);
    }

    static String base64(byte[] data) {
        return data == null ? null : Base64.getEncoder().encodeToString(data);
    }

    static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }
}
