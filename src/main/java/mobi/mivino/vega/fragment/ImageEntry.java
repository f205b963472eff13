/*
 * One grid item, folder or file, with raw thumbnail bytes and a soft-cached decoded bitmap.
 */
package mobi.mivino.vega.fragment;

import java.lang.ref.SoftReference;

class ImageEntry
{
  public boolean isFolder;
  public String path;
  public String name;
  public byte[] thumbnail;
  public SoftReference bitmapRef;
  public String url;
  public long size;
}
