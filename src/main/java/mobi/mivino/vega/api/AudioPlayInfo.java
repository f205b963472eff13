/*
 * Audio track result: media details plus stream URL, track index and track count.
 */
package mobi.mivino.vega.api;

public class AudioPlayInfo extends MediaInfo {
    public String url;
    public int audioIndex, audioCount;
}
