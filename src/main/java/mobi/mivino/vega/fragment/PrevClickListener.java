/*
 * Forwards clicks on the previous button to MusicPlayerFragment.previous, which acts only when the
 * player is loaded.
 */
package mobi.mivino.vega.fragment;

import android.view.View;

class PrevClickListener implements View.OnClickListener {
    final MusicPlayerFragment fragment;

    PrevClickListener(MusicPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.previous();
    }
}
