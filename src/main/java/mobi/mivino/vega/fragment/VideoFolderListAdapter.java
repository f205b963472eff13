/*
 * Shows the owner fragment's visibleItems as folder rows and file rows. There are two view types,
 * so a recycled view always has the layout of the row being bound. Each holder therefore only
 * looks up the fields of its own row kind. File rows decode a rounded thumbnail from the item's
 * raw data when needed. The bitmap is kept behind a soft reference, so it can be reclaimed under
 * memory pressure and is decoded again on the next bind.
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
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.util.VegaMediaUtils;

class VideoFolderListAdapter extends BaseAdapter {
	final VideoFolderListFragment owner;
	
	VideoFolderListAdapter(VideoFolderListFragment owner){
		this.owner = owner;
	}

	public int getCount() {
		return owner.visibleItems.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		VideoItem item = (VideoItem)owner.visibleItems.get(position);
		return item.folder ? 1 : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	public View getView(int position, View view, ViewGroup parent) {
		final VideoItem item = (VideoItem)owner.visibleItems.get(position);
		if(view == null) {
			if(item.folder){
				view = owner.getActivity().getLayoutInflater().inflate(LayoutRes.item_video_folder, parent, false);
			} else {
				view = owner.getActivity().getLayoutInflater().inflate(LayoutRes.item_video_file, parent, false);
			}
		}
		
		VideoItemViewHolder holder = (VideoItemViewHolder)view.getTag();
		if(holder == null){
			holder = new VideoItemViewHolder();
			holder.thumbnail = (ImageView)view.findViewById(ViewResIds.image);
			holder.title = (TextView)view.findViewById(ViewResIds.text_title);
			// The fields looked up depend on the item kind; this is consistent only because the
			// view types keep folder and file views apart.
			if(item.folder){
				holder.markText = (TextView)view.findViewById(ViewResIds.text_mark);
				holder.sizeText = (TextView)view.findViewById(ViewResIds.text_description);
			} else {
				holder.descriptionArea = view.findViewById(ViewResIds.area_description);
				holder.durationText = (TextView)view.findViewById(ViewResIds.text_duration);
				holder.dimsText = (TextView)view.findViewById(ViewResIds.text_dims);
				holder.sizeText = (TextView)view.findViewById(ViewResIds.text_size);
			}
			view.setTag(holder);
		}

		holder.title.setText(item.name);
		
		if(item.folder){
			holder.sizeText.setText(item.sizeText);
			// A null mark hides the view, so a recycled row never shows a mark left from another
			// folder.
			if(item.markText != null){
				holder.markText.setVisibility(View.VISIBLE);
				holder.markText.setText(item.markText);
			} else {
				holder.markText.setVisibility(View.GONE);
			}
		} else {
			Bitmap bitmap = item.thumbnailCache == null ? null : item.thumbnailCache.get();
			if(bitmap == null) {
				bitmap = VegaMediaUtils.decodeRoundedForView(item.thumbnailData, holder.thumbnail, owner.getAttrResourceId(AttrResIds.q_bg_video_stub));
				item.thumbnailCache = new SoftReference<Bitmap>(bitmap);
			}
			VegaMediaUtils.setImage(holder.thumbnail, bitmap);
			// Without media info the whole description area is hidden rather than showing empty
			// duration, dimensions and size.
			if(!item.hasInfo()){
				holder.descriptionArea.setVisibility(View.GONE);
			} else {
				holder.descriptionArea.setVisibility(View.VISIBLE);
				holder.durationText.setText(item.durationText);
				holder.dimsText.setText(item.dimsText);
				holder.sizeText.setText(item.sizeText);
			}
		}
		
		return view;
	}
}
