/*
 * Forwards clicks on the next button to MusicPlayerFragment.next, which skips only when the player
 * has a current item.
 */
package mobi.mivino.vega.fragment;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final MusicPlayerFragment fragment;

    NextClickListener(MusicPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.next();
    }
}
