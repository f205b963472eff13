/*
 * Turns drags on the seek bar into the fragment's seek sequence: touch start calls beginSeek, each
 * user move calls moveSeek, and release calls endSeek, which performs the seek.
 */
package mobi.mivino.vega.fragment;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MusicPlayerFragment fragment;

    SeekBarListener(MusicPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser && fragment.currentTrack != null) {
            // Converts the bar position to milliseconds and subtracts seekPosition, so moveSeek
            // lands on the absolute target; for example, a 200 s track, max 200 and progress 50
            // give 50000 ms.
            int delta = (int) (Math.round(fragment.currentTrack.duration * 1000.0
                    * progress / seekBar.getMax()) - fragment.seekPosition);

            fragment.moveSeek(delta, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.beginSeek();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        fragment.endSeek();
    }
}
