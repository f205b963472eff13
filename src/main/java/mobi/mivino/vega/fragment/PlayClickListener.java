/*
 * Forwards clicks on the play button to MusicPlayerFragment.play, which switches a connected
 * player between playing and paused.
 */
package mobi.mivino.vega.fragment;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final MusicPlayerFragment fragment;

    PlayClickListener(MusicPlayerFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.play();
    }
}
