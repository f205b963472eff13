/*
 * Static helpers that turn durations, byte counts, paths and server entries into display text, and
 * wildcards into case-insensitive regex patterns. The path helpers treat null, empty and '/' alike
 * as having no name. getFileName and getBracketName both start from getBaseName.
 */
package mobi.mivino.vega.util;

import android.content.Context;

import java.util.Locale;
import java.util.regex.Pattern;

import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.api.ServerInfo;

public final class TextFormat
{
    public static String formatDimensions(int width, int height)
    {
        return width + "x" + height;
    }

    /**
     * A single space for zero, negative or NaN durations.
     */
    public static String formatTimeOrBlank(double seconds)
    {
        return seconds <= 0 || Double.isNaN(seconds) ? " " : formatTime(seconds);
    }

    /**
     * Rounds to whole seconds and shows hours only when nonzero: 3725.4 gives '1:02:05', and 75
     * gives '01:15'. Negative input yields a single space.
     */
    public static String formatTime(double seconds)
    {
        String result;

        if (seconds < 0)
        {
            result = " ";
        }
        else
        {
            int sec = (int) Math.round(seconds);
            int min = (sec / 60) % 60;
            int hour = sec / 3600;
            sec %= 60;
            if (hour > 0)
            {
                result = String.format(Locale.US, "%d:%02d:%02d", hour, min, sec);
            }
            else
            {
                result = String.format(Locale.US, "%02d:%02d", min, sec);
            }
        }

        return result;
    }

    /**
     * Uses decimal units and rounds at each step: 999 gives '999B', 1499 gives '1KB', 2345678
     * gives '2,346KB', 123456789 gives '123MB', and 2345678901 gives '2,346MB'.
     */
    public static String formatBytes(long bytes)
    {
        String size;
        if (bytes < 1000L)
        {
            size = bytes + "B";
        }
        else if (bytes < 1000000L)
        {
            size = (500L + bytes) / 1000L + "KB";
        }
        else if (bytes < 10000000L)
        {
            // Adding 500 first rounds to whole thousands; 2345678 becomes 2346178, which splits
            // into 2 and 346.
            bytes += 500L;
            size = String.format(Locale.US, "%d,%03dKB", bytes / 1000000L, bytes / 1000L % 1000L);
        }
        else if (bytes < 1410065408L)
        {
            size = (500000L + bytes) / 1000000L + "MB";
        }
        else
        {
            bytes += 500000L;
            size = String.format(Locale.US, "%d,%03dMB", bytes / 1000000000L, bytes / 1000000L % 1000L);
        }

        return size;
    }

    public static String getFileName(String path, boolean withext)
    {
        return getFileName(path, withext, false);
    }

    /**
     * Returns the base name, optionally without its last extension, with every '_' turned into a
     * space; null, empty or '/' give ''. Example: '/music/My_Song.mp3' without extension gives 'My
     * Song'.
     */
    public static String getFileName(String path, boolean withext, boolean workOnSubtitle)
    {
        String name;
        if (path == null || path.length() == 0 || path.equals("/"))
        {
            name = "";
        }
        else
        {
            name = getBaseName(path);
            // For names starting with '[', the first and last characters are dropped, then
            // everything before the space of a later '] ' is cut off.
            if (workOnSubtitle && name.startsWith("["))
            {
                name = name.substring(1, name.length() - 1);
                int pos = name.indexOf("] ");
                if (pos > 0)
                {
                    name = name.substring(pos + 1);
                }
            }
            if (!withext)
            {
                int dotPos = name.lastIndexOf('.');
                // A dot at position 0 is kept, so '.hidden' stays whole.
                if (dotPos > 0)
                {
                    name = name.substring(0, dotPos);
                }
            }

            final StringBuilder builder = new StringBuilder(name);
            final int nameLen = name.length();
            for (int i = 0; i < nameLen; ++i)
            {
                if (builder.charAt(i) == '_')
                {
                    builder.setCharAt(i, ' ');
                }
            }

            name = builder.toString();
        }

        return name;
    }

