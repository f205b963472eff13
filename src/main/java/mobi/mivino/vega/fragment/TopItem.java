/*
 * Holds one top-level entry's display text, path, kind, sample image bytes and lazily decoded
 * bitmaps.
 */
package mobi.mivino.vega.fragment;

import java.lang.ref.SoftReference;

class TopItem {
  public String title;
  public String description;
  public String path;
  public String kind;
  public byte[][] imageData;
  public SoftReference[] cachedBitmaps;
  public boolean withExtension;
}
