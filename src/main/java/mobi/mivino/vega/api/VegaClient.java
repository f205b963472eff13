/*
 * Client for a JSON request protocol over a signed HTTP connection. connect performs a hello
 * handshake that yields a per-connection RSA key, authenticate sends the encrypted login and
 * stores the returned session, and every media call authenticates first and then posts through
 * sessionRequest, which attaches the session and logs in again once if the server reports it
 * invalid. loginState tracks progress: 0 before the handshake, 1 after it, 2 with a session.
 * Server details from hello and login replies are merged into a private ServerInfo copy, and
 * replies become the plain data objects of this package.
 */
package mobi.mivino.vega.api;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobi.mivino.vega.util.RsaCipher;
import mobi.mivino.vega.util.VegaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VegaClient {
    /**
     * Carries every request; during connect its signer is switched from the shared key to the
     * per-connection key.
     */
    private JsonHttpClient connection;
    /**
     * Per-connection key built in connect from the hello token; it encrypts the credentials and
     * decrypts the session token.
     */
    private RsaCipher publicKey;
    /**
     * Session string decrypted from the login reply and attached to each request by
     * sessionRequest; null until login succeeds.
     */
    private String session;
    private ServerInfo server;
    private String baseUrl;
    /**
     * User and password joined by a tab, kept so authenticate can log in again after a session or
     * handshake reset.
     */
    private String credentials;
    private String client;
    private int screenWidth, screenHeight;
    private String h264Profile, h264Level;
    private int port;
    /**
     * 0 = no handshake, 1 = handshake done, 2 = logged in with a session; the methods below
     * advance or reset it.
     */
    private int loginState;
    private String serverVersion;
    private int protocolVersion;
    private boolean publicServer;
    private boolean ignoreProtocolVersion;
    private boolean hasMore;
    /**
     * Static, so the embedded key is built once and shared by all clients in the process.
     */
    private static RsaCipher sharedKey;

    /**
     * Works on a copy of server, so applyServerInfo never changes the caller's object; the
     * handshake waits until connect, with the state starting at 0.
     */
    public VegaClient(String baseUrl, int port, ServerInfo server) throws IOException {
        this.server = server.copy();
        this.baseUrl = baseUrl;
        this.port = port;
        connection = new JsonHttpClient(this.baseUrl, this.port, "/proc");
        loginState = 0;
    }

    /**
     * Returns a copy so callers cannot change the fields this client updates from server replies.
     */
    public ServerInfo getServer() {
        return server.copy();
    }

    public String getServerName() {
        return server.name;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public String getServerHost() {
        return server.host;
    }

    public String getServerKey() {
        return server.key;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
    
    public boolean isPublic() {
        return publicServer;
    }

    /**
     * Merges server details from a hello or login reply. For most keys an absent value keeps the
     * current one, but publicServer becomes false and protocolVersion 0 when their keys are
     * missing.
     */
    private void applyServerInfo(JSONObject serverInfo) {
        server.name = serverInfo.optString("server-name", server.name);
        server.pin = serverInfo.optString("server-pin", server.pin);
        server.externalAddress = serverInfo.optString("server-external-address", server.externalAddress);
        server.externalPort = serverInfo.optInt("server-external-port", server.externalPort);
        server.localAddress = serverInfo.optString("server-local-address", server.localAddress);
        server.localPort = serverInfo.optInt("server-local-port", server.localPort);
        serverVersion = serverInfo.optString("server-version", serverVersion);
        publicServer = serverInfo.optString("server-access", "private").equals("public");
        protocolVersion = serverInfo.optInt("server-protocol-version");
    }
    
    /**
     * Hello handshake, skipped once the state is 1 or more. The request is signed with the shared
     * key; the reply's base64 token is decrypted with that key, its bytes become a hex modulus,
     * and the resulting key signs all later requests. A JSON error in the reply resets signer, key
     * and state so the next call starts over; IOExceptions from the request propagate as they are.
     */
    public void connect(boolean ignoreProtocolVersion) throws IOException {
        if (loginState >= 1) {
            return;
        }
        
        // Only the first connect in the process builds the shared key.
        if (sharedKey == null) {
            // embedded server key: zlib-deflated "modulus|exponent" in hex (2048 bits, exponent
            // 10001), the public half of the stand-in server's key (stubs/java/mediastub/EmbeddedKey)
            final byte[] pubKeyBuf = {
                120, -38, 21, -111, -55, 17, 4, 49, 8, 3, 83, -30, 50, 71, 56, 96,
                32, -118, 13, 126, 61, 47, -86, 120, 72, 106, 41, -104, 119, 3, 70, -53,
                113, -61, 9, 46, 78, 65, 106, 30, -55, 11, -23, -32, 85, 49, 112, -110,
                47, 75, -7, -100, 56, -95, -23, 9, 0, -92, -28, -118, 16, 77, -100, 126,
                54, -79, 99, 21, -20, 56, 44, -41, -103, 93, -10, 14, 106, 91, -100, 72,
                48, 44, 95, -95, 2, -95, -115, -32, 83, 96, 12, 117, 80, 72, 7, -6,
                -48, 81, 105, -9, -82, 76, 35, -21, -18, -107, 83, 41, -114, -95, 50, 43,
                3, -119, -17, -21, -73, 41, 77, 24, 120, 43, 85, -87, -98, 116, 40, 60,
                67, 34, 38, 95, 63, -75, 117, 53, 89, -46, -55, -20, -96, -5, -55, -109,
                34, -112, -101, 7, -61, -128, -15, -102, 94, -74, -121, -8, -71, -37, -116, 82,
                -118, 5, -45, 13, 18, -37, -47, -24, 13, 117, -104, -37, 91, -84, -73, 2,
                -20, 49, -49, 80, 47, 98, 60, 32, 16, 21, 4, -73, -30, 59, -127, -39,
                -105, -62, -39, -73, -88, -72, 115, -62, 3, -74, 106, 36, -82, -68, 82, 94,
                9, -116, 82, -6, -46, 64, -44, 13, 108, 89, -104, 125, -24, -26, -36, -24,
                115, -91, 54, 82, -105, -38, -97, -71, -70, 84, 60, 37, -71, 9, 60, -103,
                -17, -64, 117, 52, -88, -105, 124, -35, 95, 22, -114, 98, -80, -67, 120, 64,
                -3, -45, -86, 112, -19, 14, -53, 96, 83, 57, 93, 7, 66, -9, 1, 110,
                26, -9, 89, -79, 51, -14, 120, 96, -40, 72, -32, -18, 53, 83, -113, 87,
                -49, -37, -26, -121, 111, 73, -4, 3, 60, 68, -116, -76
            };
            sharedKey = new RsaCipher(pubKeyBuf, true);
        }

        try {
            connection.setSigner(sharedKey);
            JSONObject send = new JSONObject();
            send.put("action", "hello");
            // The version field drops to 11 when the protocol version is ignored, while
            // protocol-version stays 35 in both cases.
            send.put("version", ignoreProtocolVersion ? 11 : 35);
            send.put("protocol-version", 35);
            if (ignoreProtocolVersion) {
                send.put("ignore-protocol-version", true);
            }
            JSONObject result = connection.request("/proc/hello", send, true, false);
            // getString throws JSONException if the token is absent, which lands in the reset
            // branch below.
            byte[] md = VegaUtils.decodeBase64(result.getString("token"));
            md = sharedKey.decryptBytes(md);

            applyServerInfo(result);

            // Hex-encodes the decrypted bytes in lowercase, high nibble first; the 0xf mask undoes
            // sign extension of negative bytes, so byte -1 gives "ff" and byte 0x0A gives "0a",
            // and n bytes make a 2n-digit modulus.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < md.length; ++i) {
                sb.append(Character.forDigit((md[i] >> 4) & 0xf, 16));
                sb.append(Character.forDigit(md[i] & 0xf, 16));
            }
            String modulus = sb.toString();
            publicKey = new RsaCipher(modulus, "10001", true);
            // From here every request is signed with the per-connection key instead of the shared
            // one.
            connection.setSigner(publicKey);
            // State 1: key exchange done, but no session yet.
            loginState = 1;
        }
        catch (JSONException e) {
            connection.setSigner(null);
            publicKey = null;
            loginState = 0;
            throw new IOException("json: " + e.getMessage());
        }
    }
    
    /**
     * Stores credentials and device details, then authenticates. A null user or password fails
     * before any state check, and an already logged-in client returns without replacing the stored
     * credentials or settings.
     */
    public void login(Context context, String user, String pw, String client, boolean ignoreProtocolVersion) throws IOException {
        if (user == null || pw == null) {
            throw new IOException("err.auth.required");
        }
            
        if (loginState == 2) return;
            
        if (loginState == 0) {
            connect(ignoreProtocolVersion);
        }
        credentials = user + "\t" + pw;
        // Reset so a call without a context sends no stale screen size; authenticate leaves out
        // zero values.
        screenHeight = screenWidth = 0;
        this.client = client;
        this.ignoreProtocolVersion = ignoreProtocolVersion;
            
        if (context != null) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Stored in landscape order: a 1080x1920 portrait display is recorded as width 1920,
            // height 1080.
            if (width < height) {
                final int t = width;
                width = height;
                height = t;
            }
            screenHeight = height;
            screenWidth = width;
        }
        
        // Chosen once per client from the API level: 16 and up gets high 4.0, 14 and 15 get main
        // 3.1, anything older gets baseline 3.0. A null context leaves profile and level unset, so
        // neither is sent.
        if (h264Profile == null && context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (h264Profile == null) {
                    h264Profile = "high";
                    h264Level = "4.0";
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                h264Profile = "main";
                h264Level = "3.1";
            } else {
                h264Profile = "baseline";
                h264Level = "3.0";
            }
        }
        
        authenticate();
    }
    
    /**
     * Ensures a session: a no-op in state 2, it runs the handshake in state 0 and then sends the
     * login built from the credentials stored by login. Each of the media request methods below
     * calls this first, so a reset state is recovered before the request goes out.
     */
    public void authenticate() throws IOException {
        if (loginState == 2) return;
        
        if (loginState == 0) {
            connect(ignoreProtocolVersion);
        }
        
        // Reached when login never ran or logout cleared the credentials.
        if (credentials == null) {
            throw new IOException("err.auth.required");
        }
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", "login");
            // Encrypted with the per-connection key from the current handshake.
            send.put("auth", publicKey.encryptString(credentials));
            send.put("client", client);
            send.put("protocol-version", 35);
            if (ignoreProtocolVersion) {
                send.put("ignore-protocol-version", true);
            }
                
            send.put("platform", "android");
            send.put("platform-version", Build.VERSION.SDK_INT);
            if (h264Profile != null) {
                send.put("platform-h264-profile", h264Profile);
            }
            if (h264Level != null) {
                send.put("platform-h264-level", h264Level);
            }
            // Zero means no context was given, so the field is left out.
            if (screenWidth > 0) {
                send.put("screen-width", screenWidth);
            }
            if (screenHeight > 0) {
                send.put("screen-height", screenHeight);
            }

            JSONObject result;
            try {
                result = connection.request("/proc/auth", send, true, false);
            }
            catch (IOException e) {
                final String error = e.getMessage();
                // err.magic triggers one fresh handshake: the magic and error entries are removed
                // and the credentials are re-encrypted with the key from the new handshake before
                // resending. A failure of the retry propagates.
                if (error != null && error.equals("err.magic")) {
                    loginState = 0;
                    session = null;
                    connect(ignoreProtocolVersion);
                    send.remove("magic");
                    send.remove("error");
                    send.put("auth", publicKey.encryptString(credentials));
                    result = connection.request("/proc/auth", send, true, false);
                } else if (error != null && error.startsWith("err.auth.")) {
                    // An authentication error marks the server as not public before rethrowing.
                    publicServer = false;
                    throw e;
                } else {
                    throw e;
                }
            }
            String token = result.getString("token");
            // The token decrypts with the per-connection key into the session used by every later
            // request.
            session = publicKey.decryptString(token);
            loginState = 2;
            applyServerInfo(result);
        }
        catch (JSONException e) {
            // A malformed reply clears the session; loginState is not advanced, since that happens
            // only after the token is read.
            session = null;
            throw new IOException("json: " + e.getMessage());
        }
    }
    
    /**
     * Ends the session and does nothing unless logged in. On success it drops to state 1, keeping
     * the handshake key, and clears the credentials so later calls fail with err.auth.required
     * until login runs again. A failed request leaves state and session as they were.
     */
    public void logout() throws IOException {
        if (loginState < 2) return;
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", "logout");
            send.put("session", session);
            connection.request("/proc/auth", send, true, false);
            loginState = 1;
            session = null;
            credentials = null;
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }

    /**
     * Turns the items array of a listing reply into BrowseItems; a reply without items gives an
     * empty list. name, path and type are required and a missing one throws JSONException; size
     * becomes -1 and last-modified 0 when absent.
     */
    private ArrayList parseItems(JSONObject result) throws JSONException {
        ArrayList results = new ArrayList();
        if (result.has("items")) {
            final JSONArray items = result.getJSONArray("items");
            for (int i = 0; i < items.length(); ++i) {
                final JSONObject item = items.getJSONObject(i);
                BrowseItem node = new BrowseItem();
                node.name = item.getString("name");
                node.path = item.getString("path");
                node.type = item.getString("type");
                node.lastModified = item.optLong("last-modified");
                node.size = item.optLong("size", -1);
                if (item.has("extra")) {
                    final JSONObject extra = item.getJSONObject("extra");
                    // Missing extra fields fall back to org.json defaults: empty strings, 0 for
                    // dimensions, NaN duration and -1 progress; an absent image decodes to null.
                    MediaExtra ex = new MediaExtra();
                    ex.title = extra.optString("title");
                    ex.artist = extra.optString("artist");
                    ex.album = extra.optString("album");
                    ex.image = decodeImage(extra.optString("image"));
                    ex.duration = extra.optDouble("duration");
                    ex.width = extra.optInt("width");
                    ex.height = extra.optInt("height");
                    ex.url = extra.optString("url");
                    ex.progress = extra.optDouble("progress", -1);
                    node.extra = ex;
                }
                // Each sample is a base64 image; an empty string yields a null entry in the array.
                if (item.has("samples")) {
                    final JSONArray samples = item.getJSONArray("samples");
                    node.samples = new byte[samples.length()][];
                    for (int j = 0; j < node.samples.length; ++j) {
                        node.samples[j] = decodeImage(samples.getString(j));
                    }
                }
                results.add(node);
            }
        }
        return results;
    }
    
    /**
     * Authenticates, then lists path for the media type; sort is sent only when non-null, and the
     * three limits pass through as sample and cache counts.
     */
    public ArrayList browse(String path, String media, String sort, int maxSamples, int maxCacheFolders, int maxCache) throws IOException {
        authenticate();
        try {
            JSONObject send = new JSONObject();
            send.put("action", "browse");
            send.put("media", media);
            send.put("path", path);
            if (sort != null) {
                send.put("sort", sort);
            }
            send.put("cache-folders", maxCacheFolders);
            send.put("cache", maxCache);
            send.put("samples", maxSamples);

            return parseItems(sessionRequest("/proc/list", send));
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }
    /**
     * Same listing with both cache limits fixed at 30.
     */
    public ArrayList browseWithSamples(String path, String media, String sort, int maxSamples) throws IOException {
        return browse(path, media, sort, maxSamples, 30, 30);
    }
    /**
     * Plain folder listing: no samples, cache limits 30.
     */
    public ArrayList browseFolder(String path, String media, String sort) throws IOException {
        return browse(path, media, sort, 0, 30, 30);
    }

    /**
     * Copies a JSON string array: null gives a zero-length array, and ["a","b"] gives {"a","b"}.
     */
    private String[] toStringArray(JSONArray list) throws JSONException {
        if (list == null) {
            return new String[0];
        }
        final ArrayList result = new ArrayList();
        for (int i = 0; i < list.length(); ++i) {
            result.add(list.getString(i));
        }
        final String[] strs = new String[result.size()];
        return (String[]) result.toArray(strs);
    }
    
    /**
     * Returns the sibling paths from path-list; a reply without it yields an empty array.
     */
    public String[] browseSiblings(String path, boolean filterOutWatchedEpisodes) throws IOException {
        authenticate();
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", "browse-siblings");
            send.put("path", path);
            send.put("episode-filter", filterOutWatchedEpisodes);
            
            JSONObject result = sessionRequest("/proc/list", send);
            return toStringArray(result.optJSONArray("path-list"));
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }
    
    /**
     * Recent items for a media type, with limit passed to the server, parsed like a folder
     * listing.
     */
    public ArrayList browseRecent(String media, int limit) throws IOException {
        authenticate();
        try {
            JSONObject send = new JSONObject();
            send.put("action", "browse-recent");
            send.put("media", media);
            send.put("limit", limit);
            return parseItems(sessionRequest("/proc/list", send));
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }
    
    /**
     * fresh picks a new search or a continuation of the previous one. hasMore is cleared before
     * the request so a failure leaves it false, and it becomes true only when the reply's result
     * is "more"; a missing result counts as done.
     */
    public ArrayList search(String path, String media, String pattern, int limit, boolean fresh) throws IOException {
        authenticate();
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", fresh ? "search" : "search-more");
            send.put("path", path);
            send.put("pattern", pattern);
            send.put("media", media);
            send.put("limit", limit);
            
            hasMore = false;
            JSONObject result = sessionRequest("/proc/search", send);
            hasMore = result.optString("result", "done").equals("more");
            return parseItems(result);
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }

    // true when the last search reported further results
    public boolean hasMoreResults() { return hasMore; }

    /**
     * Copies metadata as strings and drops empty values: {"genre":"Jazz","year":""} gives
     * {genre=Jazz}. A null object gives null rather than an empty map.
     */
    private HashMap parseMetadata(JSONObject metadata) {
        if (metadata == null) {
            return null;
        }

        HashMap result = new HashMap();
        String key, val;
        Iterator keys = metadata.keys();
        while (keys.hasNext()) {
            key = (String)keys.next();
            val = metadata.optString(key);
            if (val.length() > 0) {
                result.put(key, val);
            }
        }
        return result;
    }

    /**
     * Null input gives null. Aspect defaults to 1 and progress to -1 when absent; language lists
     * split on a literal pipe, escaped because split takes a regex, so "eng|fre" gives two entries
     * and an empty string gives none.
     */
    private VideoInfo parseVideoInfo(JSONObject video) {
        if (video == null) {
            return null;
        }
        VideoInfo info = new VideoInfo();
        info.width = video.optInt("width");
        info.height = video.optInt("height");
        info.fps = video.optDouble("fps");
        info.aspect = video.optDouble("aspect", 1);
        info.fastPlayable = video.optBoolean("fast-playable");
        info.audioBoostAc3 = video.optBoolean("audio-boost-ac3");
        info.progress = video.optDouble("progress", -1);
        String langs = video.optString("audio-langs");
        info.audioLangs = (langs.length() == 0) ? new String[0] : langs.split("\\|");
        langs = video.optString("subtitle-langs");
        info.subtitleLangs = (langs.length() == 0) ? new String[0] : langs.split("\\|");
        return info;
    }

    /**
     * Empty input means no image and gives null; callers pass optString results, which are empty
     * when the key is missing.
     */
    private byte[] decodeImage(String base64) {
        return base64.length() == 0 ? null : VegaUtils.decodeBase64(base64);
    }

    /**
     * Shared by the info and audio replies: path, title, size and duration are required and throw
     * JSONException if missing, while the rest default to empty strings, 0, or null for image,
     * metadata and video.
     */
    private void fillMediaInfo(MediaInfo info, JSONObject result) throws JSONException {
        info.path = result.getString("path");
        info.title = result.getString("title");
        info.size = result.getLong("size");
        info.duration = result.getDouble("duration");
        info.bps = result.optInt("bps");
        info.artist = result.optString("artist");
        info.album = result.optString("album");
        info.image = decodeImage(result.optString("image"));
        info.imageUrl = result.optString("image-url");
        info.metadata = parseMetadata(result.optJSONObject("metadata"));
        info.video = parseVideoInfo(result.optJSONObject("video"));
        info.type = result.optString("type");
    }
    
    /**
     * imageType must not be null, since it is compared with "preview" to set accept-lang-title.
     */
    public MediaInfo getMediaInfo(String path, double seek, String imageType) throws IOException {
        authenticate();
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", "info");
            send.put("path", path);
            send.put("seek", seek);
            send.put("image-type", imageType);
            send.put("accept-lang-title", imageType.equals("preview"));
            
            JSONObject result = sessionRequest("/proc/info", send);
            MediaInfo info = new MediaInfo();
            fillMediaInfo(info, result);
            
            return info;
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }
    
    /**
     * Batch form of getMediaInfo: each reply item is filled the same way, and an absent items
     * array gives an empty list.
     */
    public ArrayList getItemsInfo(List paths, String imageType, boolean includeErrors) throws IOException {
        authenticate();
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", "info-items");
            send.put("path-list", new JSONArray(paths));
            send.put("image-type", imageType);
            send.put("accept-lang-title", imageType.equals("preview"));
            send.put("include-errors", includeErrors);
            
            JSONObject result = sessionRequest("/proc/info", send);
            ArrayList results = new ArrayList();
            if (result.has("items")) {
                final JSONArray items = result.getJSONArray("items");
                for (int i = 0; i < items.length(); ++i) {
                    final JSONObject item = items.getJSONObject(i);
                    MediaInfo node = new MediaInfo();
                    fillMediaInfo(node, item);
                    results.add(node);
                }
            }
            
            return results;
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }

    /**
     * Starts video playback. Language choices are sent only when non-null and the scheme only when
     * non-empty. In the reply url, width, height and duration are required; time defaults to the
     * requested seek, aspect to 1, precache to NaN, and a missing episodes array to an empty one.
     */
    public PlayInfo play(String path, double seek, String audioLang, String subtitleLang, int bandwidth, String protocol, String scheme, boolean fastPlayable, boolean squareAspect, boolean preferCRF, boolean audioBoost, boolean hq, boolean uniformSubtitle, boolean filterWatchedEpisodes) throws IOException {
        authenticate();
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", "play");
            send.put("path", path);
            send.put("seek", seek);
            if (audioLang != null) {
                send.put("audio-lang", audioLang);
            }
            if (subtitleLang != null) {
                send.put("subtitle-lang", subtitleLang);
            }
            send.put("bandwidth", bandwidth);
            send.put("fast-playable", fastPlayable);
            send.put("square-aspect", squareAspect);
            send.put("video-crf", preferCRF);
            send.put("audio-boost-ac3", audioBoost);
            send.put("audio-vbr", hq);
            send.put("uniform-subtitle", uniformSubtitle);
            send.put("episode-filter", filterWatchedEpisodes);
            send.put("protocol", protocol);
            if (scheme != null && scheme.length() > 0) {
                send.put("protocol-scheme", scheme);
            }
            JSONObject result = sessionRequest("/proc/video", send);
            PlayInfo info = new PlayInfo();
            info.url = result.getString("url");
            info.width = result.getInt("width");
            info.height = result.getInt("height");
            info.time = result.optDouble("time", seek);
            info.duration = result.getDouble("duration");
            info.aspect = result.optDouble("aspect", 1);
            info.precache = result.optDouble("precache");
            info.episodes = toStringArray(result.optJSONArray("episodes"));
            return info;
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }
    
    /**
     * Requests one frame at seek; image and time are required, and an empty image string gives a
     * null image.
     */
    public SeekFrame seekFrame(String path, double seek, boolean keyFrameOnly) throws IOException {
        authenticate();
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", "seek");
            send.put("path", path);
            send.put("seek", seek);
            send.put("key-frame-only", keyFrameOnly);
            JSONObject result = sessionRequest("/proc/video", send);
            SeekFrame frame = new SeekFrame();
            frame.image = decodeImage(result.getString("image"));
            frame.time = result.getDouble("time");
            return frame;
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }
    
    /**
     * A negative progress such as -1 leaves progress out of the request; checkpoint is sent as the
     * async flag.
     */
    public void closeVideo(String videoFile, double progress, boolean checkpoint) throws IOException {
        authenticate();
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", "close");
            send.put("path", videoFile);
            if (progress >= 0) {
                send.put("progress", progress);
            }
            send.put("async", checkpoint);
            sessionRequest("/proc/video", send);
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }
    
    /**
     * A null pattern sends no path.
     */
    public void clearProgress(String filePattern) throws IOException {
        authenticate();
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", "clear-progress");
            if (filePattern != null) {
                send.put("path", filePattern);
            }
            sessionRequest("/proc/video", send);
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }
    
    /**
     * Starts audio playback, with trackIndex put into the request as whatever object is given. The
     * reply is filled like getMediaInfo plus a required url; audio-index and audio-count default
     * to 0.
     */
    public AudioPlayInfo playAudio(String path, String audioSelection, Object trackIndex, String playOrder, int bandwidth) throws IOException {
        authenticate();
        
        try {
            JSONObject send = new JSONObject();
            send.put("action", "play");
            send.put("path", path);
            send.put("position", trackIndex);
            send.put("scope", audioSelection);
            send.put("order", playOrder);
            send.put("bandwidth", bandwidth);
            
            JSONObject result = sessionRequest("/proc/audio", send);
            AudioPlayInfo track = new AudioPlayInfo();
            fillMediaInfo(track, result);
            track.url = result.getString("url");
            track.audioIndex = result.optInt("audio-index");
            track.audioCount = result.optInt("audio-count");
            return track;
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }

    /**
     * Only path is required; the other fields default to empty strings, 0, or a null thumbnail and
     * metadata.
     */
    private ImageInfo parseImageInfo(JSONObject image) throws JSONException {
        ImageInfo info = new ImageInfo();
        info.path = image.getString("path");
        info.title = image.optString("title");
        info.size = image.optLong("size");
        info.width = image.optInt("width");
        info.height = image.optInt("height");
        info.thumbnail = decodeImage(image.optString("thumbnail"));
        info.metadata = parseMetadata(image.optJSONObject("metadata"));
        info.url = image.optString("url");
        return info;
    }

    /**
     * sort is included only when order is non-null; the reply is a single image description.
     */
    public ImageInfo playImage(String path, String order, double maxScreenScale) throws IOException {
        authenticate();

        try {
            JSONObject send = new JSONObject();
            send.put("action", "play");
            send.put("path", path);
            send.put("max-screen-scale", maxScreenScale);
            if (order != null) {
                send.put("sort", order);
            }
            JSONObject result = sessionRequest("/proc/image", send);
            return parseImageInfo(result);
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }

    /**
     * Prepares several images in one request; reply items are parsed like playImage's, and an
     * absent items array gives an empty list.
     */
    public ArrayList prepareImages(List paths, String sort, double maxScreenScale, boolean includeErrors) throws IOException {
        authenticate();

        try {
            JSONObject send = new JSONObject();
            send.put("action", "prepare-items");
            send.put("path-list", new JSONArray(paths));
            send.put("max-screen-scale", maxScreenScale);
            if (sort != null) {
                send.put("sort", sort);
            }
            send.put("include-errors", includeErrors);

            JSONObject result = sessionRequest("/proc/image", send);
            ArrayList results = new ArrayList();
            if (result.has("items")) {
                final JSONArray items = result.getJSONArray("items");
                for (int i = 0; i < items.length(); ++i) {
                    final JSONObject item = items.getJSONObject(i);
                    results.add(parseImageInfo(item));
                }
            }

            return results;
        } catch (JSONException e) {
            throw new IOException("json: " + e.getMessage());
        }
    }

    /**
     * Sends a request that needs the session. On err.session.invalid it drops to state 1, keeping
     * the handshake key, logs in again with the stored credentials, removes the error entry and
     * resends once with the new session; any other error, or a failure of the retry, propagates.
     */
    private JSONObject sessionRequest(String path, JSONObject send) throws IOException, JSONException {
        JSONObject result;
        try {
            // In org.json, putting a null value removes the key, so a request sent without a
            // session carries no session field.
            send.put("session", session);
            result = connection.request(path, send, false, false);
        } catch (IOException e) {
            final String error = e.getMessage();
            if (error != null && error.equals("err.session.invalid")) {
                Log.d("vega", "session is invalid, attempt to re-login");
                loginState = 1;
                session = null;
                authenticate();

                send.remove("error");
                send.put("session", session);
                result = connection.request(path, send, false, false);
            } else {
                throw e;
            }
        }
        return result;
    }
}
