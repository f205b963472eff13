/*
 * Forwards clicks on the shuffle button to MusicPlayerFragment.toggleShuffle, which flips shuffle
 * and updates the button's icon level.
 */
package mobi.mivino.vega.fragment;

import android.view.View;

class ShuffleClickListener implements View.OnClickListener {
    final MusicPlayerFragment fragment;

    ShuffleClickListener(MusicPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleShuffle();
    }
}
