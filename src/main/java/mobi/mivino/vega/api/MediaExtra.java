/*
 * Optional extra details on a listing entry: tags, cover bytes, duration, dimensions, URL and
 * progress.
 */
package mobi.mivino.vega.api;

public class MediaExtra {
    public String title;
    public String artist;
    public String album;
    public byte[] image;
    public double duration;
    public int width, height;
    public String url;
    public double progress;
}
