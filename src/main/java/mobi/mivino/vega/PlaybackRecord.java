/*
 * A plain per-path history entry that SettingsManager parses from and writes to one '|'-separated
 * string.
 */
package mobi.mivino.vega;

public class PlaybackRecord {
    public String path;
    public double duration;
    public String folder;
    public String title;
    public int watchStatus;
    public int subtitleTrack;
    public boolean completed;
    public long lastAccessTime;
}
