/*
 * Full-screen video player that plays a path either locally through MediaPlayerBase on a
 * SurfaceView or on a Cast receiver through RemoteMediaPlayer. One Handler, created in onCreate,
 * drives playback through numbered messages: 4 opens the stream, 5 starts it, 6 polls progress
 * once a second, 16 counts down to the next episode and 17 switches to it. The real position is
 * playPosition, where the current stream started or the seek target, plus positionOffset, the last
 * position a player reported. Helper tasks and listener objects are built with this activity as
 * their argument. History is written through SettingsManager when the user leaves or moves to
 * another episode.
 */
package mobi.mivino.vega.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.mediarouter.media.MediaRouter;
import android.util.AndroidException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.PlaybackRecord;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.api.PlayInfo;
import mobi.mivino.vega.fragment.MessageDialog;
import mobi.mivino.vega.fragment.MessageDialogFragment;
import mobi.mivino.vega.media.BufferingUpdateListener;
import mobi.mivino.vega.media.CompletionListener;
import mobi.mivino.vega.media.ErrorListener;
import mobi.mivino.vega.media.MediaPlayerBase;
import mobi.mivino.vega.media.PreparedListener;
import mobi.mivino.vega.media.VideoSizeListener;
import mobi.mivino.vega.util.ListPopup;
import mobi.mivino.vega.util.TextFormat;
import mobi.mivino.vega.util.ViewUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Implements Handler.Callback so every numbered message from handler lands in handleMessage on the
 * main thread, and SurfaceHolder.Callback so surface size and lifetime gate when local playback
 * may start.
 */
