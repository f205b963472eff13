/*
 * Supplies the rows of TopListFragment's list from the fragment's items. It picks one of three row
 * layouts by the item's kind and, when samplesPerItem is above zero, shows up to that many sample
 * thumbnails per row. Decoded thumbnails are kept in each TopItem's SoftReference array, so
 * scrolling reuses them until memory pressure clears them and they are decoded again.
 */
package mobi.mivino.vega.fragment;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;

import mobi.mivino.vega.AttrResIds;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.util.VegaMediaUtils;

class TopItemAdapter extends BaseAdapter {
  final TopListFragment owner;

  TopItemAdapter(TopListFragment owner) {
    this.owner = owner;
  }

  public int getCount() {
    return owner.items.size();
  }

  public Object getItem(int position) {
    // Returns the position itself rather than the TopItem; onItemClick looks the item up in
    // owner.items instead.
    return position;
  }

  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    TopItem item = (TopItem) owner.items.get(position);
    // Kinds starting with "audio-" map to 1 and "image-" to 2; a null or any other kind maps to 0,
    // which getView inflates as a video row.
    if (item.kind != null) {
      if (item.kind.startsWith("audio-")) {
        return 1;
      } else if (item.kind.startsWith("image-")) {
        return 2;
      }
    }
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    // Must cover every value getItemViewType returns, 0 through 2, so that ListView recycles rows
    // only into a matching layout.
    return 3;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View v;
    TopItem item = (TopItem) owner.items.get(position);
    int viewType = getItemViewType(position);

    // A recycled convertView already has the layout for this view type, because ListView recycles
    // rows per type.
    if (convertView == null) {
      LayoutInflater inflater = owner.getActivity().getLayoutInflater();
      if (viewType == 1) {
        v =
            inflater.inflate(
                owner.samplesPerItem == 0 ? LayoutRes.item_top_music_simple
                    : LayoutRes.item_top_music, parent, false);
      } else if (viewType == 2) {
        v =
            inflater.inflate(
                owner.samplesPerItem == 0 ? LayoutRes.item_top_image_simple
                    : LayoutRes.item_top_image, parent, false);
      } else {
        v =
            inflater.inflate(
                owner.samplesPerItem == 0 ? LayoutRes.item_top_video_simple
                    : LayoutRes.item_top_video, parent, false);
      }
    } else {
      v = convertView;
    }

    ItemViewHolder holder = (ItemViewHolder) v.getTag();
    if (holder == null) {
      holder = new ItemViewHolder();
      holder.title = (TextView) v.findViewById(ViewResIds.text_title);
      holder.description = (TextView) v.findViewById(ViewResIds.text_description);
      // samplesPerItem must not exceed the six entries of sampleIds, or this lookup throws an
      // index error.
      if (owner.samplesPerItem > 0) {
        holder.images = new ImageView[owner.samplesPerItem];
        for (int i = 0; i < owner.samplesPerItem; ++i) {
          holder.images[i] = (ImageView) v.findViewById(TopListFragment.sampleIds[i]);
        }
      }

      v.setTag(holder);
    }

    if (owner.samplesPerItem > 0) {
      for (int i = 0; i < holder.images.length; ++i) {
        ImageView imageView = holder.images[i];
        Bitmap bitmap = null;

        // Slots past the item's sample count keep a null bitmap and are hidden. For example, with
        // four slots and two samples, slots 0 and 1 show images and slots 2 and 3 are GONE.
        if (item.imageData != null && i < item.imageData.length) {
          if (item.cachedBitmaps[i] != null) {
            bitmap = (Bitmap) item.cachedBitmaps[i].get();
          }
          // A null here means either nothing was cached yet or the soft reference was cleared. A
          // failed decode stores a reference to null, so decoding is tried again on the next bind.
          if (bitmap == null) {
            if (owner.getAttrBoolean(AttrResIds.q_bool_top_preview_rounded)) {
              bitmap = VegaMediaUtils.decodeRoundedForView(item.imageData[i], imageView, 0);
            } else {
              bitmap = VegaMediaUtils.decodeToView(item.imageData[i], imageView, 0);
            }
            item.cachedBitmaps[i] = new SoftReference(bitmap);
          }
        }

        imageView.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        VegaMediaUtils.setImage(imageView, bitmap);
      }
    }

    holder.title.setText(item.title);
    holder.description.setText(item.description);

    return v;
  }
}
