/*
 * Central store for settings, reached through a lazily created singleton. It keeps the active
 * server client and an in-memory key/value cache under the instance lock. Replacing or closing the
 * server logs the old client out on a background thread and empties the cache. Saved servers live
 * in the "vega.servers" preferences as numbered entries plus a count. Per-server data (last
 * folder, last played path, play history) lives in a file named from the active server's host and
 * key. Global options live in "vega.prefs", which the static helpers read through
 * getMainPreferences so that old files are migrated first.
 */
package mobi.mivino.vega;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mobi.mivino.vega.media.MediaPlayerBase;
import mobi.mivino.vega.api.ServerInfo;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;

public class SettingsManager {
    /**
     * Created lazily by getInstance under the class lock, then shared.
     */
    private static SettingsManager instance;

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }

        return instance;
    }
    
    private VegaClient activeServer;
    /**
     * Holds values in memory only. Keys starting with '.' survive clearTransientValues, and every
     * server change empties the whole map.
     */
    private HashMap cache = new HashMap();
    
    public synchronized VegaClient getActiveServer() {
        return activeServer;
    }
    
    public synchronized void setActiveServer(VegaClient server) {
        // Closing first logs out any previous client and empties the cache before the new client
        // is stored.
        closeActiveServer();
        activeServer = server;
    }
    
    public synchronized void closeActiveServer() {
        if (activeServer != null) {
            VegaClient server = activeServer;
            activeServer = null;
            // The logout runs on its own thread, so this synchronized method returns without
            // waiting on the network while it holds the lock.
            new ServerCloseThread(this, server).start();
        }
        
        clearAll();
    }
    
    public synchronized Object getValue(String key) {
        return cache.get(key);
    }

    public synchronized Object getValueOrDefault(String key, Object defaultValue) {
        Object value = cache.get(key);
        return value != null ? value : defaultValue;
    }

    public synchronized void putValue(String key, Object value) {
        cache.put(key, value);
    }

    public synchronized void removeValue(String key) {
        cache.remove(key);
    }

    public synchronized void clearTransientValues() {
        for (Iterator i = cache.keySet().iterator(); i.hasNext();) {
            // Keys are cast to String, so only String keys may be stored. For example, '.theme'
            // stays while 'theme' is removed.
            if (!((String) i.next()).startsWith(".")) {
                i.remove();
            }
        }
    }

    public synchronized void clearAll() {
        cache.clear();
    }
    
    private ServerInfo loadServer(SharedPreferences pref, int index) {
        ServerInfo info = new ServerInfo();
        info.name = pref.getString(index + ".name", "");
        // The stored names differ from ServerInfo's fields: '.type' fills host, '.uri' fills key
        // and '.local_uri' fills scheme. saveServer writes the same mapping back, so entries
        // round-trip.
        info.host = pref.getString(index + ".type", "local");
        info.key = pref.getString(index + ".uri", "");
        info.pin = pref.getString(index + ".pin", "");
        info.externalAddress = pref.getString(index + ".external_address", "");
        info.externalPort = pref.getInt(index + ".external_port", 0);
        info.scheme = pref.getString(index + ".local_uri", "");
        info.localAddress = pref.getString(index + ".local_address", "");
        info.localPort = pref.getInt(index + ".local_port", 0);
        return info;
    }
    
    private void saveServer(Editor pref, int index, ServerInfo info) {
        pref.putString(index + ".name", info.name);
        pref.putString(index + ".type", info.host);
        pref.putString(index + ".uri", info.key);
        pref.putString(index + ".pin", info.pin);
        pref.putString(index + ".external_address", info.externalAddress);
        pref.putInt(index + ".external_port", info.externalPort);
        pref.putString(index + ".local_uri", info.scheme);
        pref.putString(index + ".local_address", info.localAddress);
        pref.putInt(index + ".local_port", info.localPort);
    }
    
    public ServerInfo findServer(Context context, String host, String key) {
        SharedPreferences pref = context.getSharedPreferences("vega.servers", Context.MODE_PRIVATE);
        
        // Entries are indexed 0 to count-1. The stored host and key must both match exactly; the
        // first hit is returned, or null if none matches.
        int size = pref.getInt("count", 0);
        for (int i = 0; i < size; i++) {
            String serverHost = pref.getString(i + ".type", "local");
            String serverKey = pref.getString(i + ".uri", "");
            if (serverHost.equals(host) && serverKey.equals(key)) {
                return loadServer(pref, i);
            }
        }
        
        return null;
    }

    public ArrayList loadServers(Context context) {
        SharedPreferences pref = context.getSharedPreferences("vega.servers", Context.MODE_PRIVATE);
        int size = pref.getInt("count", 0);
        ArrayList list = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            ServerInfo info = loadServer(pref, i);
            list.add(info);
        }

        return list;
    }
    
    public boolean updateServer(Context context, ServerInfo info) {
        SharedPreferences pref = context.getSharedPreferences("vega.servers", Context.MODE_PRIVATE);
        
        int size = pref.getInt("count", 0);
        for (int i = 0; i < size; i++) {
            String host = pref.getString(i + ".type", "local");
            String key = pref.getString(i + ".uri", "");
            if (host.equals(info.host) && key.equals(info.key)) {
                // Only an existing entry with the same host and key is rewritten in place; without
                // a match nothing is written and the result is false.
                Editor editor = pref.edit();
                saveServer(editor, i, info);
                editor.commit();
                return true;
            }
        }
        
        return false;
    }

    public void saveServers(Context context, ArrayList data) {
        SharedPreferences pref = context.getSharedPreferences("vega.servers", Context.MODE_PRIVATE);
        boolean created = pref.getBoolean("created", false);
        Editor editor = pref.edit();
        // The whole file is wiped, so entries past the new count disappear; only a true 'created'
        // flag is carried over.
        editor.clear();
        if (created) {
            editor.putBoolean("created", true);
        }
        editor.putInt("count", data.size());
        for (int i = 0; i < data.size(); i++) {
            saveServer(editor, i, (ServerInfo) data.get(i));
        }
        
        editor.commit();
    }
    
    private static void putIfAbsent(Map map, String key, Object def) {
        if (!map.containsKey(key)) {
            map.put(key, def);
        }
    }
    
    /**
     * Edits the raw map copied from 'vega.prefs'. It drops retired keys, passes the map to
     * VegaFeature.applyConfig, then fills every missing default and converts values kept by older
     * versions.
     */
    private static void migratePreferences(Map map, int oldVersion) {
        // soft_video_accel and soft_audio_accel are removed here too, so the defaults set below
        // apply unless applyConfig puts them back.
        map.remove("soft_acceleration_testing");
        map.remove("soft_acceleration_disabled");
        map.remove("soft_video_accel");
        map.remove("soft_audio_accel");

        // apply vega value
        VegaFeature.applyConfig(map);
        
        putIfAbsent(map, "locale", "*");
        putIfAbsent(map, "free_rotation", Boolean.valueOf(false));

        putIfAbsent(map, "seek_pause", Boolean.valueOf(false));
        putIfAbsent(map, "full_file_name", Boolean.valueOf(false));
        
        boolean auto_next = true;
        // Up to version 32 a boolean auto_next_episode was stored; it becomes "episode" or "none".
        // Otherwise, as on a fresh install with none stored, the default is "episode".
        if (oldVersion <= 32) {
            Object o1 = map.remove("auto_next_episode");
            // For example, version 20 with auto_next_episode stored as false yields 'none', while
            // a stored non-Boolean counts as true. An existing auto_next_video is kept either way.
            auto_next = !(o1 instanceof Boolean) || ((Boolean) o1).booleanValue();
        }
        putIfAbsent(map, "auto_next_video", auto_next ? "episode" : "none");
        
        putIfAbsent(map, "lang_audio", "*");
        putIfAbsent(map, "lang_subtitle", "*");
        
        putIfAbsent(map, "bandwidth_mobile", "512");
        putIfAbsent(map, "bandwidth_remote_wifi", "512");
        // Capped at 1536: a bufferSize of 2048 stores '1536', and one of 1024 stores '1024'.
        putIfAbsent(map, "bandwidth_local_wifi", String.valueOf(Math.min(1536, MediaPlayerBase.bufferSize)));

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From Jelly Bean on, soft_codec is forced to false even if already set; older systems
            // keep a stored value.
            map.put("soft_codec", Boolean.valueOf(false));
        } else {
            putIfAbsent(map, "soft_codec", Boolean.valueOf(false));
        }
        
        boolean accel_default = false;

        if (oldVersion <= 30) {
            Object oval = map.remove("soft_acceleration");
            // For versions up to 30, a stored true in the single soft_acceleration flag becomes
            // the default of both flags below; otherwise they default to false.
            accel_default = oval instanceof Boolean && ((Boolean) oval).booleanValue();
        }
        
        if (oldVersion < 40) {
            // The only caller passes versions below 40, so square_pixel is always removed here and
            // then set to true below.
            map.remove("square_pixel");
        }
        
        putIfAbsent(map, "soft_video_accel", Boolean.valueOf(accel_default));
        putIfAbsent(map, "soft_audio_accel", Boolean.valueOf(accel_default));
        
        putIfAbsent(map, "video_crf", Boolean.valueOf(false));
        putIfAbsent(map, "audio_vbr", Boolean.valueOf(false));
        putIfAbsent(map, "uniform_subtitle", Boolean.valueOf(true));
        putIfAbsent(map, "square_pixel", Boolean.valueOf(true));
        
        putIfAbsent(map, "fast_decoding", Boolean.valueOf(false));
        // Set only when absent, to the current time plus 3 × 86,400,000 = 259,200,000 ms (three
        // days). The product fits in int before it is added to the long.
        putIfAbsent(map, "loktar", Long.valueOf(System.currentTimeMillis() + 86400000 * 3));
    }
    
    public static SharedPreferences getMainPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences("vega.prefs", Context.MODE_PRIVATE);
        int version = pref.getInt("version", 0);
        // Migration runs only while the stored version is below 40; writing 40 at the end makes it
        // run once per file.
        if (version < 40) {
            Map map = new HashMap(pref.getAll());
            migratePreferences(map, version);
            
            Editor editor = pref.edit();
            // The file is cleared and rebuilt from the migrated map, so removed keys disappear.
            // Doubles are stored as float, and values of a type with no branch below, such as
            // string sets, are not written back.
            editor.clear();

            for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String)
                    editor.putString(key, (String) value);
                else if (value instanceof Integer)
                    editor.putInt(key, ((Integer) value).intValue());
                else if (value instanceof Long)
                    editor.putLong(key, ((Long) value).longValue());
                else if (value instanceof Boolean)
                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                else if (value instanceof Float || value instanceof Double)
                    editor.putFloat(key, ((Number) value).floatValue());
            }

            editor.putInt("version", 40);
            editor.commit();
        }
        
        return pref;
    }
    
    public SharedPreferences getServerPreferences(Context context) {
        // Per-server data needs an active server; callers treat null as "no data".
        // Read once under the lock, as closeActiveServer may clear the field meanwhile.
        VegaClient server = getActiveServer();
        if (server == null) return null;
        return getPreferencesFor(context, server.getServerHost(), server.getServerKey());
    }
    
    public SharedPreferences getPreferencesFor(Context context, String host, String key) {
        SharedPreferences pref = null;
        
        try {
            // The file name joins host and key with dots, e.g. 'vega.local.abc' for host 'local'
            // and key 'abc'. Any exception yields null, which the callers here treat like having
            // no server.
            pref = context.getSharedPreferences("vega." + host + "." + key, Context.MODE_PRIVATE);
        } catch (Exception e) {
        }
        
        return pref;
    }
    
    public String getLastDir(Context context) {
        SharedPreferences pref = getServerPreferences(context);
        if (pref == null) return "/";
        
        String dir = pref.getString("last_dir", "");
        return dir.length() != 0 ? dir : "/";
    }
    
    public void setLastDir(Context context, String value) {
        SharedPreferences pref = getServerPreferences(context);
        if (pref == null) return;
        
        Editor editor = pref.edit();
        editor.putString("last_dir", value);
        editor.commit();
    }
    
    public String getLastPlay(Context context) {
        SharedPreferences pref = getServerPreferences(context);
        if (pref == null) return "";
        
        return pref.getString("last_play", "");
    }
    
    public void setLastPlay(Context context, String path) {
        SharedPreferences pref = getServerPreferences(context);
        if (pref == null) return;

        Editor editor = pref.edit();
        // A null or empty path removes the entry instead of storing it, so getLastPlay then
        // returns ''.
        if (path == null || path.length() == 0) {
            editor.remove("last_play");
        } else {
            editor.putString("last_play", path);
        }
        
        editor.commit();
    }
    
    /**
     * Splits on '|' and keeps the first occurrence of each token, in order: 'a|b|a' gives [a, b],
     * and '' gives one empty token.
     */
    private ArrayList splitUnique(String input) {
        ArrayList files = new ArrayList();
        String[] tokens = input.split("\\|");
        int i = 0;
        
        for (; i < tokens.length; i++) {
            if (!files.contains(tokens[i])) files.add(tokens[i]);
        }
        
        return files;
    }
    
    public PlaybackRecord getPlaybackRecord(Context context, String path) {
        SharedPreferences pref = getServerPreferences(context);
        if (pref == null) {
            PlaybackRecord rec = new PlaybackRecord();
            rec.path = path;
            rec.folder = "";
            rec.title = "";
            rec.watchStatus = -1;
            return rec;
        }
        
        // The stored value reads time|duration|folder|title, followed by optional watch, subtitle
        // and completed fields, in the order recordHistory writes them.
        String value = pref.getString("path." + path, "");
        String[] attrs = value.split("\\|");
        // Fewer than four fields, including a missing entry, gives the same default record as
        // having no server: empty folder and title, and watchStatus -1.
        if (attrs.length < 4) {
            PlaybackRecord rec = new PlaybackRecord();
            rec.path = path;
            rec.folder = "";
            rec.title = "";
            rec.watchStatus = -1;
            return rec;
        }
        
        PlaybackRecord rec = new PlaybackRecord();
        
        // For example, '1000|12.5|/a|T|y|2|n' gives time 1000, duration 12.5, folder '/a', title
        // 'T', watchStatus 1, subtitle track 2 and completed false.
        rec.lastAccessTime = Long.parseLong(attrs[0]);
        rec.path = path;
        rec.duration = Double.parseDouble(attrs[1]);
        rec.folder = attrs[2];
        rec.title = attrs[3];
        
        if (attrs.length >= 5) {
            // 'y' gives 1 and 'n' gives 0; anything else, such as the '*' written for -1, gives
            // -1.
            rec.watchStatus = attrs[4].equals("y") ? 1 : (attrs[4].equals("n") ? 0 : -1);
        } else {
            rec.watchStatus = -1;
        }
        
        if (attrs.length >= 6) {
            rec.subtitleTrack = Integer.parseInt(attrs[5]);
        } else {
            rec.subtitleTrack = 0;
        }

        if (attrs.length >= 7) {
            rec.completed = "y".equals(attrs[6]);
        } else {
            rec.completed = false;
        }

        return rec;
    }
    
    // record recently played
    public void recordHistory(Context context, PlaybackRecord rec) {
        SharedPreferences pref = getServerPreferences(context);
        if (pref == null) return;
        
        // keeps at most 36 records
        rec.lastAccessTime = new Date().getTime();
        String removed_item = null;
        // The history is the '|'-joined path list; each path also has its own 'path.' entry
        // holding the record fields.
        String value = pref.getString("history", "");
        ArrayList files = splitUnique(value);
        if (files.contains(rec.path)) {
        	// A path already listed keeps its place; the list is only rewritten without
        	// duplicates, and the path's record below gets the new time.
        	value = join("|", files.toArray());
        } else if (files.size() >= 36) {
        	// replace the first entry without a valid record, else the one with the earliest timestamp
        	int ridx = -1;
        	long last = 0;
        	int i = 0;
        	// For example, with times 50, 20 and 30 and no broken record, ridx ends at 1 and that
        	// slot is replaced. If the third record had under four fields, the loop would stop
        	// with i at 2 and that slot would be replaced instead.
        	for (; i < files.size(); i++) {
        		String item_value = pref.getString("path." + files.get(i), "");
                String[] attrs = item_value.split("\\|");
                if (attrs.length < 4) break;
                
                long accessTime = Long.parseLong(attrs[0]);
                if (ridx < 0 || accessTime < last) {
                	last = accessTime;
                	ridx = i;
                }
        	}
        	if (i >= files.size()) i = ridx;
        	removed_item = (String) files.get(i);
        	// The new path takes the dropped path's slot instead of going to the end, and the
        	// dropped path's record is deleted below.
        	files.set(i, rec.path);
        	value = join("|", files.toArray());
        } else {
            // An empty history splits to one empty token, and join adds no delimiter while its
            // text is empty, so '' plus 'p' stores just 'p'.
            value = join("|", files.toArray(), rec.path);
        }

        Editor editor = pref.edit();
        editor.putString("history", value);
        // Uses the field order getPlaybackRecord reads. watchStatus is written as '*' when
        // negative, 'y' when positive and 'n' for 0; completed is written as 'y' or 'n'.
        value = join("|", rec.lastAccessTime, rec.duration, rec.folder, rec.title, rec.watchStatus < 0 ? "*" : rec.watchStatus > 0 ? "y" : "n", rec.subtitleTrack, rec.completed ? "y" : "n");
        editor.putString("path." + rec.path, value);
        
        // remove removed item
        if (removed_item != null) {
        	editor.remove("path." + removed_item);
        }
        
        editor.commit();
    }

    /**
     * Appends each value's string form, separated by delim. An array argument is joined
     * recursively and appended with no delimiter before it, so with the array first, as in the
     * calls here, ['a','b'] followed by 'c' gives 'a|b|c'.
     */
    private static String join(String delim, Object... vals) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < vals.length; i++) {
            Class cls = vals[i].getClass();
            if (cls.isArray()) {
                builder.append(join(delim, (Object[]) vals[i]));
            } else {
                if (builder.length() > 0) builder.append(delim);
                builder.append(vals[i]);
            }
        }
        
        return builder.toString();
    }
    
    public String getNetworkType(Context context) {
        VegaClient server = getActiveServer();
        // Without an active server, the network type is reported as 'mobile'.
        if (server == null) return "mobile";
        return ServerLocator.getNetworkType(context, server.getBaseUrl());
    }
    
    public static String getBandwidth(Context context, String type) {
        SharedPreferences pref = getMainPreferences(context);
        // 'local' and 'remote' pick the Wi-Fi values, and any other type picks the mobile one;
        // each falls back to '256' when unset.
        return type.equals("local") ? pref.getString("bandwidth_local_wifi", "256") 
            : type.equals("remote") ? pref.getString("bandwidth_remote_wifi", "256")
            : pref.getString("bandwidth_mobile", "256"); 
    }
    
    public static int getBandwidthBps(Context context, String type) {
        try {
            // Multiplies the stored value by 1000, so '512' gives 512000; a value that does not
            // parse as an int gives 256000.
            return Integer.parseInt(SettingsManager.getBandwidth(context, type)) * 1000;
        } catch (Exception e) {
            return 256000;
        }
    }
    
    public static boolean getBooleanSetting(Context context, String key) {
        return getMainPreferences(context).getBoolean(key, false);
    }
    
    public static void setBooleanSetting(Context context, String key, boolean value) {
        Editor editor = getMainPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    public static String getSortingType(Context context, String folder) {
        return getMainPreferences(context).getString("sorting_type." + folder, "name");
    }
    
    public static void setSortingType(Context context, String folder, String type) {
        Editor editor = getMainPreferences(context).edit();
        editor.putString("sorting_type." + folder, type);
        editor.commit();
    }
}