public class VegaVideoPlayActivity extends BaseActivity implements Handler.Callback,
		SurfaceHolder.Callback, View.OnTouchListener, BufferingUpdateListener,
		CompletionListener, ErrorListener, PreparedListener,
		VideoSizeListener {
	/**
	 * Delay in ms before a held seek gesture starts repeating: seekWithGesture posts message 8
	 * after 2500 ms, and message 8 then repeats every 1000 ms.
	 */
	static final int SCALE_TIMEOUT = 2500;
	/**
	 * Countdown in seconds before the next episode starts; passed as arg1 of message 16 and
	 * decremented once per second, so 5 shows five one-second ticks before message 17.
	 */
	static final int END_DELAY = 5;

	/**
	 * Read once at class load. When set, applyZoom maps AUTO_CROP to FILL, pinch zoom in onTouch
	 * is refused, and the zoom entry is left out of the gesture help.
	 */
	private static final boolean zoomLimited = VegaFeature.isFeatureEnabled(8);
	/**
	 * When set, applyZoom maps FILL, 4x3 and 16x9 to AUTO_FIT, so cycleZoom only alternates
	 * between AUTO_FIT and AUTO_CROP.
	 */
	private static final boolean zoomFillOnly = VegaFeature.isFeatureEnabled(10);
	/**
	 * When set, setVideoSize pins the surface buffer to the layout size, and applySurfaceSize
	 * leaves the buffer alone and returns false, so onPrepared does not wait for surfaceChanged.
	 */
	private static final boolean fixedSurfaceSize = VegaFeature.isFeatureEnabled(9);

	/**
	 * Preset zoom modes 0 to 4; they index zoomHintIds, serve as the zoom button's image level,
	 * and cycleZoom steps through them modulo 5.
	 */
	protected static final int ZOOM_AUTO_FIT = 0;
	protected static final int ZOOM_AUTO_CROP = 1;
	protected static final int ZOOM_FILL = 2;
	protected static final int ZOOM_4x3 = 3;
	protected static final int ZOOM_16x9 = 4;

	/**
	 * Values at or above this encode a pinch zoom as ZOOM_PINCH plus the surface height in pixels;
	 * for example, 10720 is a 720-pixel-high picture, which applyZoom decodes back to 720.
	 */
	protected static final int ZOOM_PINCH = 10000;

	/**
	 * Order must follow the ZOOM_ constants, because cycleZoom indexes this array by zoomMode.
	 */
	private static final int[] zoomHintIds = new int[] { StringIds.hint_zoom_auto_fit,
			StringIds.hint_zoom_auto_crop, StringIds.hint_zoom_fill,
			StringIds.hint_zoom_4x3, StringIds.hint_zoom_16x9 };
	/**
	 * Lifecycle events are forwarded to this object, and its canUpgrade result decides whether the
	 * info area is shown alongside the controls.
	 */
	VegaFeature systemUi;
	private boolean showFullName;
	private boolean autoNextEnabled;
	boolean autoNextEpisode;
	boolean squarePixel;
    boolean crfEnabled;
    boolean audioVbr;
	boolean pauseOnSeek;
	boolean uniformSubtitle;
	/**
	 * Vertical midpoint of the two fingers when a pinch is anchored; gestureStartValue holds the
	 * surface height at that anchor.
	 */
	float gestureAnchor;
	float gestureStartValue;
	private GestureDetector gestureDetector;
	private boolean longPressHandled;
	/**
	 * While true, dispatchTouchEvent swallows every touch and dispatchKeyEvent lets only the back
	 * and volume keys through.
	 */
	boolean locked;
	boolean firstStart;
	SettingsManager historyStore;
	Handler handler;
	private RelativeLayout rootLayout;
	private View videoView;
	View controlArea;
	ImageButton playButton;
	private ImageButton zoomButton;
	private ImageButton rewindButton;
	private ImageButton forwardButton;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private View infoArea;
	private TextView titleText;
	private View statusArea;
	private ImageView statusIcon;
	private TextView statusText;
	private ProgressBar statusProgress;
	private Toast toast;
	private TextView timeText;
	private TextView durationText;
	ProgressBar seekBar;
	View loadingView;
	TextView progressText;
    View castArea;
    private TextView castText;
    private boolean resumed = false;
    private boolean windowFocused = false;
    private boolean focusHandled = false;
	/**
	 * Seek target queued while a SeekTask is running, or -1 when none; seekTo writes it under the
	 * activity's lock, and message 9 consumes it.
	 */
	int pendingSeek = -1;
    boolean resumeAfterSeek;
    boolean seekKeyFrameOnly;
    private boolean seeking;
    private boolean playingBeforePause = false;
	int seekTouchState;
	float seekAnchorX;
	private SurfaceView videoSurface;
	ImageView posterImage;

	private SurfaceHolder surfaceHolder;
	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * Local player; null while casting or after releasePlayer, which every teardown path goes
	 * through.
	 */
	private MediaPlayerBase player;
	String subtitleTrack;
	String codecMode;
	/**
	 * Set by playAt and cleared by onPrepared or releasePlayer; surfaceCreated uses it to open the
	 * stream when the surface arrives after playAt.
	 */
	private boolean loadingVideo;
	private boolean videoPrepared;
	/**
	 * Set when playback ends with no next video, so savePosition records a position near the end
	 * as fully watched.
	 */
	private boolean endRequested;
	String videoPath;
	/**
	 * Loaded info for the current video; set to null while another episode loads, which disables
	 * the controls in bindVideo and makes applyZoom skip layout.
	 */
	PlayInfo playlist;
	String videoUrl;
	/**
	 * For example, after a seek to 60000 ms the player restarts from there, and a reported player
	 * position of 5000 gives a real position of 65000.
	 */
	int playPosition;
	private int positionOffset;
	/**
	 * Total length in ms; 0 when unknown, which disables the end-of-video checks and the watched
	 * ratio.
	 */
	int durationMs;
	String audioTrack;
	int bandwidthLimit;
	boolean fastPlay;
	boolean boostAc3;
	String streamProtocol;
	int videoWidth;
	int videoHeight;
	double pixelAspect;
	/**
	 * Held weakly so a dismissed popup is not kept alive; onConfigurationChanged dismisses it if
	 * it still exists.
	 */
	private WeakReference helpPanelRef;
	private BroadcastReceiver screenOffReceiver;
	private PrepareMediaTask loadTask;
	private SeekTask seekTask;
	private MediaRouter mediaRouter;
	private String castDeviceId;
	CastDevice castDevice;
	GoogleApiClient castApiClient;
	boolean castChannelOpen;
	String castChannelId;
	boolean castSuspended;
    RemoteMediaPlayer remoteMediaPlayer;
	/**
	 * Wall-clock ms set to now plus the precache delay when a cast route is connected.
	 */
	long castDeadline;
	/**
	 * Persisted per video in PlaybackRecord.subtitleTrack by savePlaybackState and read back in
	 * onCreate.
	 */
	private int zoomMode;
	/**
	 * Touch gesture state: 0 when idle, -1 when the gesture is ignored until the fingers lift, 3
	 * during a seek gesture (finished on finger up), 4 during pinch zoom.
	 */
	int touchMode;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle state) {
		// Before Gingerbread the window is switched to a 32-bit pixel format before any content is
		// attached.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			getWindow().setFormat(PixelFormat.RGBA_8888);
		}

		super.onCreate(state);

		ViewUtils.setFullscreen(getWindow(), true);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The activity is the callback, so every message sent to this handler is routed to
		// handleMessage.
		handler = new Handler(this);
		rootLayout = new RootLayout(this, this);
		rootLayout.setBackgroundColor(Color.BLACK);
		getLayoutInflater().inflate(LayoutRes.view_video_frame,
				rootLayout);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Before KitKat the frame layout goes into the decor view at index 0, beneath the content;
		// otherwise it is added as content. Either way the control overlay added next sits above
		// it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && getWindow().getDecorView() instanceof ViewGroup) {
			ViewGroup view = (ViewGroup) getWindow().getDecorView();
			view.addView(rootLayout, 0, lp);
		} else {
			addContentView(rootLayout, lp);
		}

		// The controls layout is a second content view stacked over the frame; controls are then
		// looked up from the window, while the poster and surface come from rootLayout.
		videoView = getLayoutInflater().inflate(LayoutRes.view_video, null,
				false);
		addContentView(videoView, lp);

		historyStore = SettingsManager.getInstance();
		firstStart = true;
		locked = false;
		longPressHandled = false;
		Intent intent = getIntent();
		// A fresh launch reads seconds as doubles from the intent and converts them to ms
		// (duration 12.5 gives 12500); a restored state already holds ms, as onSaveInstanceState
		// wrote them.
		if (state == null) {
			videoPath = intent.getStringExtra("path");
			durationMs = (int) (intent.getDoubleExtra("duration", 0 ) * 1000);
			playPosition = (int) (intent.getDoubleExtra("seek", 0) * 1000);
		} else {
			videoPath = state.getString("path");
			durationMs = state.getInt("duration", 0);
			playPosition = state.getInt("time");
		}

		// Stream options always come from the intent, including when state is restored.
		audioTrack = intent.getStringExtra("audio");
		subtitleTrack = intent.getStringExtra("subtitle");
		fastPlay = intent.getBooleanExtra("fast_play", false);
		boostAc3 = intent.getBooleanExtra("boost_ac3", false);
		bandwidthLimit = intent.getIntExtra("bandwidth", 0);
		codecMode = intent.getStringExtra("codec");
		streamProtocol = intent.getStringExtra("protocol");
		String orientation = intent.getStringExtra("orientation");

		SharedPreferences pref = SettingsManager.getMainPreferences(this);
		showFullName = pref.getBoolean("full_file_name", false);
		// The value "none" turns auto-next off and "episode" sets autoNextEpisode; any other value
		// keeps auto-next on with autoNextEpisode false.
		String autoNext = pref.getString("auto_next_video", "episode");
		autoNextEnabled = !autoNext.equals("none");
		autoNextEpisode = autoNext.equals("episode");
		squarePixel = pref.getBoolean("square_pixel", false);
		// The "safe" codec mode forces crfEnabled and audioVbr on regardless of the preferences.
		crfEnabled = codecMode.equals("safe") || pref.getBoolean("video_crf", true);
		audioVbr = codecMode.equals("safe") || pref.getBoolean("audio_vbr", true);
		pauseOnSeek = pref.getBoolean("seek_pause", false);
		uniformSubtitle = pref.getBoolean("uniform_subtitle", false);

		// The saved zoom mode is read back from the record's subtitleTrack field, the same field
		// savePlaybackState writes it to.
		PlaybackRecord play = historyStore.getPlaybackRecord(this, videoPath);
		zoomMode = play.subtitleTrack;
		// An orientation lock applies only when honeycombOrLater is false and the intent names an
		// orientation other than "free"; "portrait" picks portrait and any other value picks
		// landscape, using the sensor variants from Gingerbread on. All other cases follow the
		// sensor.
		if (!honeycombOrLater && orientation != null && !orientation.equalsIgnoreCase("free")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				setRequestedOrientation(orientation.equalsIgnoreCase("portrait") ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(orientation.equalsIgnoreCase("portrait") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		positionOffset = 0;

		posterImage = (ImageView) rootLayout.findViewById(ViewResIds.image);
		videoSurface = (SurfaceView) rootLayout.findViewById(ViewResIds.video);
		videoSurface.getHolder().addCallback(this);
		infoArea = findViewById(ViewResIds.area_info);
		titleText = (TextView) findViewById(ViewResIds.text_title);
		loadingView = findViewById(ViewResIds.progress);
		progressText = (TextView) findViewById(ViewResIds.text_progress);
		statusArea = findViewById(ViewResIds.area_status);
		statusIcon = (ImageView) findViewById(ViewResIds.icon_status);
		statusText = (TextView) findViewById(ViewResIds.text_status);
        castArea = findViewById(ViewResIds.area_cast);
        castText = (TextView) findViewById(ViewResIds.text_cast);
		statusProgress = (ProgressBar) findViewById(ViewResIds.bar_status_progress);
		controlArea = findViewById(ViewResIds.area_control);
		timeText = (TextView) findViewById(ViewResIds.text_time);
		durationText = (TextView) findViewById(ViewResIds.text_duration);
		playButton = (ImageButton) findViewById(ViewResIds.btn_play);
		playButton.setOnClickListener(new PlayPauseClickListener(this));
		zoomButton = (ImageButton) findViewById(ViewResIds.btn_zoom);
		// Optional buttons are wired only when the inflated layout provides them; later code
		// null-checks the same fields.
		if (zoomButton != null) {
			zoomButton.setOnClickListener(new ZoomClickListener(this));
		}
		rewindButton = (ImageButton) findViewById(ViewResIds.btn_backward);
        if (rewindButton != null) {
            rewindButton.setOnTouchListener(new TouchRewindListener(this));
        }
        forwardButton = (ImageButton) findViewById(ViewResIds.btn_forward);
        if (forwardButton != null) {
            forwardButton.setOnTouchListener(new TouchForwardListener(this));
        }
        prevButton = (ImageButton) findViewById(ViewResIds.btn_prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(new PreviousVideoClickListener(this));
        }
		nextButton = (ImageButton) findViewById(ViewResIds.btn_next);
		if (nextButton != null) {
			nextButton.setOnClickListener(new NextVideoClickListener(this));
		}
		ImageButton menuButton = (ImageButton) findViewById(ViewResIds.btn_close);
		if (menuButton != null) {
			menuButton.setOnClickListener(new FinishClickListener(this));
		}
        menuButton = (ImageButton) findViewById(ViewResIds.btn_help);
        if (menuButton != null) {
            menuButton.setOnClickListener(new GestureHintClickListener(this));
        }
		seekBar = (ProgressBar) findViewById(ViewResIds.bar_seek);
		// Only a real SeekBar gets drag and touch listeners; a plain ProgressBar here only
		// displays progress.
		if (seekBar instanceof SeekBar) {
			((SeekBar) seekBar).setOnSeekBarChangeListener(
					new SeekBarListener(this));
			seekBar.setOnTouchListener(new SeekTouchListener(this));
		}
		systemUi = VegaFeature.forActivity(this);
		rootLayout.setOnTouchListener(this);
		// Controls start hidden, so the video opens fullscreen.
		hideControls();
		ViewUtils.setUiVisibilityListener(
				getWindow().getDecorView(), new ControlsVisibilityListener(this));
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenOffReceiver = new ScreenOffReceiver(this);
		registerReceiver(screenOffReceiver, filter);

        mediaRouter = MediaRouter.getInstance(getApplicationContext());
		rootLayout.getParent().requestLayout();
		rootLayout.requestFocus();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A null videoUrl means nothing has been loaded yet, so the title is bound and
		// PrepareMediaTask is started from the saved position. Later starts with a URL already set
		// reload nothing here.
		if (videoUrl == null) {
			refreshVideo();
			prepareAt(playPosition);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		systemUi.onStop();
		resumed = true;
		// Resuming playback needs both the resumed state and window focus; whichever of onResume
		// and onWindowFocusChanged comes second calls resumeAfterFocus, and focusHandled keeps it
		// to once per resume.
		if (windowFocused && !focusHandled) {
			resumeAfterFocus();
			focusHandled = true;
		}
	}

	@Override
	protected void onPause() {
		systemUi.onPause();
		super.onPause();
		resumed = false;
        // pauseActivity runs only when a resume was handled, so every pause pairs with an earlier
        // resumeAfterFocus.
        if (focusHandled) {
            pauseActivity();
            focusHandled = false;
        }
	}

	@Override
	protected void onDestroy() {
		if (systemUi != null) {
			systemUi.onDestroy();
		}
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Second half of the resume and focus handshake started in onResume.
		windowFocused = hasFocus;
        if (windowFocused && resumed && !focusHandled) {
            resumeAfterFocus();
            focusHandled = true;
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("path", videoPath);
		outState.putInt("duration", durationMs);
		// Saved in ms, so onCreate reads it back without the seconds conversion used for intent
		// extras.
		outState.putInt("time", getPlaybackPosition());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ListPopup helpPanel = null;
		if (helpPanelRef != null) {
			helpPanel = (ListPopup) helpPanelRef.get();
		}
		if (helpPanel != null) {
			helpPanel.dismiss();
		}
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onUserLeaveHint() {
		// Leaving for another app during local playback saves the position and finishes; while a
		// cast player exists the activity is kept.
		if (remoteMediaPlayer == null) {
			savePosition();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Prefers the cast position, then the local player; returns -1 when neither exists.
	 */
	private int getPlayerPosition() {
		return remoteMediaPlayer != null ? (int) remoteMediaPlayer.getApproximateStreamPosition()
				: (player != null ? player.getCurrentPosition() : -1);
	}

	final int getPlaybackPosition() {
		// Side effect: a valid player position is cached in positionOffset, so after the player is
		// released this still returns the last known position, for example 60000 + 5000 = 65000.
		int base = playPosition;
		int pos = getPlayerPosition();
		if (pos >= 0) {
			positionOffset = pos;
		}
		return base + positionOffset;
	}

	protected void toggleControls() {
		// While casting the controls always stay visible; while a local player is still preparing
		// they are forced hidden.
		if (castDevice != null) {
			showControls();
		} else if (player != null && !videoPrepared) {
			hideControls();
		} else if (controlArea.isShown()) {
			hideControls();
		} else {
			showControls();
		}
	}

	protected void showControls() {
		// The info area stays hidden when systemUi reports canUpgrade.
		infoArea.setVisibility(systemUi.canUpgrade() ? View.GONE : View.VISIBLE);
		controlArea.setVisibility(View.VISIBLE);

        // Fullscreen is dropped before KitKat or while casting, so the system bars come back with
        // the controls.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || castDevice != null) {
            ViewUtils.setFullscreen(getWindow(), false);
        }
	}

	protected void hideControls() {
        // A no-op while casting, matching toggleControls, which only shows controls then.
        if (castDevice == null) {
            infoArea.setVisibility(View.GONE);
            controlArea.setVisibility(View.GONE);

            ViewUtils.setFullscreen(getWindow(), true);
            getWindow().getDecorView().invalidate();
        }
	}

	final void refreshVideo() {
		bindVideo(videoPath);
	}

	private void bindVideo(String path) {
		String name = TextFormat.getFileName(path, showFullName);
		titleText.setText(name);

		// Every control depends on a loaded playlist; while casting it also needs the remote
		// player. Playing state is read only when a playlist exists.
		infoState = INFO_NONE;
		boolean canControl = playlist != null;
		final boolean playing = canControl && isPlaying();
		final boolean hasNext = hasNext();
		final boolean casting = castDevice != null;
		if (casting && remoteMediaPlayer == null) {
			canControl = false;
		}
		if (rewindButton != null) {
			rewindButton.setEnabled(canControl);
		}
		playButton.setEnabled(canControl);
		playButton.setImageResource(playing ? DrawableRes.ic_video_pause
				: DrawableRes.ic_video_play);
		if (forwardButton != null) {
			forwardButton.setEnabled(canControl);
		}
        if (prevButton != null) {
            prevButton.setEnabled(canControl);
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between episodes.
            prevButton.setVisibility(hasPrevious() ? View.VISIBLE : View.INVISIBLE);
        }
        if (nextButton != null) {
            nextButton.setEnabled(canControl);
            nextButton.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
        }
		if (zoomButton != null) {
            zoomButton.setVisibility(casting ? View.INVISIBLE : View.VISIBLE);
		}
		if (castArea != null) {
			// The cast banner is hidden during a seek and otherwise shows the device's name over a
			// cleared poster.
			if (casting && !seeking) {
				castArea.setVisibility(View.VISIBLE);
				castText.setText(castDevice.getFriendlyName());
				posterImage.setImageDrawable(null);
			} else {
				castArea.setVisibility(View.GONE);
			}
		}
		updateTimeDisplay();
	}

	private int updateTimeDisplay() {
		// Returns the ms shown: -1 with no player, 0 when the position is negative, durationMs
		// when at or past the end (duration 90000 and position 91000 show "--:--", bar 90, return
		// 90000), else the position. While seeking, the seek UI owns the text and bar, so only the
		// raw position is returned.
		int time = 0;
		if (remoteMediaPlayer != null || player != null) {
            final int pos = getPlaybackPosition();
            if (!seeking) {
                if (pos < 0) {
                    timeText.setText("--:--");
                } else if (pos >= durationMs) {
                    timeText.setText("--:--");
                    time = durationMs;
                } else {
                    timeText.setText(TextFormat.formatTime(pos / 1000.0));
                    time = pos;
                }
                seekBar.setProgress(time / 1000);
            } else {
                time = pos;
            }
		} else {
			timeText.setText("--:--");
			seekBar.setProgress(0);
			time = -1;
		}
		return time;
	}

	private void startPlayback() throws AndroidException, IOException {
		// Does nothing unless a playlist is loaded and either a cast player exists or there is a
		// surface and no local player yet, so repeated message 4 cannot create a second player.
		if (playlist == null
				|| remoteMediaPlayer == null
				&& (player != null || surfaceHolder == null)) {
			return;
		}

		positionOffset = 0;
		seeking = false;
        // Asks a music app to pause through the music service command broadcast before the video
        // starts.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        sendBroadcast(intent);

        // Initial size and pixel aspect come from the playlist; onPrepared and onVideoSizeChanged
        // later overwrite the size with what the decoder reports.
        videoWidth = playlist.width;
        videoHeight = playlist.height;
        pixelAspect = playlist.aspect;
        if (remoteMediaPlayer != null) {
            loadCastMedia(videoUrl);
        } else {
            // Listeners are attached before prepareAsync, so onPrepared, onError and the other
            // callbacks reach this activity, and onPrepared continues the start.
            player = MediaPlayerBase.create(this, codecMode, new Bundle());
            player.setPreparedListener(this);
            player.setVideoSizeListener(this);
            player.setCompletionListener(this);
            player.setErrorListener(this);
            player.setBufferingListener(this);
            player.setDataSource(videoUrl);
            player.setDisplay(surfaceHolder);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        }
	}

	private void releasePlayer() {
		// Pending messages are dropped first, so queued start or progress messages cannot reach a
		// released player.
		handler.removeCallbacksAndMessages(null);
		if (player != null) {
            player.reset();
            player.clearListeners();
            player = null;
		}
		loadingVideo = false;
		videoPrepared = false;
	}

	private void resetPlayer() {
		// Full teardown of both the local player and any cast session.
		releasePlayer();
		disconnectCast();
	}

	private void connectCastRoute(MediaRouter.RouteInfo route, int delay) {
		// Deadline is now plus the given delay in ms. An open channel to the same route is reused
		// and only re-synced; otherwise a new Google API client is built and connected, with
		// results handled by the listener objects.
		castDeadline = System.currentTimeMillis() + delay;
		if (castApiClient != null && castChannelOpen && castDeviceId.equals(route.getId())) {
			attachCastChannel();
		} else {
			castDeviceId = route.getId();
			castDevice = CastDevice.getFromBundle(route.getExtras());
			showControls();
			// A route without Cast device extras cannot be cast to, so playback fails and
			// showFailure resets the route.
			if (castDevice == null) {
				showFailure();
			} else {
				CastCallback listener = new CastCallback(this);
				Cast.CastOptions options = Cast.CastOptions.builder(castDevice, listener)
						.setVerboseLoggingEnabled(false).build();
				GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
				builder.addApi(Cast.API, options);
				builder.addConnectionCallbacks(new CastConnectionListener(this));
				builder.addOnConnectionFailedListener(new VideoCastConnectionFailedListener(this));
				castApiClient = builder.build();
				castApiClient.connect();
			}
		}
	}

	final void attachCastChannel() {
		// disconnectCast nulls the client, so a callback that arrives after teardown only logs.
		if (castApiClient == null) {
			Log.w("vega", "cast api is null, probably video player is closed early");
			return;
		}
		// The remote player is created and registered on its namespace once per session; a
		// registration failure is only logged. A status request then always follows, handled by
		// VideoCastSyncCallback.
		if (remoteMediaPlayer == null) {
			remoteMediaPlayer = new RemoteMediaPlayer();
			remoteMediaPlayer.setOnStatusUpdatedListener(new VideoCastStatusCallback(this));
			try {
				Cast.CastApi.setMessageReceivedCallbacks(castApiClient, remoteMediaPlayer.getNamespace(),
						remoteMediaPlayer);
			} catch (Exception ex) {
				Log.w("vega", "fail to create video cast channel", ex);
			}
		}
		remoteMediaPlayer.requestStatus(castApiClient).setResultCallback(new VideoCastSyncCallback(this));
	}

	private void loadCastMedia(String url) {
		// Sends the URL as a buffered HLS stream titled with the file name and with autoplay set;
		// the outcome arrives in VideoCastLoadCallback, and a synchronous exception fails
		// playback.
		MediaMetadata metadata = new MediaMetadata(
				MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE,
                TextFormat.getFileName(videoPath, showFullName));
        MediaInfo media = (new MediaInfo.Builder(url))
                .setContentType("application/x-mpegurl")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metadata).build();
		try {
			remoteMediaPlayer.load(castApiClient, media, true)
					.setResultCallback(new VideoCastLoadCallback(this));
		} catch (Exception ex) {
			Log.w("vega", "fail to load video cast", ex);
			showFailure();
		}
	}

	private void disconnectCast() {
		// Callbacks are removed only while the channel is open and the client connected; then
		// every cast field is cleared, so castDevice null means not casting everywhere else.
		if (castApiClient != null) {
			if (castChannelOpen && castApiClient.isConnected()) {
				try {
					Cast.CastApi.removeMessageReceivedCallbacks(castApiClient,
							castChannelId);
				} catch (Exception ex) {
					Log.w("vega", "fail to remove video cast channel", ex);
				}
			}
			castApiClient.disconnect();
			castApiClient = null;
		}
		castDeviceId = null;
		castDevice = null;
		castChannelId = null;
		remoteMediaPlayer = null;
		castChannelOpen = false;
		castSuspended = false;
	}

	private void startAsyncReload(boolean full) {
        // Runs CheckMediaTask with the flag; onError passes true only for its retryable cases.
        new CheckMediaTask(this).execute(full);
	}

	private void prepareAt(int pos) {
		// Negative targets clamp to 0. While a PrepareMediaTask is running the request is dropped
		// and playPosition is left unchanged.
		if (pos < 0)
			pos = 0;
		if (loadTask == null
				|| loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			playPosition = pos;
			positionOffset = 0;
            loadTask = new PrepareMediaTask(this);
            loadTask.execute();
		}
	}

	final void playAt(int pos) {
		// Needs both a URL and a playlist; otherwise playback fails.
		if (videoUrl == null || playlist == null) {
			showFailure();
		} else {
			playPosition = pos;
			positionOffset = 0;
			handler.removeCallbacksAndMessages(null);

			timeText.setText(TextFormat.formatTime(pos / 1000.0));
			durationText.setText(TextFormat.formatTimeOrBlank(durationMs / 1000.0));
			// The seek bar works in whole seconds, so 95500 ms gives a max of 95.
			seekBar.setMax(durationMs / 1000);
			seekBar.setProgress(0);
			playButton.setImageResource(DrawableRes.ic_video_pause);

			if (VegaFeature.isFullVersion()) {
				// In the full version, a selected route that supports remote playback takes over:
				// zoom resets to fit, the controls stay visible and the cast client connects with
				// a deadline of precache seconds (1.5 gives 1500 ms).
				MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute();
				if (route.supportsControlCategory("android.media.intent.category.REMOTE_PLAYBACK")) {
					applyZoom(ZOOM_AUTO_FIT);
					showControls();
					connectCastRoute(route, (int) (playlist.precache * 1000));
					return;
				}
			}

			loadingVideo = true;
			disconnectCast();
			hideControls();
			MediaPlayerBase.configureSurface(codecMode, videoSurface.getHolder());
			videoSurface.setVisibility(View.VISIBLE);
			// Message 1 polls every 250 ms until playback starts; message 4 opens the stream after
			// the precache delay, and surfaceCreated can send it sooner. Removing earlier 4s keeps
			// a single open pending.
			handler.sendEmptyMessageDelayed(1, 250);
			handler.removeMessages(4);
			handler.sendEmptyMessageDelayed(4,
					(int) (playlist.precache * 1000));
		}
	}

	private void stopPlayback() {
		// Controls are shown only when no touch gesture is active.
		if (touchMode == 0) {
			showControls();
		}
		releasePlayer();
        // If the cast stop fails, showFailure tears everything down and the UI reset below is
        // skipped.
        if (remoteMediaPlayer != null) {
            try {
                remoteMediaPlayer.stop(castApiClient);
            } catch (Exception ex) {
                Log.w("vega", "fail to stop video cast", ex);
                showFailure();
                return;
            }
        }
		videoSurface.setVisibility(View.INVISIBLE);
		posterImage.setVisibility(View.VISIBLE);
		posterImage.setImageDrawable(null);
		playButton.setImageResource(DrawableRes.ic_video_play);
		// The local player is already released, so this yields playPosition plus the last cached
		// offset, while casting it reads the remote position; the result becomes the new start and
		// the offset resets.
		playPosition = getPlaybackPosition();
		positionOffset = 0;
	}

	final boolean playPrevious() {
		if (playlist == null) {
			return false;
		}

		// The current path is located in episodes; at the first index or when absent there is no
		// previous episode.
		int pos = Arrays.asList(playlist.episodes).indexOf(
				videoPath);
		if (pos <= 0) return false;

		int time = getPlaybackPosition();
		// The previous episode is always saved with sync. The playlist is cleared so bindVideo
		// disables the controls until the new one loads, and message 17 switches at once with no
		// countdown.
		savePlaybackState(time, true, false);
		String next = playlist.episodes[pos - 1];
		stopPlayback();
		playlist = null;
		bindVideo(next);
        durationText.setText("--:--");
        showInfo(TextFormat.getFileName(next, false));
		handler.obtainMessage(17, next).sendToTarget();
		return true;
	}

	boolean playNext(boolean ignoring, boolean forced) {
		if (playlist == null) {
			return false;
		}

		int pos = Arrays.asList(playlist.episodes).indexOf(
				videoPath);
		if (pos < 0 || pos + 1 >= playlist.episodes.length)
			return false;

		int time = getPlaybackPosition();
		// forced decides whether the history save runs the close thread. ignoring skips the
		// END_DELAY countdown and sends message 17 at once; otherwise message 16 counts down
		// first.
		savePlaybackState(time, forced, false);
		String next = playlist.episodes[pos + 1];
		stopPlayback();
		playlist = null;
		bindVideo(next);
        durationText.setText("--:--");
        showInfo(TextFormat.getFileName(next, false));
		if (ignoring) {
			handler.obtainMessage(17, next).sendToTarget();
		} else {
			handler.obtainMessage(16, END_DELAY, 0, next)
					.sendToTarget();
		}
		return true;
	}

	private boolean hasPrevious() {
		// True only when the current path is in episodes past index 0.
		return playlist != null
                && Arrays.asList(playlist.episodes).indexOf(
                videoPath) > 0;
	}

    private boolean hasNext() {
        // The same test as playNext's, so a next file reported here is one it plays.
        int pos = playlist == null ? -1 : Arrays.asList(playlist.episodes).indexOf(videoPath);
        return pos >= 0 && pos + 1 < playlist.episodes.length;
    }

    final void playNextOrFinish() {
		// Used when the next episode should start at once with no countdown; without one the
		// activity finishes.
		if (hasNext()) {
			playNext(true, false);
		} else {
			finish();
		}
	}

	private boolean isPlaying() {
		boolean playing = false;
		// For the cast player, a missing status counts as not playing.
		if (remoteMediaPlayer != null) {
			MediaStatus status = remoteMediaPlayer
					.getMediaStatus();
			playing = status != null && status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
		} else if (player != null) {
			playing = player.isPlaying();
		}
		return playing;
	}

	private void startPlayer() {
		// Cancels the pause timeout (message 12), so a resumed player is not stopped ten minutes
		// later. The local branch expects a non-null player.
		handler.removeMessages(12);
		if (remoteMediaPlayer != null) {
			try {
				remoteMediaPlayer.play(castApiClient);
			} catch (Exception ex) {
				Log.w("vega", "fail to play video cast", ex);
				showFailure();
			}
		} else {
			player.start();
		}
	}

	private void pausePlayer() {
		// Clears every pending message, which also stops the progress polling of message 6.
		handler.removeCallbacksAndMessages(null);
		if (remoteMediaPlayer != null) {
			try {
				remoteMediaPlayer.pause(castApiClient);
			} catch (Exception ex) {
				Log.w("vega", "fail to pause video cast", ex);
				showFailure();
			}
		} else {
			player.pause();
		}
	}

	protected void syncPlayState(boolean play) {
		final boolean currentPlay = isPlaying();
		// Toggles only when the current state differs, so repeated play or pause keys are
		// idempotent.
		if (play != currentPlay) {
			togglePlayPause();
		}
	}

	protected void togglePlayPause() {
		// With no player the stream is prepared from the saved position. rtsp URLs are stopped
		// instead of paused and prepared again to resume.
		if (remoteMediaPlayer == null && player == null) {
			prepareAt(playPosition);
		} else if (videoUrl.startsWith("rtsp://")) {
			if (isPlaying()) {
				stopPlayback();
				seekTo(playPosition, false, false);
			} else {
				prepareAt(playPosition);
			}
		} else if (isPlaying()) {
			pausePlayer();
			playButton.setImageResource(DrawableRes.ic_video_play);
			// stop the player after ten minutes of pause
			Message message = handler.obtainMessage(12,
					getPlaybackPosition(), 0);
			handler.sendMessageDelayed(message, 10 * 60 * 1000);
			if (touchMode == 0)
				showControls();
		} else {
			startPlayer();
			playButton.setImageResource(DrawableRes.ic_video_pause);
			// Restarts the progress polling that pausePlayer's clearing of messages ended.
			handler.sendEmptyMessage(6);
			if (castDevice == null) {
				if (touchMode == 0)
					hideControls();
			}
		}
	}

	/**
	 * While a SeekTask is running, the request only overwrites pendingSeek and its flags.
	 * Earlier queued targets are dropped. async asks SeekTask for key frames only.
	 */
	private int seekTo(int pos, boolean resume, boolean async) {
		// The key-frame flag is updated even when the request is only queued, so the latest caller
		// decides it. Returns pos as given.
		seekKeyFrameOnly = async;
		if (seekTask != null
				&& seekTask.getStatus() == AsyncTask.Status.RUNNING) {
			synchronized (this) {
				pendingSeek = pos;
			}
			resumeAfterSeek = resume;
		} else {
			pendingSeek = -1;
			resumeAfterSeek = resume;
			seekTask = new SeekTask(this);
			seekTask.execute(pos);
		}
		return pos;
	}

	private void cancelSeek() {
		// cancel(false) lets a running task finish its work, while the queued target is dropped.
		pendingSeek = -1;
		if (seekTask != null) {
			seekTask.cancel(false);
			seekTask = null;
		}
	}

	protected void cycleZoom() {
		int next;
		// From a pinch zoom the cycle restarts at fit; otherwise it advances modulo 5, so 16x9
		// wraps to fit. The toast shows the mode applyZoom actually chose: with zoomLimited, fit
		// is followed by FILL, not AUTO_CROP.
		if (zoomMode >= ZOOM_PINCH) {
			next = ZOOM_AUTO_FIT;
		} else {
			next = (zoomMode + 1) % (ZOOM_16x9 + 1);
		}

		applyZoom(next);
		showToast(DrawableRes.ic_video_zoom, zoomMode, zoomHintIds[zoomMode]);
	}

	protected void applyZoom(int modeOrDiff) {
		// The mode is recorded even when layout is skipped: with no playlist, no root size or no
		// video size it returns early, and message 13 re-applies it once the surface size is
		// known.
		if (modeOrDiff >= ZOOM_PINCH) {
			pinchZoom(modeOrDiff - ZOOM_PINCH);
			return;
		}

		int mode = modeOrDiff;
		if (zoomLimited && mode == ZOOM_AUTO_CROP) {
			mode = ZOOM_FILL;
		}
		if (zoomFillOnly && (mode == ZOOM_FILL || mode == ZOOM_4x3 || mode == ZOOM_16x9)) {
			mode = ZOOM_AUTO_FIT;
		}

		zoomMode = mode;
		if (zoomButton != null)
			zoomButton.setImageLevel(mode);
		if (playlist == null)
			return;

		int parentWidth = rootLayout.getWidth();
		int parentHeight = rootLayout.getHeight();
		if (parentWidth == 0 || parentHeight == 0)
			return;

		// Width is corrected for pixel aspect; for example, 720 × 1.185 gives 853 with the height
		// kept.
		int videoWidth = (int) (this.videoWidth * pixelAspect);
		int videoHeight = this.videoHeight;
		if (videoWidth == 0 || videoHeight == 0)
			return;

		int scaleMode = mode;
		// 4x3 and 16x9 impose their own height and then fit; for a 640-wide video, 16x9 gives 360
		// high, and on a 1920x1080 root it fits exactly at 1920x1080.
		if (mode == ZOOM_4x3) {
			videoHeight = videoWidth * 3 / 4;
			scaleMode = ZOOM_AUTO_FIT;
		} else if (mode == ZOOM_16x9) {
			videoHeight = videoWidth * 9 / 16;
			scaleMode = ZOOM_AUTO_FIT;
		}
		if (scaleMode == ZOOM_AUTO_FIT) {
			// Fit uses cross-multiplication: 640x480 on 1920x1080 gives 691200 < 921600, so the
			// width becomes 640 × 1080 / 480 = 1440, giving 1440x1080. Crop chooses the other
			// side: 480 × 1920 / 640 = 1440 high, giving 1920x1440.
			if (videoWidth * parentHeight > videoHeight * parentWidth) {
				parentHeight = videoHeight * parentWidth / videoWidth;
			} else {
				parentWidth = videoWidth * parentHeight / videoHeight;
			}
		} else if (scaleMode == ZOOM_AUTO_CROP) {
			if (videoWidth * parentHeight < videoHeight * parentWidth) {
				parentHeight = videoHeight * parentWidth / videoWidth;
			} else {
				parentWidth = videoWidth * parentHeight / videoHeight;
			}
		} else if (scaleMode != ZOOM_FILL) {
			parentWidth = videoWidth;
			parentHeight = videoHeight;
		}
		setVideoSize(parentWidth, parentHeight);
	}

	// returns -minHeight at the lower limit, maxHeight at the upper limit, else 0
	private int pinchZoom(int height) {
		// The height is clamped between the fit height and the crop height. For a 1920x800 video
		// on 1920x1080, 1200 clamps to 1080, the width becomes 2592 and 1080 is returned; 700
		// clamps to 800 and -800 is returned.
		if (playlist == null) {
			return 0;
		}
		int parentWidth = rootLayout.getWidth();
		int parentHeight = rootLayout.getHeight();
		if (parentWidth == 0 || parentHeight == 0)
			return 0;

		int videoWidth = (int) (this.videoWidth * pixelAspect);
		int videoHeight = this.videoHeight;
		if (videoWidth == 0 || videoHeight == 0)
			return 0;

		int minHeight = parentHeight;
		int maxHeight = minHeight;
		if (videoWidth * parentHeight > videoHeight * parentWidth) {
			minHeight = videoHeight * parentWidth / videoWidth;
		} else {
			maxHeight = videoHeight * parentWidth / videoWidth;
		}

		height = Math.max(minHeight, Math.min(height, maxHeight));

		int width = videoWidth * height / videoHeight;
		setVideoSize(width, height);
		// The height is encoded into zoomMode, so it is saved to history and restored like a
		// preset mode.
		zoomMode = ZOOM_PINCH + height;
		if (zoomButton != null)
			zoomButton.setImageLevel(zoomMode);
		return height <= minHeight ? -minHeight : (height < maxHeight ? 0
				: maxHeight);
	}

	private void setVideoSize(int width, int height) {
		if (fixedSurfaceSize) {
			videoSurface.getHolder().setFixedSize(width, height);
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		// Margins centre the view, and an odd remainder goes right or bottom: a gap of 3 gives 1
		// left and 2 right. A cropped size gives negative margins, so it overflows evenly on both
		// sides.
		int deltaX = rootLayout.getWidth() - width;
		int deltaY = rootLayout.getHeight() - height;
		lp.setMargins(deltaX / 2, deltaY / 2, deltaX - deltaX / 2, deltaY
				- deltaY / 2);
		videoSurface.setLayoutParams(lp);
		// The poster gets the same box, so it lines up with the video.
		posterImage.setLayoutParams(lp);
	}

    private void resumeAfterFocus() {
        // Only resumes what pauseActivity found playing, and clears the flag so a later focus gain
        // does not restart playback the user left paused.
        if (playingBeforePause) {
            syncPlayState(true);
            playingBeforePause = false;
        }
    }

    private void pauseActivity() {
        // Background loading and seeking are cancelled first. A finishing activity saves and tears
        // everything down; otherwise only local playback is paused, and a cast session keeps
        // running.
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        cancelSeek();
        playingBeforePause = isPlaying();

        if (isFinishing()) {
            savePosition();
        } else {
            if (castDevice == null) {
                syncPlayState(false);
                hideControls();
            }
        }
    }

	private void savePosition() {
		// Within 10 s of the end after an end request counts as fully watched: duration 600000 and
		// position 595000 give 600000. Teardown precedes the save, which waits for the close
		// thread.
		int pos = playPosition + positionOffset;

		if (endRequested && durationMs > 0 && pos + 10000 >= durationMs) {
			pos = durationMs;
		}
		resetPlayer();
		playPosition = pos;
		positionOffset = 0;
		savePlaybackState(playPosition, true, true);
	}

	private void onPlaybackEnded() {
		// Auto-next plays the next episode with the countdown; otherwise it marks the end and
		// finishes.
		if (autoNextEnabled && hasNext()) {
            playNext(false, true);
		} else {
			endRequested = true;
			finish();
		}
	}

	private void savePlaybackState(int pos, boolean sync, boolean waiting) {
		Thread closeThread = null;
		if (sync) {
            // The ratio is a percentage, for example 30000 of 120000 gives 25.0, or -1 when the
            // duration is unknown; it goes to CloseVideoThread, which runs alongside the history
            // write.
            double ratio = (durationMs > 0) ? (100.0 * pos / durationMs)
                    : -1.0;
            closeThread = new CloseVideoThread(this, ratio);
            closeThread.start();
		}
		PlaybackRecord record = historyStore.getPlaybackRecord(this, videoPath);
		// The record stores seconds and the zoom mode; only sync saves also remember this path as
		// the last played.
		record.duration = (pos / 1000.0);
		record.subtitleTrack = zoomMode;
		historyStore.recordHistory(this, record);
		if (sync) {
			historyStore.putValue(
					"video.last.play", videoPath);
		}
		if (closeThread != null && waiting) {
			try {
				// When waiting, the close thread gets at most 5 seconds; an interruption simply
				// ends the wait.
				closeThread.join(5000);
			} catch (InterruptedException ex) {
			}
		}
	}

	final void showFailure() {
		// Resetting to the default route keeps the next playAt from trying to cast again. Showing
		// the dialog after state is saved throws IllegalStateException, which is swallowed.
		resetPlayer();
        if (mediaRouter != null) {
            mediaRouter.selectRoute(mediaRouter.getDefaultRoute());
        }
		try {
			MessageDialog.newFatal(StringIds.title_video_fail,
					StringIds.msg_video_fail).show(getSupportFragmentManager(), "video-fail");
		} catch (IllegalStateException ex) {
			// ignore it
		}
	}

	final void showCompatibilityDialog() {
		try {
			// Yes sends message 14, which switches codec and restarts; No sends message 15, which
			// finishes.
			MessageDialogFragment.newInstance(
					android.R.drawable.ic_dialog_alert,
					StringIds.title_compatibility,
					StringIds.msg_compatibility,
					StringIds.btn_yes,
					handler.obtainMessage(14),
					StringIds.btn_no,
					handler.obtainMessage(15)).show(
					getSupportFragmentManager(), "video-compatibility");
		} catch (IllegalStateException ex) {
			// ignore it
		}
	}

	protected boolean applySurfaceSize(SurfaceView surface, final int width,
			final int height) {
		// Remove-then-send coalesces re-layout requests into one pending message 13.
		if (!fixedSurfaceSize) {
			surface.getHolder().setFixedSize(width, height);
		}
		handler.removeMessages(13);
		handler.sendEmptyMessage(13);

		// true when playback should wait for the surface to be resized
		return !fixedSurfaceSize;
	}

    @Override
	public boolean onError(MediaPlayerBase mp, int what, int extra) {
        // Errors after finishing, or with the surface detached from a window, are swallowed.
        if (isFinishing() || videoSurface.getWindowToken() == null) {
            return true;
        }
		// (1, -1003) is treated as the end of the video. (1, -9999) on Gingerbread MR1 or older
		// with a "soft" codec switches to "safe", turns off both soft acceleration settings and
		// reopens through message 11. Listed codes on the "android" codec of the same versions,
		// reached within the first 5 s of the stream, trigger a full reload; everything else
		// triggers a partial reload.
		if (what == 1 && extra == -1003) {
			onPlaybackEnded();
		} else {
			if (what == 1 && extra == -9999) {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1
						&& codecMode.startsWith("soft")) {
					codecMode = "safe";
					SettingsManager.setBooleanSetting(this, "soft_video_accel", false);
					SettingsManager.setBooleanSetting(this, "soft_audio_accel", false);
					resetPlayer();
					handler.sendEmptyMessage(11);
					return true;
				}
			} else {
				boolean retryable = what == 1 && extra == 26
						|| what == 1 && extra == Integer.MIN_VALUE
						|| what == 1 && extra == -2147467259
						|| what == 1 && extra == -2147219821
						|| what == -4 && extra == -4;
				if (retryable && positionOffset < 5000
	                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1
	                    && codecMode.equals("android")) {
	                startAsyncReload(true);
	                return true;
				}
			}
			startAsyncReload(false);
		}
		return true;
	}

    @Override
	public void onCompletion(MediaPlayerBase mp) {
		onPlaybackEnded();
	}

    @Override
	public void onBufferingUpdate(MediaPlayerBase mp, int percent) {
		// The percent shows only while the spinner is visible; 0 and 100 are skipped.
		if (loadingView.isShown() && percent > 0
				&& percent < 100) {
			progressText.setText(percent + "%");
		}
	}

    @Override
	public void onPrepared(MediaPlayerBase mp) {
		final int width = mp.getVideoWidth();
		final int height = mp.getVideoHeight();
		loadingVideo = false;
		videoPrepared = true;
		// A zero size, as from audio-only media, starts at once. Otherwise, when the surface must
		// be resized and its size does not yet match, starting waits for surfaceChanged to send
		// message 5.
		if (width != 0 && height != 0) {
			videoWidth = width;
			videoHeight = height;
			if (applySurfaceSize(videoSurface, width, height)) {
				if (surfaceWidth != width || surfaceHeight != height) {
					return;
				}
			}
		}
		handler.sendEmptyMessage(5);
	}

    @Override
	public void onVideoSizeChanged(MediaPlayerBase mp, int width, int height) {
		// Zero sizes are ignored, so the last real size is kept.
		if (width != 0 && height != 0) {
			videoWidth = width;
			videoHeight = height;
			applySurfaceSize(videoSurface, width, height);
		}
	}

    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		// Completes the deferred start from onPrepared once the surface reaches the video size.
		if (player != null && videoPrepared) {
			if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
				handler.sendEmptyMessage(5);
			}
		}
	}

    @Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		// If playAt ran before the surface existed, the stream opens now unless a message 4 is
		// already pending.
		if (loadingVideo && player == null && remoteMediaPlayer == null) {
			if (!handler.hasMessages(4))
				handler.sendEmptyMessage(4);
		}
	}

    @Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player cannot outlive its surface, so both local and cast playback are torn down.
		surfaceHolder = null;
		resetPlayer();
	}

	private void toggleLock() {
		locked = !locked;
		// Locking hides the controls unless casting; each state change shows a toast.
		if (locked) {
			if (castDevice == null) {
				hideControls();
			}
			showToast(DrawableRes.ic_video_ind_lock, 0,
					StringIds.hint_video_lock_on);
		} else {
			showToast(DrawableRes.ic_video_ind_unlock, 0,
					StringIds.hint_video_lock_off);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int code = event.getKeyCode();
		// A long press on back toggles the lock once per press; the following key-up is swallowed.
		// A short press while locked shows a prompt instead of leaving.
		if (code == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.isLongPress()) {
				if (!longPressHandled) {
					longPressHandled = true;
					toggleLock();
				}
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				if (longPressHandled) {
					longPressHandled = false;
				} else {
					if (locked) {
						showToast(DrawableRes.ic_video_ind_lock, 0,
								StringIds.hint_video_lock_prompt);
					} else {
						onBackPressed();
					}
				}
			}
		} else if (!locked || code == KeyEvent.KEYCODE_VOLUME_DOWN
				|| code == KeyEvent.KEYCODE_VOLUME_UP
				|| code == KeyEvent.KEYCODE_VOLUME_MUTE) {
            if (castApiClient != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    setVolume(getVolume() - 0.05f);
                } else if (code == KeyEvent.KEYCODE_VOLUME_UP) {
                    setVolume(getVolume() + 0.05f);
                } else if (code == KeyEvent.KEYCODE_VOLUME_MUTE) {
                    try {
                        final boolean mute = Cast.CastApi.isMute(castApiClient);
                        Cast.CastApi.setMute(castApiClient, !mute);
                    } catch (Exception ex) {
                        Log.w("vega", "can't toggle cast-mute", ex);
                    }
                }
            }
            return super.dispatchKeyEvent(event);
		} else {
			// Keys blocked by the lock are consumed.
			return true;
		}
        // Back key events are consumed in every case.
        return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While locked every touch is consumed without dispatch to any view.
		return locked || super.dispatchTouchEvent(ev);
	}

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector is built lazily and sees every event before the mode logic below.
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(this, new GestureListener(
					this));
		gestureDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (touchMode == 0) {
				// A second finger anchors the vertical midpoint used by pinch zoom.
				if (event.getPointerCount() == 2) {
					gestureAnchor = (event.getY(0) + event.getY(1)) * 0.5f;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting a finger ends a seek gesture, with -1 blocking new gestures; only the last
			// finger up returns the state to 0.
			if (touchMode == 3) {
				endSeekGesture();
				touchMode = -1;
				hideInfo();
				if (pauseOnSeek)
					showControls();
			}
			if (event.getPointerCount() == 1) {
				touchMode = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 0 || touchMode == 4) {
				if (event.getPointerCount() == 2) {
					if (zoomLimited || !VegaFeature.isFullVersion()) {
						// pinch zoom is not supported here
						touchMode = -1;
						break;
					}
					if (touchMode == 0)
						gestureStartValue = videoSurface.getHeight();
					touchMode = 4;
					float centerY = (event.getY(0) + event.getY(1)) * 0.5f;
					float diffY = (gestureAnchor - centerY) * 0.75f;
					int result = pinchZoom(Math.round(gestureStartValue + diffY));
					if ((result < 0 && diffY < 0) || (result > 0 && diffY > 0)) {
						gestureStartValue = Math.abs(result);
						gestureAnchor = centerY;
					}
				}
			}
		}
		// The status panel is hidden unless a gesture is in progress.
		if (touchMode == 0 || touchMode == -1)
			hideStatus();
		return true;
	}


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // wait until playback has started, then hide the overlays
                if (isPlaying() && getPlayerPosition() > 0) {
                    posterImage.setVisibility(View.GONE);
                    posterImage.setImageDrawable(null);
                    loadingView.setVisibility(View.GONE);
                    infoArea.setVisibility(View.GONE);
                    controlArea.setVisibility(View.GONE);
                    if (systemUi.canUpgrade()) {
                        handler.sendEmptyMessageDelayed(3, 60000);
                    }
                    refreshVideo();
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(1, 250);
                }
                return true;
            }
            case 2:
                loadingView.setVisibility(View.VISIBLE);
                return true;
            case 3:
                systemUi.onResume();
                return true;
            case 4:
                // open the video
                try {
                    startPlayback();
                    progressText.setText(StringIds.msg_loading);
                } catch (Throwable e) {
                    Log.i("vega", "can't open video", e);
                    showFailure();
                }
                return true;
            case 5:
                startPlayer();
                handler.sendEmptyMessage(6);
                return true;
            case 6:
                // update the progress and detect the end of the video
                if ((player != null || remoteMediaPlayer != null)) {
                    // The total is read before updateTimeDisplay refreshes the offset. While
                    // playing, the end counts when the position is 3 s past durationMs; otherwise
                    // the next tick lands on the next whole second (time 12345 waits 655 ms).
                    int total = playPosition + positionOffset;
                    int time = updateTimeDisplay();
                    if (isPlaying()) {
                        if (durationMs > 0
                                && getPlaybackPosition() >= durationMs + 3000) {
                            onPlaybackEnded();
                        } else {
                            handler.sendEmptyMessageDelayed(6,
                                    1000 - time % 1000);
                        }
                    } else if (time == playPosition) {
                        int next = total + 3000;
                        if (next >= durationMs) {
                            onPlaybackEnded();
                        }
                    }
                }
                if (!isPlaying()) {
                    refreshVideo();
                }
                return true;
            case 7: {
                // Key-frame preview seek scheduled by large seek jumps.
                seekTo(playPosition, false, true);
                return true;
            }
            case 8: {
                // repeat the relative seek while a seek button is held
                final int arg1 = msg.arg1;
                // Repeats the same relative jump every second until a message 8 removal ends it.
                seekRelative(arg1);
                handler.sendMessageDelayed(
                        handler.obtainMessage(8, arg1, 0),
                        1000);
                return true;
            }
            case 9: {
                // Runs the target queued while the previous SeekTask ran and clears it.
                seekTask = new SeekTask(this);
                seekTask.execute(pendingSeek);
                pendingSeek = -1;
                return true;
            }
            case 10:
                // Collapses duplicate reload requests before preparing.
                handler.removeMessages(10);
                prepareAt(playPosition);
                return true;
            case 11:
                prepareAt(playPosition);
                return true;
            case 12: {
                // Ten-minute pause timeout: releases the player and seeks back to the position
                // captured when pausing.
                stopPlayback();
                seekTo(msg.arg1, false, false);
                return true;
            }
            case 13: {
                applyZoom(zoomMode);
                return true;
            }
            case 14: {
                // switch to the compatible codec and restart
                codecMode = SettingsManager.getBooleanSetting(this,
                        "soft_video_accel") ? "soft-v" : "safe";
                streamProtocol = "httplive";
                SettingsManager.setBooleanSetting(this,
                        "soft_codec", true);
                resetPlayer();
                handler.sendEmptyMessage(11);
                return true;
            }
            case 15: {
                finish();
                return true;
            }
            case 16: {
                // count down before playing the next video
                if (msg.arg1 > 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    progressText.setText(getString(
                            StringIds.msg_wait_for_next,
                            msg.arg1));
                    handler.sendMessageDelayed(handler.obtainMessage(
                            16, msg.arg1 - 1, 0, msg.obj),
                            1000);
                } else {
                    handler.obtainMessage(17, msg.obj).sendToTarget();
                }
                return true;
            }
            case 17: {
                progressText.setText("");
                // The playlist is cleared so the new path is loaded from position 0 by
                // PrepareMediaTask.
                videoPath = (String) msg.obj;
                playlist = null;
                firstStart = false;
                prepareAt(0);
                return true;
            }
            case 18: {
                hideControls();
                return true;
            }
            case 19: {
                onPlaybackEnded();
                return true;
            }
		}
		// Unknown codes are left unhandled.
		return false;
	}

    protected void beginSeek() {
        // Starts a seek once: disables play, shows the spinner only when no touch gesture runs,
        // and stops playback so playPosition holds the current position to offset from.
        if (!seeking) {
            seeking = true;
            playButton.setEnabled(false);
            if (touchMode == 0) {
                progressText.setText(StringIds.msg_seeking);
                loadingView.setVisibility(View.VISIBLE);
            }
            stopPlayback();
        }
    }

	protected void seekRelative(int offset) {
		updateSeekPosition(offset, true);
	}

	protected void updateSeekPosition(int offset, boolean updateBar) {
		// Ignored unless a seek is in progress. The target clamps to 0..durationMs. Jumps of 12 s
		// or more schedule a key-frame preview 500 ms later, restarted by each jump, so the 15 s
		// media-key jump previews and a 5 s jump does not.
		if (!seeking) {
			return;
		}
		playPosition += offset;
		if (playPosition < 0)
			playPosition = 0;
		else if (playPosition > durationMs)
			playPosition = durationMs;
		timeText.setText(TextFormat.formatTime(playPosition / 1000.0));
		if (updateBar) {
			seekBar.setProgress(playPosition / 1000);
		}
		if (Math.abs(offset) >= 12000) {
			handler.removeMessages(7);
			handler.sendEmptyMessageDelayed(7, 500);
		}
	}

	protected void endSeekGesture() {
		finishSeek(false);
	}

	protected void finishSeek(boolean reload) {
		// Ends a seek once: reload prepares the stream from scratch, otherwise seekTo runs with
		// resume set.
		if (seeking) {
			seeking = false;
			handler.removeMessages(7);
			if (reload) {
				prepareAt(playPosition);
			} else {
				seekTo(playPosition, true, false);
			}
		}
	}

	protected void seekWithGesture(int seek) {
		// One jump happens now; holding repeats it after SCALE_TIMEOUT through message 8.
		beginSeek();
		seekRelative(seek);

		handler.removeMessages(8);
		handler.sendMessageDelayed(
				handler.obtainMessage(8, seek, 0),
				SCALE_TIMEOUT);
	}

	protected void stopSeekGesture() {
		handler.removeMessages(8);
		endSeekGesture();
	}

	protected float getScreenBrightness() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		float brightness = lp.screenBrightness;
		// A negative window value means the system brightness applies; it is read as 0 to 255 with
		// 128 as the default, so 128 gives about 0.5.
		if (brightness < 0) {
			brightness = Settings.System.getInt(
					getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
		}
		return brightness;
	}

	protected float setScreenBrightness(float value) {
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Clamped to 0.05 through 1.0; returns the value applied.
		value = Math.max(0.05f, Math.min(value, 1.0f));
		lp.screenBrightness = value;
		getWindow().setAttributes(lp);
		return value;
	}

	protected float getVolume() {
		// Returns 0 to 1; the cast volume falls back to 0 on failure, and the local value is the
		// stream's ratio, for example 7 of 15 gives about 0.47.
		if (castApiClient != null) {
			try {
				return (float) Cast.CastApi.getVolume(castApiClient);
			} catch (Exception ex) {
				Log.w("vega", "can't get cast_volume", ex);
				return 0;
			}
		} else {
			final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			final int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			return vol / (float) max;
		}
	}

	protected float setVolume(float value) {
		if (castApiClient != null) {
			final double vol = Math.max(0, Math.min(1, value));
			try {
				Cast.CastApi.setVolume(castApiClient, vol);
			} catch (Exception ex) {
				Log.w("vega", "can't set cast_volume", ex);
			}
			return (float) vol;
		} else {
			final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			final int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Locally the value rounds to whole volume steps: max 15 and 0.5 give 8, returning
			// about 0.533; cast volume is clamped to 0 to 1.
			int vol = Math.round(max * value);
			vol = Math.max(0, Math.min(vol, max));
			am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			return vol / (float) max;
		}
	}

	protected void showGestureHelp() {
		hideControls();
		// Hides the controls and lists gesture help centred over the video, omitting zoom when
		// zoomLimited; the popup is held weakly for dismissal on rotation.
		ListPopup helpPanel = new ListPopup(this,
				LayoutRes.info_video_help,
				LayoutRes.item_video_help, true);
		helpPanel.setBackgroundResource(DrawableRes.bg_video_panel);
		helpPanel.addItem(DrawableRes.help_brightness, StringIds.help_brightness,
				StringIds.help_brightness_desc, null);
		helpPanel.addItem(DrawableRes.help_volume, StringIds.help_volume,
				StringIds.help_volume_desc, null);
		if (!zoomLimited) {
			helpPanel.addItem(DrawableRes.help_zoom, StringIds.help_zoom,
					StringIds.help_zoom_desc, null);
		}
		helpPanel.addItem(DrawableRes.help_seek, StringIds.help_seek,
				StringIds.help_seek_desc, null);
		helpPanel.addItem(DrawableRes.help_skip, StringIds.help_skip,
				StringIds.help_skip_desc, null);
		helpPanel.addItem(DrawableRes.help_play, StringIds.help_play,
				StringIds.help_play_desc, null);
		helpPanel.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
		helpPanelRef = new WeakReference<>(helpPanel);
	}

	protected void showStatus(int iconId, float value, String text) {
		statusIcon.setImageResource(iconId);
		statusText.setText(text);
		// The value is a fraction of the bar's max, so 0.25 on a max of 100 shows 25.
		statusProgress.setProgress(Math
				.round(statusProgress.getMax() * value));
		statusArea.setVisibility(View.VISIBLE);
	}

	protected void hideStatus() {
		statusArea.setVisibility(View.GONE);
	}

	protected void showToast(int imageId, int imageLevel, int messageId) {
		showToastMessage(imageId, imageLevel, getString(messageId));
	}

	protected void showToastMessage(int imageId, int imageLevel,
			CharSequence message) {
		// One custom toast is built lazily and reused, so a new message replaces the one shown; a
		// negative imageLevel keeps the previous level.
		if (toast == null) {
			toast = new Toast(this);
			View view = getLayoutInflater().inflate(LayoutRes.info_toast, null);
			toast.setView(view);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		View view = toast.getView();
		ImageView image = (ImageView) view.findViewById(ViewResIds.image);
		image.setImageResource(imageId);
		if (imageLevel >= 0) {
			image.setImageLevel(imageLevel);
		}
		((TextView) view.findViewById(ViewResIds.text_status)).setText(message);
		toast.show();
	}

	/**
	 * INFO_APP means systemUi showed its own UI, INFO_ALWAYS means the info area was visible
	 * before showInfo so hideInfo leaves it, and INFO_NONE means hideInfo hides it.
	 */
	static final int INFO_NONE = 0;
	static final int INFO_ALWAYS = 1;
	static final int INFO_APP = -1;
	private int infoState;

	protected void showInfo(String path) {
		if (systemUi.canUpgrade()) {
			infoState = INFO_APP;
			systemUi.onResume();
		} else {
			if (infoArea.isShown()) {
				infoState = INFO_ALWAYS;
			} else {
				infoState = INFO_NONE;
			}
		}
		infoArea.setVisibility(View.VISIBLE);
		titleText.setText(path);
	}

	protected void hideInfo() {
		// Also restores the short file name that showInfo replaced, and resets the state.
		if (infoState < 0) {
			if (handler.hasMessages(3)) {
				systemUi.onCreate();
			}
		} else if (infoState == INFO_NONE) {
			infoArea.setVisibility(View.GONE);
		}
		String path = TextFormat.getFileName(videoPath, false);
		titleText.setText(path);

		infoState = INFO_NONE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Key-down only presses buttons visually; the action runs on key-up. Rewind and
		// fast-forward start a seek and jump 15 s at once.
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_STOP:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			playButton.setPressed(true);
			return true;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (nextButton != null)
				nextButton.setPressed(true);
			return true;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			if (rewindButton != null)
				rewindButton.setPressed(true);
			beginSeek();
			seekRelative(-15000);
			return true;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			if (forwardButton != null)
				forwardButton.setPressed(true);
			beginSeek();
			seekRelative(15000);
			return true;
		case KeyEvent.KEYCODE_PROG_RED:
		case KeyEvent.KEYCODE_PROG_GREEN:
			if (zoomButton != null) {
				zoomButton.setPressed(true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// A long press jumps 5 minutes (300000 ms) in the key's direction, when a seek is in
		// progress.
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			seekRelative(-5 * 60000);
			return true;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			seekRelative(5 * 60000);
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			togglePlayPause();
			playButton.setPressed(false);
			return true;
		case KeyEvent.KEYCODE_MEDIA_STOP:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			syncPlayState(false);
			playButton.setPressed(false);
			return true;
		// The next key plays the next episode at once with no countdown and saves with sync.
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (nextButton != null)
				nextButton.setPressed(false);
			playNext(true, true);
			return true;
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			// Releasing rewind or fast-forward ends the seek and resumes playback.
			endSeekGesture();
			if (rewindButton != null)
				rewindButton.setPressed(false);
			if (forwardButton != null)
				forwardButton.setPressed(false);
			return true;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			syncPlayState(true);
			playButton.setPressed(false);
			return true;
		case KeyEvent.KEYCODE_PROG_RED:
		case KeyEvent.KEYCODE_PROG_GREEN:
			if (zoomButton != null)
				zoomButton.setPressed(false);
			cycleZoom();
			return true;
		// Yellow and blue toggle the controls.
		case KeyEvent.KEYCODE_PROG_YELLOW:
		case KeyEvent.KEYCODE_PROG_BLUE:
            toggleControls();
            return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
