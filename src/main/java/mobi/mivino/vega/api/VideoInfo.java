/*
 * Video stream details parsed from a server reply; the language lists hold one entry per
 * pipe-separated name.
 */
package mobi.mivino.vega.api;

public class VideoInfo {
    public int width, height;
    public double fps;
    public double aspect;
    public boolean fastPlayable;
    public boolean audioBoostAc3;
    public String[] audioLangs;
    public String[] subtitleLangs;
    public double progress;
}
