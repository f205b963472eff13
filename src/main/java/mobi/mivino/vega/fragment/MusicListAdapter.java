/*
 * Shows the owner's displayedList and reads it on every call, so list swaps by the fragment or its
 * load task appear after notifyDataSetChanged. Folders and files use separate layouts and view
 * types, and each row keeps a ViewHolder in its tag. File rows decode their artwork once and keep
 * the bitmap behind a SoftReference until it is collected or replaced.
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
import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.util.VegaMediaUtils;

class MusicListAdapter extends BaseAdapter {

	final MusicListFragment owner;

	MusicListAdapter(MusicListFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public int getCount() {
		return owner.displayedList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the MusicItem; callers read displayedList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		MusicItem item = (MusicItem) owner.displayedList.get(position);
		return item.isFolder ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicItem item = null;
		ViewHolder holder;

		item = (MusicItem) owner.displayedList.get(position);

		if (convertView == null) {
			if (item.isFolder) {
				convertView = owner.getActivity().getLayoutInflater().inflate(
						LayoutRes.item_music_folder, parent, false);
			} else {
				convertView = owner.getActivity().getLayoutInflater().inflate(
						LayoutRes.item_music_file, parent, false);
			}
		}

		holder = (ViewHolder) convertView.getTag();
		if (holder == null) { // first inflate
			convertView.setTag(holder = new ViewHolder());
			holder.cover = (ImageView) convertView
					.findViewById(ViewResIds.image);
			holder.titleView = (TextView) convertView
					.findViewById(ViewResIds.text_title);
			holder.descriptionView = (TextView) convertView
					.findViewById(ViewResIds.text_description);
			// Only the views of the row's own layout are looked up; the other holder fields stay
			// null.
			if (item.isFolder) {
				holder.markView = (TextView) convertView
						.findViewById(ViewResIds.text_mark);
			} else {
				holder.iconView = (ImageView) convertView
						.findViewById(ViewResIds.icon_audio);
				holder.descriptionArea = convertView
						.findViewById(ViewResIds.area_description);
				holder.durationView = (TextView) convertView
						.findViewById(ViewResIds.text_duration);
			}
		}

		holder.titleView.setText(item.title);
		if (item.isFolder) {
			holder.descriptionView.setText(item.info);
			if (item.mark != null) {
				holder.markView.setVisibility(View.VISIBLE);
				holder.markView.setText(item.mark);
			} else {
				holder.markView.setVisibility(View.GONE);
			}
		} else {
			// The bitmap is reused while the SoftReference holds it. LoadMusicTask clears
			// artworkRef when new artwork arrives, which forces a fresh decode with the themed
			// stub.
			Bitmap thumb = item.artworkRef == null
					? null
					: (Bitmap) item.artworkRef.get();
			if (thumb == null) {
				thumb = VegaMediaUtils.decodeRoundedForView(item.artwork,
						holder.cover, owner.getAttrResourceId(AttrResIds.q_bg_music_stub));
				item.artworkRef = new SoftReference(thumb);
			}
			VegaMediaUtils.setImage(holder.cover, thumb);

			// The row of the player's current track gets the playing colour and icon.
			if (owner.playing && owner.playingPath.equals(item.path)) {
				holder.titleView.setTextColor(owner.getAttrData(AttrResIds.q_color_playing));
				holder.iconView
						.setBackgroundResource(DrawableRes.ic_music_tiny_playing);
			} else {
				holder.titleView.setTextColor(owner.getAttrData(AttrResIds.q_color_item));
				holder.iconView.setBackgroundResource(DrawableRes.ic_music_tiny);
			}

			// For files, description holds the duration text and info the artist; rows without a
			// duration hide the whole area.
			if (!item.hasDescription()) {
				holder.descriptionArea.setVisibility(View.GONE);
			} else {
				holder.descriptionArea.setVisibility(View.VISIBLE);
				holder.descriptionView.setText(item.info);
				holder.durationView.setText(item.description);
			}
		}

		return convertView;
	}

}
