/*
 * Supplies the option rows of MediaFragment's list. The row count and the position of each option
 * are read from the owner's itemCount and row fields, which updateView reassigns, so
 * notifyDataSetChanged must follow any change to them. A position is matched to its setting by
 * comparing it with those fields, and the row's text and toggle state come from the owner's play
 * request and label maps.
 */
package mobi.mivino.vega.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.mivino.vega.AttrResIds;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.media.MediaPlayerBase;

class OptionsAdapter extends BaseAdapter {
    final MediaFragment owner;

    OptionsAdapter(MediaFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // The count is recomputed by updateView, and rows at positions matching no row field would
        // render with stale content.
        return owner.itemCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 rows use the toggle layout. These are fast play, AC3 boost, and the subtitle row
        // when exactly one subtitle language exists, since onItemClick toggles that row instead of
        // opening a dialog. All other rows use the popup layout.
        return (position == owner.rowFastPlay
                || position == owner.rowBoostAc3
                || (position == owner.rowSubtitle
                && owner.info != null
                && owner.info.video != null
                && owner.info.video.subtitleLangs.length == 1)) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values from getItemViewType. The list only hands back a recycled view
        // of the same type, so the layout and its toggle fit.
        return 2;
    }

    @Override
    public View getView(int position, View target, ViewGroup parent) {
        View view;
        int type = getItemViewType(position);
        if (target == null) {
            if (type == 1)
                view = owner.getActivity().getLayoutInflater().inflate(LayoutRes.item_option_toggle, parent, false);
            else
                view = owner.getActivity().getLayoutInflater().inflate(LayoutRes.item_option_popup, parent, false);
        } else {
            view = target;
        }

        // The holder is stored in the view's tag, so the view lookups run once per inflated view.
        // The toggle is looked up only for type 1, because only that layout is used for toggle
        // rows.
        OptionViewHolder vh = (OptionViewHolder) view.getTag();
        if (vh == null) {
            vh = new OptionViewHolder();
            vh.icon = (ImageView) view.findViewById(ViewResIds.image);
            vh.title = (TextView) view.findViewById(ViewResIds.text_title);
            vh.description = (TextView) view.findViewById(ViewResIds.text_description);
            if (type == 1) vh.toggle = (CompoundButton) view.findViewById(ViewResIds.btn_toggle);
            view.setTag(vh);
        }

        if (position == owner.rowFastPlay) {
            vh.icon.setImageResource(owner.getAttrResourceId(AttrResIds.q_ic_info_pass_thru));
            vh.title.setText(StringIds.item_fast_decoding);
            // The fast play mode string is mapped to its display label.
            vh.description.setText(owner.fastPlayList.labelFor(owner.getFastPlayMode()));
            vh.toggle.setChecked(owner.media.isFastPlay());
        } else if (position == owner.rowBoostAc3) {
            vh.icon.setImageResource(owner.getAttrResourceId(AttrResIds.q_ic_info_boost_ac3));
            vh.title.setText(StringIds.item_boost_ac3);
            vh.description.setText(StringIds.desc_boost_ac3);
            vh.toggle.setChecked(owner.media.boostAc3);
        } else if (position == owner.rowAudioLang) {
            vh.icon.setImageResource(owner.getAttrResourceId(AttrResIds.q_ic_info_audio_lang));
            vh.title.setText(StringIds.item_lang_audio);
            vh.description.setText(owner.audioLangList.labelFor(owner.media.audioLang));
        } else if (position == owner.rowSubtitle) {
            vh.icon.setImageResource(owner.getAttrResourceId(AttrResIds.q_ic_info_subtitle_lang));
            vh.title.setText(StringIds.item_lang_subtitle);
            vh.description.setText(owner.subtitleLangList.labelFor(owner.media.subtitleLang));
            // Only the single-language toggle layout has a toggle. It shows checked unless
            // subtitles are set to "!".
            if (type == 1) vh.toggle.setChecked(!owner.media.subtitleLang.equals("!"));
        } else if (position == owner.rowBandwidth) {
            String desc = owner.bandwidthList.labelFor(owner.media.bandwidth);
            // For codecs without hardware decoding, a numeric bandwidth above
            // MediaPlayerBase.bufferSize gets a hint naming the label for that limit. A
            // non-numeric value throws NumberFormatException, which is caught below and leaves the
            // label unchanged.
            if (!MediaPlayerBase.isHardwareDecode(owner.media.codec)) {
                try {
                    if (Integer.parseInt(owner.media.bandwidth) > MediaPlayerBase.bufferSize)
                        desc += " " + owner.getString(StringIds.hint_bandwidth_limit
                                , owner.bandwidthList.labelFor(String.valueOf(MediaPlayerBase.bufferSize)));
                } catch (Exception ex) {
                    // NumberFormatException
                }
            }
            vh.icon.setImageResource(owner.getAttrResourceId(AttrResIds.q_ic_info_bandwidth));
            vh.title.setText(StringIds.item_bandwidth);
            vh.description.setText(desc);
        } else if (position == owner.rowPrefs) {
            vh.icon.setImageResource(owner.getAttrResourceId(AttrResIds.q_act_prefs));
            vh.title.setText(StringIds.menu_prefs);
            vh.description.setText(StringIds.desc_prefs);
        }

        return view;
    }

}
