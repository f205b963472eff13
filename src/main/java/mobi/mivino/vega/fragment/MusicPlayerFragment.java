/*
 * Builds a music player screen around a PlayerController taken from the bound VegaMusicPlayService
 * and keeps its views in step with the player. onStart starts and binds the service, and
 * PlayServiceConnection then fills the player field, registers this fragment as its listener, and
 * either refreshes the views or starts a pending source. Player callbacks update the views and are
 * passed to the host activity through PlayerCallback. Seeking runs as beginSeek, then moveSeek or
 * seekBy, then endSeek, sharing the seeking flag and seekPosition with SeekBarListener. uiHandler
 * shows or hides the loading indicator through delayed messages 1 and 2.
 */
package mobi.mivino.vega.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.PlayerController;
import mobi.mivino.vega.PlayerListener;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.VegaMusicPlayService;
import mobi.mivino.vega.api.MediaInfo;
import mobi.mivino.vega.util.TextFormat;
import mobi.mivino.vega.util.VegaMediaUtils;
import mobi.mivino.vega.util.ViewUtils;

public class MusicPlayerFragment extends ThemedFragment implements Handler.Callback, PlayerListener {
    /**
     * Package-private so ScaleToggleListener can change its scale type; null means no layout has
     * been bound yet, which onActivityCreated checks.
     */
    ImageView albumArt;
    /**
     * Set and cleared only by PlayServiceConnection; null until the service connects, so every
     * control method checks it first.
     */
    PlayerController player;
    /**
     * Delivers messages 1 and 2 to handleMessage; refreshUi clears every pending message on it.
     */
    private Handler uiHandler;
    private ProgressBar seekBar;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton playButton;
    private TextView positionView;
    private TextView durationView;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private View progressView;
    /**
     * True from beginSeek to endSeek; while set, play-state updates leave the position text and
     * bar alone so they keep showing the dragged value.
     */
    private boolean seeking;
    /**
     * Seek target in milliseconds, clamped to the track length by moveSeek; SeekBarListener reads
     * it to work out each drag delta.
     */
    int seekPosition;
    /**
     * Item last read from the player by refreshUi; its duration is in seconds, since it is used
     * directly as the bar maximum and multiplied by 1000 for milliseconds.
     */
    MediaInfo currentTrack;
    private FrameLayout container;
    /**
     * Layout currently inflated into the container; 0 after onCreateView so the next bindViews
     * always inflates.
     */
    private int layoutRes;
    private PlayerCallback callback;
    /**
     * Read from the "orientation" argument; bindViews and onConfigurationChanged compare it
     * against the two follow-the-device values.
     */
    private int orientation;
    private PlayServiceConnection serviceConnection;
    /**
     * Source waiting for a player; PlayServiceConnection starts it on connection when it is
     * non-null, and getTitle falls back to it.
     */
    String pendingSource;
    private boolean autoPlay;
    private boolean playing;
    /**
     * The value "shuffle" turns shuffle on; any other value, null included, is handed to the
     * player as the pending URI.
     */
    private String pendingMode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // PlayerCallback.
        this.callback = (PlayerCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every callback use checks for null, so player events arriving after detach are dropped.
        this.callback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Handler(Callback) uses this thread's looper, so messages are handled in handleMessage on
        // the thread running onCreate.
        uiHandler = new Handler(this);
        serviceConnection = new PlayServiceConnection(this);
        Bundle arguments = getArguments();
        if (arguments == null)
            arguments = new Bundle();
        // Either ORIENTATION_UNDEFINED or SCREEN_ORIENTATION_UNSPECIFIED makes the layout follow
        // the device configuration: the first takes the device's orientation, the second (-1, the
        // list screen's side pane) the other one, as bindViews shows. Any other value fixes the
        // layout.
        orientation = arguments.getInt("orientation",
                Configuration.ORIENTATION_UNDEFINED);
        seekPosition = 0;
        seeking = false;
        playing = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The container is the fragment's whole view; the real layout goes inside it so bindViews
        // can swap portrait and landscape without replacing the fragment's view.
        this.container = new FrameLayout(inflater.getContext());
        // Clearing albumArt and layoutRes makes a recreated view inflate afresh instead of reusing
        // references into a discarded view tree.
        this.albumArt = null;
        this.layoutRes = 0;
        return this.container;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.albumArt == null) {
            this.bindViews(getActivity().getLayoutInflater());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A fixed orientation keeps its layout across configuration changes, so nothing is rebound
        // for it.
        if (this.orientation == Configuration.ORIENTATION_UNDEFINED
                || this.orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            this.bindViews(getActivity().getLayoutInflater());
            // Refills the views from the player even when bindViews kept the same layout.
            this.refreshUi(true);
        }
    }

