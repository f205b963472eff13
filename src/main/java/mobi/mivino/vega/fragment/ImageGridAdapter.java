/*
 * Shows the owner fragment's visibleItems in its grid, using one row layout for folders and
 * another for files. Each view is resized to the fragment's current itemHeight and keeps its child
 * views in a tag holder. Its thumbnail comes from a soft reference on the entry. When that
 * reference is empty or cleared, the stored bytes are decoded again.
 */
package mobi.mivino.vega.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.util.VegaMediaUtils;

class ImageGridAdapter extends BaseAdapter {
  final ImageGridFragment owner;

  ImageGridAdapter(ImageGridFragment owner) {
    this.owner = owner;
  }

  @Override
  public int getCount() {
    return owner.visibleItems.size();
  }

  @Override
  public Object getItem(int position) {
    // Items are identified by position only; the entry itself is always read from visibleItems
    // where needed.
    return Integer.valueOf(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // Folder views are type 1 and file views type 0, so a recycled view always has the matching
    // layout; getViewTypeCount must stay at 2 to match.
    return ((ImageEntry)owner.visibleItems.get(position)).isFolder ? 1 : 0;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ImageEntry entry = (ImageEntry)this.owner.visibleItems.get(position);

    View view = convertView;
    if (view == null) {
      if (entry.isFolder)
        view = this.owner.getActivity().getLayoutInflater().inflate(LayoutRes.item_image_folder, parent, false);
      else {
        view = this.owner.getActivity().getLayoutInflater().inflate(LayoutRes.item_image, parent, false);
      }
    }
    ViewGroup.LayoutParams lp = view.getLayoutParams();
    // Height is reapplied to recycled views too, since updateGridColumns can change itemHeight
    // after a resize.
    if (lp.height != this.owner.itemHeight) {
      lp.height = this.owner.itemHeight;
      view.setLayoutParams(lp);
    }

    ImageItemViewHolder holder = (ImageItemViewHolder)view.getTag();
    if (holder == null) {
      holder = new ImageItemViewHolder();
      holder.thumbnail = ((ImageView)view.findViewById(ViewResIds.image));
      // Only folder layouts have title and size views; file holders leave them null, and they are
      // used below only for folders.
      if (entry.isFolder) {
        holder.title = ((TextView)view.findViewById(ViewResIds.text_title));
        holder.subtitle = ((TextView)view.findViewById(ViewResIds.text_size));
      }
      view.setTag(holder);
    }

    if (entry.isFolder) {
      holder.title.setText(entry.name);
      // A negative size shows as empty text, e.g. -1 gives "" while 12 gives "12".
      holder.subtitle.setText(entry.size >= 0L ? String.valueOf(entry.size) : "");
    }

    Bitmap bitmap = entry.bitmapRef == null ? null : (Bitmap)entry.bitmapRef.get();
    if (bitmap == null) {
      bitmap = VegaMediaUtils.decodeBitmap(entry.thumbnail);
      // A failed decode leaves the reference null, so decoding is tried again on the next bind,
      // and the fallback call receives a null bitmap together with the stub drawable.
      entry.bitmapRef = (bitmap == null ? null : new SoftReference(bitmap));
    }
    VegaMediaUtils.setImageWithFallback(holder.thumbnail, bitmap, DrawableRes.bg_image_stub);
    return view;
  }
}
