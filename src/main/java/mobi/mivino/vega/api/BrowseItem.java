/*
 * One listing entry; isFolder is true for any type ending in "folder" and false for a null type.
 */
package mobi.mivino.vega.api;

public class BrowseItem {
    public String name;
    public String path;
    public String type;
    public long size, lastModified;
    public MediaExtra extra;
    public byte[][] samples;
    
    public boolean isFolder() { return type != null && type.endsWith("folder"); }
}