    /**
     * Returns the text inside a base name shaped as tab, '[', name, ']', tab, or null for any
     * other path.
     */
    public static String getBracketName(String path)
    {
        String name = null;
        if (path != null && path.length() != 0 && !path.equals("/"))
        {
            path = getBaseName(path);
            if (path.startsWith("\t[") && path.endsWith("]\t"))
            {
                name = path.substring(2, path.length() - 2);
            }
        }

        return name;
    }

    /**
     * Text after the last dot anywhere in the path, upper-cased with the US locale, or '' with no
     * dot. Example: 'a/song.mp3' gives 'MP3'.
     */
    public static String getExtension(String path)
    {
        String extension;
        if (path == null || path.length() == 0 || path.equals("/"))
        {
            extension = "";
        }
        else
        {
            int pos = path.lastIndexOf('.');
            if (pos < 0)
            {
                extension = "";
            }
            else
            {
                extension = path.substring(pos + 1).toUpperCase(Locale.US);
            }
        }

        return extension;
    }

    /**
     * A nonempty name always wins. A null server, and any host other than 'static' or 'remote',
     * fall back to the local server string.
     */
    public static String getServerName(Context context, ServerInfo server)
    {
        String serverName;
        if (server == null)
        {
            serverName = context.getString(StringIds.hint_local_server);
        }
        else if (server.name != null && server.name.length() != 0)
        {
            serverName = server.name;
        }
        else if (server.host.equals("static"))
        {
            serverName = context.getString(StringIds.hint_static_server);
        }
        else if (server.host.equals("remote"))
        {
            serverName = context.getString(StringIds.hint_remote_server);
        }
        else
        {
            serverName = context.getString(StringIds.hint_local_server);
        }

        return serverName;
    }

    /**
     * server must not be null. A static key is read as 'host:port' and needs a ':'. A 12-character
     * remote key or local pin is grouped by four, so '123456789012' becomes '1234 5678 9012'. A
     * local server without a 12-character pin gets the plain local text.
     */
    public static String getServerDescription(Context context, ServerInfo server)
    {
        String desc;
        if (server.host.equals("static"))
        {
            String[] hp = server.key.split(":");
            desc = context.getString(StringIds.desc_static_server, hp[0], hp[1]);
        }
        else if (server.host.equals("remote"))
        {
            String name = server.key;
            if (name.length() == 12)
            {
                name = name.substring(0, 4) + " " + name.substring(4, 8) + " " + name.substring(8);
            }
            desc = context.getString(StringIds.desc_remote_server, name);
        }
        else
        {
            String pin = server.pin;
            if (pin == null || pin.length() != 12)
            {
                desc = context.getString(StringIds.desc_local_server);
            }
            else
            {
                pin = pin.substring(0, 4) + " " + pin.substring(4, 8) + " " + pin.substring(8);
                desc = context.getString(StringIds.desc_auto_server, pin);
            }
        }
        return desc;
    }

    /**
     * Quotes the literal text with \Q...\E and breaks the quote around each wildcard, so '*'
     * becomes '.*' and '?' becomes '.'. Example: '*.mp3' becomes '\Q\E.*\Q.mp3\E'.
     */
    public static Pattern toWildcardPattern(String wildcard)
    {
        String pattern = wildcard.replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        return Pattern.compile("\\Q" + pattern + "\\E", Pattern.CASE_INSENSITIVE);
    }

    /**
     * Text after the last '/'. Null, '' and '/' come back unchanged, and a trailing slash gives
     * ''.
     */
    public static String getBaseName(String path)
    {
        String result = null;
        if (path == null || path.length() == 0 || path.equals("/"))
        {
            result = path;
        }
        else
        {
            int pos = path.lastIndexOf('/');
            if (pos >= 0)
            {
                result = path.substring(pos + 1);
            }
            else
            {
                result = path;
            }
        }

        return result;
    }

    /**
     * Everything before the last '/'. The result is '/' when that slash is the first character or
     * is absent, and for null, empty or '/'. Example: '/a/b' gives '/a', while '/a' and 'a' give
     * '/'.
     */
    public static String getParentPath(String path)
    {
        String result = null;
        if (path == null || path.length() == 0 || path.equals("/"))
        {
            result = "/";
        }
        else
        {
            int pos = path.lastIndexOf('/');
            if (pos <= 0)
            {
                result = "/";
            }
            else
            {
                result = path.substring(0, pos);
            }
        }

        return result;
    }
}
