/*
 * Binds the fragment's VideoItem list into rows of the fragment's chosen item layout. Thumbnails
 * are decoded lazily from the item's bytes and cached through a SoftReference, and the description
 * area appears only once the loader has filled in the time text.
 */
package mobi.mivino.vega.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.SoftReference;

import mobi.mivino.vega.AttrResIds;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.util.VegaMediaUtils;

class VideoListAdapter extends BaseAdapter {
	
	final VideoListFragment fragment;
	
	VideoListAdapter(VideoListFragment fragment) { this.fragment = fragment; }
	
	@Override
	public int getCount() {
		return fragment.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are positions; the VideoItem is read from fragment.items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoItem item = (VideoItem) fragment.items.get(position);
		if (convertView == null) {
			convertView = fragment.getActivity().getLayoutInflater().inflate(fragment.itemLayoutId, parent,
					false);
		}
		VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new VideoViewHolder();
			holder.thumbnailView = (ImageView) convertView.findViewById(ViewResIds.image);
			holder.titleView = (TextView) convertView.findViewById(ViewResIds.text_title);
			holder.descriptionArea = convertView.findViewById(ViewResIds.area_description);
			holder.timeView = (TextView) convertView.findViewById(ViewResIds.text_time);
			holder.dimensionsView = (TextView) convertView.findViewById(ViewResIds.text_dims);
			holder.progressView = (TextView) convertView.findViewById(ViewResIds.text_progress);
			convertView.setTag(holder);
		}
		holder.titleView.setText(item.title);
		// The cached bitmap may be cleared by the garbage collector under memory pressure; it is
		// then decoded again from item.thumbnail, together with the themed stub attribute.
		Bitmap bitmap = item.thumbnailRef == null ? null : (Bitmap) item.thumbnailRef.get();
		if (bitmap == null) {
			bitmap = VegaMediaUtils.decodeRoundedForView(item.thumbnail, holder.thumbnailView,
					fragment.getAttrResourceId(AttrResIds.q_bg_video_stub));
			item.thumbnailRef = new SoftReference(bitmap);
		}
		VegaMediaUtils.setImage(holder.thumbnailView, bitmap);
		// An empty timeText means details are not loaded yet, so the whole description area is
		// hidden rather than showing blank fields.
		if (item.timeText.length() == 0) {
			holder.descriptionArea.setVisibility(View.GONE);
		}
		else {
			holder.descriptionArea.setVisibility(View.VISIBLE);
			holder.timeView.setText(item.timeText);
			holder.dimensionsView.setText(item.dimensionsText);
			// Progress is a percentage, e.g. 37.6 shows as 38%.
			holder.progressView.setText(Math.round(item.progress) + "%");
		}
		return convertView;
	}
	
}
