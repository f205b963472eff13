/*
 * Details of one media file as filled from a server reply; the audio-track result extends it with
 * stream fields.
 */
package mobi.mivino.vega.api;

import java.util.Map;

public class MediaInfo {
    public String path;
    public String title;
    public String artist;
    public String album;
    public byte[] image;
    public String imageUrl;
    public long size;
    public double duration;
    public int bps;
    public Map metadata;
    public VideoInfo video;
    public String type;
}
