/*
 * Reply to a video play request: stream URL, dimensions, timing and episodes.
 */
package mobi.mivino.vega.api;

public class PlayInfo {
    public String url;

    public int width;
    public int height;
    public double time, duration, aspect, precache;
    public String[] episodes;
}
