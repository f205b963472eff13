/*
 * Switches the fragment's album art between CENTER_CROP and FIT_CENTER on each click. Any scale
 * type other than CENTER_CROP, including the layout's initial one, switches to CENTER_CROP.
 * bindViews attaches it only when the image view is clickable.
 */
package mobi.mivino.vega.fragment;

import android.view.View;
import android.widget.ImageView;

class ScaleToggleListener implements View.OnClickListener {
    final MusicPlayerFragment fragment;

    ScaleToggleListener(MusicPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        boolean isCropped = this.fragment.albumArt
                .getScaleType() == ImageView.ScaleType.CENTER_CROP;
        this.fragment.albumArt
                .setScaleType(isCropped
                        ? ImageView.ScaleType.FIT_CENTER
                        : ImageView.ScaleType.CENTER_CROP);
    }
}
