/*
 * Plain holder for one image's path, title, size, dimensions, thumbnail bytes, metadata and URL.
 */
package mobi.mivino.vega.api;

import java.util.Map;

public class ImageInfo {
    public String path;
    public String title;
    public long size;
    public int width, height;
    public byte[] thumbnail;
    public Map metadata;
    public String url;
}