    private void bindViews(LayoutInflater inflater) {
        int newLayoutRes = LayoutRes.info_music_portrait;
        int configuredOrientation = getActivity().getResources()
                .getConfiguration().orientation;
        // With orientation fixed to ORIENTATION_LANDSCAPE the landscape layout is always used; any
        // other fixed value, such as ORIENTATION_PORTRAIT, keeps the portrait layout.
        if ((this.orientation == Configuration.ORIENTATION_UNDEFINED && configuredOrientation == Configuration.ORIENTATION_LANDSCAPE)
                || (this.orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && configuredOrientation == Configuration.ORIENTATION_PORTRAIT)
                || this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newLayoutRes = LayoutRes.info_music_landscape;
        }

        // When the layout is unchanged the existing views and their listeners are kept as they
        // are.
        if (this.layoutRes != newLayoutRes) {
            this.layoutRes = newLayoutRes;
            ViewUtils.releaseViews(this.container);
            this.container.removeAllViews();

            View rootView = inflater.inflate(this.layoutRes, this.container,
                    true);
            this.progressView = rootView.findViewById(ViewResIds.progress);

            this.positionView = (TextView) rootView
                    .findViewById(ViewResIds.text_time);
            this.durationView = (TextView) rootView
                    .findViewById(ViewResIds.text_duration);

            // Each old view loses its listener before the field is repointed, so views of the
            // removed layout no longer call into this fragment.
            if (this.playButton != null) {
                this.playButton.setOnClickListener(null);
            }
            this.playButton = (ImageButton) rootView
                    .findViewById(ViewResIds.btn_play);
            this.playButton.setOnClickListener(new PlayClickListener(this));

            if (this.prevButton != null) {
                this.prevButton.setOnClickListener(null);
            }
            this.prevButton = (ImageButton) rootView
                    .findViewById(ViewResIds.btn_prev);
            this.prevButton.setOnClickListener(new PrevClickListener(this));

            if (this.nextButton != null) {
                this.nextButton.setOnClickListener(null);
            }
            this.nextButton = (ImageButton) rootView
                    .findViewById(ViewResIds.btn_next);
            this.nextButton.setOnClickListener(new NextClickListener(this));

            if (this.shuffleButton != null) {
                this.shuffleButton.setOnClickListener(null);
            }
            this.shuffleButton = (ImageButton) rootView
                    .findViewById(ViewResIds.btn_shuffle);
            this.shuffleButton.setVisibility(View.VISIBLE);
            this.shuffleButton.setOnClickListener(new ShuffleClickListener(this));

            if (this.repeatButton != null) {
                this.repeatButton.setOnClickListener(null);
            }
            this.repeatButton = (ImageButton) rootView
                    .findViewById(ViewResIds.btn_repeat);
            this.repeatButton.setVisibility(View.VISIBLE);
            this.repeatButton.setOnClickListener(new RepeatClickListener(this));

            // The bar field is a ProgressBar; only a SeekBar in the layout gets drag handling, and
            // a plain ProgressBar just shows progress.
            if (this.seekBar instanceof SeekBar) {
                ((SeekBar) this.seekBar).setOnSeekBarChangeListener(null);
            }
            this.seekBar = (ProgressBar) rootView
                    .findViewById(ViewResIds.bar_seek);
            if (this.seekBar instanceof SeekBar) {
                ((SeekBar) this.seekBar)
                        .setOnSeekBarChangeListener(new SeekBarListener(this));
            }

            if (this.albumArt != null) {
                this.albumArt.setOnClickListener(null);
            }
            this.albumArt = (ImageView) rootView
                    .findViewById(ViewResIds.image);
            // The scale toggle is attached only when the layout marks the image clickable.
            if (this.albumArt.isClickable()) {
                this.albumArt.setOnClickListener(new ScaleToggleListener(this));
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding with flags 0 does not create the service, so it is started first; the bind then
        // delivers the binder to serviceConnection.
        getActivity().startService(
                new Intent(getActivity(), VegaMusicPlayService.class));
        getActivity().bindService(
                new Intent(getActivity(), VegaMusicPlayService.class),
                this.serviceConnection, 0);
    }

    @Override
    public void onStop() {
        // With no player connected the service is always stopped.
        boolean stopService = true;
        if (this.player != null) {
            // Removing the listener first means no player callback reaches the fragment after it
            // stops.
            this.player.removeListener(this);
            // Otherwise the player's isReadyToPlay result alone decides whether the service is
            // stopped.
            stopService = this.player.isReadyToPlay();
            // Repeat and shuffle are saved on every stop while a player is connected, for
            // restorePreferences to read back.
            savePreferences();
        }
        getActivity().unbindService(this.serviceConnection);
        if (stopService) {
            getActivity().stopService(
                    new Intent(getActivity(), VegaMusicPlayService.class));
        }
        super.onStop();
    }

    /**
     * Called by PlayServiceConnection only when a pending source is about to start; missing keys
     * give repeat 0 and shuffle off.
     */
    final void restorePreferences() {
        if (this.player != null) {
            final SharedPreferences preferences = SettingsManager
                    .getInstance().getServerPreferences(getActivity());
            // Without server preferences the player's current modes are left untouched.
            if (preferences != null) {
                this.player.setRepeatMode(preferences.getInt("audio_repeat", 0));
                this.player.setShuffleEnabled(preferences.getBoolean(
                        "audio_shuffle", false));
            }
        }
    }

    private void savePreferences() {
        if (this.player != null) {
            final SharedPreferences preferences = SettingsManager
                    .getInstance().getServerPreferences(getActivity());
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("audio_repeat", this.player.getRepeatMode());
                editor.putBoolean("audio_shuffle",
                        this.player.isShuffleEnabled());
                // commit writes synchronously, so the values are stored before onStop goes on to
                // unbind.
                editor.commit();
            }
        }
    }

    /**
     * The id must exist in the current layout; null or empty text hides the view with GONE, so it
     * takes no space.
     */
    private void setTextOrHide(String text, int id) {
        TextView titleView = (TextView) this.container.findViewById(id);
        if (text != null && text.length() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void updateRepeatIcon() {
        int level = 0;
        if (this.player != null) {
            int repeat = this.player.getRepeatMode();
            // For example, repeat -1 gives icon level 2, repeat 1 gives level 1, and 0 or no
            // player gives level 0.
            level = repeat < 0 ? 2 : repeat > 0 ? 1 : 0;
        }
        this.repeatButton.setImageLevel(level);
    }

    void refreshUi(boolean updateControls) {
        // Does nothing while the fragment is being removed or is detached, or before a container
        // exists.
        if (!this.isRemoving() && !this.isDetached()
                && this.container != null) {
            // Pending show or hide messages are dropped so a late one cannot flip the loading
            // indicator after the refresh.
            this.uiHandler.removeCallbacksAndMessages(null);

            this.currentTrack = this.player != null ? this.player
                    .getCurrentItem() : null;

            setTextOrHide(currentTrack != null ? currentTrack.artist : null,
                    ViewResIds.text_artist);
            setTextOrHide(currentTrack != null ? currentTrack.title : null,
                    ViewResIds.text_song);
            setTextOrHide(currentTrack != null ? currentTrack.album : null,
                    ViewResIds.text_album);
            VegaMediaUtils.setImageFromBytes(this.albumArt,
                    this.currentTrack != null
                            ? this.currentTrack.image
                            : null,
                    DrawableRes.bg_music_stub_large);

            this.nextButton
                    .setVisibility((this.player != null && this.player
                            .hasCurrentItem()) ? View.VISIBLE : View.GONE);
            this.prevButton
                    .setVisibility((this.player != null && this.player
                            .isLoaded()) ? View.VISIBLE : View.GONE);
            this.playButton
                    .setImageResource((this.player != null && this.player
                            .isPlaying()) ? DrawableRes.ic_music_pause
                            : DrawableRes.ic_music_play);
            this.shuffleButton.setImageLevel((this.player != null && this.player
                    .isShuffleEnabled()) ? 1 : 0);
            this.positionView.setText(TextFormat.formatTime(0.0));
            this.durationView.setText(TextFormat.formatTimeOrBlank(this.currentTrack != null
                    ? this.currentTrack.duration
                    : 0.0));
            // Maximum and progress are both whole seconds: a 215.7 s track gives max 215, and a
            // position of 90500 ms gives progress 90.
            this.seekBar.setMax(this.currentTrack != null
                    ? (int) this.currentTrack.duration
                    : 0);
            this.seekBar.setProgress(this.player != null
                    ? this.player.getPosition() / 1000
                    : 0);
            // The buffer percentage is scaled to the maximum in integer arithmetic: 40 percent of
            // 215 gives 40 * 215 / 100 = 86.
            this.seekBar
                    .setSecondaryProgress(this.player != null ? this.player
                            .getBufferProgress() * this.seekBar.getMax() / 100
                            : 0);
            this.updateRepeatIcon();
            if (updateControls) {
                this.setControlsEnabled(this.player != null);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Only codes 1 and 2 are handled; any other message returns false.
        switch (msg.what) {
        case 1: // show the loading indicator
            this.progressView.setVisibility(View.VISIBLE);
            return true;
        case 2: // hide the loading indicator
            // The pending show message is removed first so a delayed show cannot reappear after
            // this hide.
            this.uiHandler.removeMessages(1);
            this.progressView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void setControlsEnabled(boolean enabled) {
        this.nextButton.setEnabled(enabled);
        this.prevButton.setEnabled(enabled);
        this.playButton.setEnabled(enabled);
        this.shuffleButton.setEnabled(enabled);
        this.repeatButton.setEnabled(enabled);
        this.seekBar.setEnabled(enabled);
    }

    @Override
    public void onTrackChanged(PlayerController controller, int state) {
        // Controls are left alone here because the next step sets them from state.
        this.refreshUi(false);

        // Controls stay enabled only when state is 1 (the track can play).
        setControlsEnabled(state == 1);

        if (this.callback != null) {
            // currentTrack was just reread by refreshUi, so the host gets the new item, or null
            // when there is none.
            this.callback.onTrackChanged(this, this.currentTrack);
        }
    }

    @Override
    public void onPlaylistUpdated(PlayerController controller) {
        // A playlist update re-enables the controls and drops a seek in progress without calling
        // seekTo.
        setControlsEnabled(true);
        this.seeking = false;
    }

    @Override
    public void onPlayerError(PlayerController controller, int what,
            int extra) {
        if (callback != null) {
            // Flag -1 reports a player error (the audio-fail dialog). onPlayStateChanged sends 1 or 0.
            this.callback.onPlayingChanged(this, -1);
        }
    }

    @Override
    public void onPlayerReleased(PlayerController controller) {
        if (this.callback != null) {
            this.callback.onPlayerStopped(this);
        }
    }

    @Override
    public void onBufferingUpdate(PlayerController controller, int progress) {
        // Progress 0 schedules the indicator 250 ms later; a play-state change within that time
        // removes message 1, so short stalls never show it.
        if (progress == 0) {
            this.uiHandler.sendEmptyMessageDelayed(1, 250L);
        }
        if (progress > 0) {
            // For example, max 215 and progress 50 give 215 * 50 / 100 = 107.
            this.seekBar.setSecondaryProgress(this.seekBar.getMax() * progress
                    / 100);
        }
    }

    @Override
    public void onPlayStateChanged(PlayerController controller,
            boolean isPlaying, int positionMillis) {
        double position = positionMillis / 1000.0;

        // Any play-state report cancels a scheduled show and hides the indicator at once.
        this.uiHandler.removeMessages(1);
        this.progressView.setVisibility(View.GONE);
        this.playButton
                .setImageResource(isPlaying ? DrawableRes.ic_music_pause
                        : DrawableRes.ic_music_play);
        // Skipped during a seek so the drag position is not overwritten by playback.
        if (!this.seeking) {
            this.positionView.setText(TextFormat.formatTime(position));
            this.seekBar.setProgress(positionMillis / 1000);
        }
        // When playback runs past the stored duration, the duration text shows the current
        // position instead.
        if (this.currentTrack != null && position > this.currentTrack.duration) {
            this.durationView.setText(TextFormat.formatTimeOrBlank(position));
        }

        // The host hears only real changes; playing starts false, so a first report of paused
        // sends nothing.
        if (this.playing != isPlaying) {
            this.playing = isPlaying;
            if (callback != null) {
                callback.onPlayingChanged(this, isPlaying ? 1 : 0);
            }
        }
    }

    /**
     * Returns the current item's path, else the pending source, which may be null.
     */
    public String getTitle() {
        return this.currentTrack != null ? this.currentTrack.path
                : this.pendingSource;
    }

    public void play() {
        if (this.player != null) {
            this.player.togglePlayPause();
        }
    }

    public void setPlaying(boolean playing) {
        if (this.player != null) {
            if (playing) {
                if (!this.player.isPlaying()) {
                    this.player.play();
                }
            } else {
                if (this.player.isPlaying()) {
                    this.player.pause();
                }
            }
        }
    }

    /**
     * The player must be non-null here because it is dereferenced without a check; both callers
     * guarantee that.
     */
    final void startPendingPlayback() {
        if (this.pendingMode != null && this.pendingMode.equals("shuffle")) {
            player.setShuffleEnabled(true);
            player.setPendingUri(null);
        } else {
            player.setPendingUri(this.pendingMode);
        }
        this.player.requestLoad(pendingSource, autoPlay);
        // Clearing the source stops a later connection from loading it again; that connection then
        // only refreshes the views.
        this.pendingSource = null;
    }

    /**
     * Without a player the request is only stored, and PlayServiceConnection starts it once the
     * service connects.
     */
    public void setPendingSource(String source, String mode, boolean autoPlay) {
        this.pendingSource = source;
        this.autoPlay = autoPlay;
        this.pendingMode = mode;
        if (this.player != null) {
            startPendingPlayback();
        }
    }

    /**
     * Uses the same isLoaded check that decides whether the previous button is visible.
     */
    public void previous() {
        if (this.player != null) {
            if (this.player.isLoaded()) {
                this.player.playPrevious();
            }
        }
    }

    /**
     * Uses the same hasCurrentItem check that decides whether the next button is visible.
     */
    public void next() {
        if (this.player != null) {
            if (this.player.hasCurrentItem()) {
                this.player.playNext();
            }
        }
    }

    public void toggleShuffle() {
        if (this.player != null) {
            this.player.setShuffleEnabled(!this.player.isShuffleEnabled());
            this.shuffleButton.setImageLevel(this.player.isShuffleEnabled()
                    ? 1
                    : 0);
        }
    }

    public void cycleRepeat() {
        if (this.player != null) {
            // Any positive value becomes -1, so the modes run 0, 1, -1 with icon levels 0, 1, 2.
            int repeat = this.player.getRepeatMode();
            // negative -> 0 -> 1 -> -1
            repeat = repeat < 0 ? 0
                    : repeat == 0
                            ? 1
                            : -1;
            this.player.setRepeatMode(repeat);
            this.updateRepeatIcon();
        }
    }

    /**
     * Needs a track and a player; calls made while already seeking are ignored, so the start
     * position is captured once.
     */
    public void beginSeek() {
        if (this.currentTrack != null && this.player != null
                && !this.seeking) {
            this.seeking = true;
            // The seek starts from the player's position in milliseconds.
            this.seekPosition = this.player.getPosition();
            // The loading indicator appears after 500 ms unless a refresh or a play-state change
            // cancels message 1 first.
            this.uiHandler.sendEmptyMessageDelayed(1, 500L);
        }
    }

    /**
     * Moves the bar as well as the text, for seeks that do not come from dragging the bar.
     */
    public void seekBy(int deltaMillis) {
        moveSeek(deltaMillis, true);
    }

    /**
     * Ignored unless beginSeek has run; updateDisplay is false when the bar itself was dragged and
     * already shows the position.
     */
    public void moveSeek(int deltaMillis, boolean updateDisplay) {
        if (this.currentTrack != null && this.player != null
                && this.seeking) {
            this.seekPosition += deltaMillis;
            // The target is clamped to 0 through duration * 1000; for example, 5000 ms moved by
            // -8000 gives -3000, which becomes 0.
            if (this.seekPosition < 0) {
                this.seekPosition = 0;
            } else if (this.seekPosition > this.currentTrack.duration * 1000.0) {
                this.seekPosition = (int) (this.currentTrack.duration * 1000.0);
            }
            this.positionView
                    .setText(TextFormat.formatTime(this.seekPosition / 1000.0));
            if (updateDisplay) {
                this.seekBar.setProgress(this.seekPosition / 1000);
            }
        }
    }

    /**
     * Only the end of a seek reaches the player; beginSeek and moveSeek change nothing but
     * fragment state and views.
     */
    public void endSeek() {
        if (this.currentTrack != null && this.player != null
                && this.seeking) {
            this.seeking = false;
            this.player.seekTo(this.seekPosition);
            // When paused, the indicator is hidden by message 2 after 500 ms, which also cancels a
            // pending show.
            if (!this.player.isPlaying()) {
                this.uiHandler.sendEmptyMessageDelayed(2, 500L);
            }
        }
    }
}
