/*
 * Forwards clicks on the repeat button to MusicPlayerFragment.cycleRepeat, which steps the repeat
 * mode and updates its icon.
 */
package mobi.mivino.vega.fragment;

import android.view.View;

class RepeatClickListener implements View.OnClickListener {
    final MusicPlayerFragment fragment;

    RepeatClickListener(MusicPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cycleRepeat();
    }
}
