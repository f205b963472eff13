/*
 * Full-screen player that hosts one player fragment, loaded with the path and sort order from the
 * launching intent. It passes media and program keys to that fragment and finishes when playback
 * stops. Track changes update the playback label, and a negative playback percent raises a fatal
 * audio dialog. The saved state keeps the player's title under "path", and onCreate prefers it to
 * the intent extra on recreation.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import mobi.mivino.vega.api.MediaInfo;
import mobi.mivino.vega.fragment.MessageDialog;
import mobi.mivino.vega.fragment.MusicPlayerFragment;
import mobi.mivino.vega.fragment.PlayerCallback;
import mobi.mivino.vega.util.TextFormat;
import mobi.mivino.vega.R;
import mobi.mivino.vega.VegaFeature;

public class VegaMusicPlayActivity extends BaseActivity implements PlayerCallback {

	/**
	 * Always created in onCreate, so the key handlers use it without null checks.
	 */
	private MusicPlayerFragment infoFragment;
	private VegaFeature playbackController;
	private ImageButton playButton;
	/**
	 * Looked up in onPostCreate from the player's view; the key handlers use them unchecked.
	 */
	private ImageButton nextButton, prevButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_music);

		Intent intent = getIntent();
		// After recreation the path comes from saved state, but the sort order always comes from
		// the intent.
		String source = savedInstanceState == null ?
				intent.getStringExtra("path") :
				savedInstanceState.getString("path");
		String sort = intent.getStringExtra("sort");
		infoFragment = new MusicPlayerFragment();
		// The source is queued on the fragment before it is attached by the transaction.
		infoFragment.setPendingSource(source, sort, true);
		// replace drops the player that the fragment manager restores on recreation.
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		trans.replace(R.id.frag_music_info, infoFragment);
		trans.commit();
		playbackController = VegaFeature.forActivity(this);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		View infoView = infoFragment.getView();
		playButton = (ImageButton) infoView.findViewById(R.id.btn_play);
		nextButton = (ImageButton) infoView.findViewById(R.id.btn_next);
		prevButton = (ImageButton) infoView.findViewById(R.id.btn_prev);
	}

	@Override
	protected void onDestroy() {
		if (playbackController != null) playbackController.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		playbackController.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		playbackController.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under "path" so onCreate can reopen the same source.
		outState.putString("path", infoFragment.getTitle());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unlike the list activity, there is no layout to rebuild here; only the controller is
		// reactivated.
		playbackController.setActive(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false leaves this activity without an options menu.
		return false;
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false means the search key starts no search here.
		return false;
	}

	/** Shows the audio failure dialog. */
	private void showAudioError() {
		// Showing a dialog can throw IllegalStateException once state is saved; the catch keeps
		// that from crashing the activity.
		try {
			MessageDialog.newFatal(R.string.title_audio_fail,
					R.string.msg_audio_fail)
					.show(getSupportFragmentManager(), "audio-fail");
		} catch (IllegalStateException e) {
			// ignored when the dialog can no longer be shown
		}
	}

	@Override
	public void onPlayingChanged(Fragment sender, int percent) {
		// Only failures matter here; non-negative percents are ignored.
		if (percent < 0) showAudioError();
	}

	@Override
	public void onTrackChanged(Fragment sender, MediaInfo audio) {
		if (audio != null) {
			// A null track leaves the previous label in place.
			String title = TextFormat.getFileName(audio.path, false);
			playbackController.setLabel(title);
		}
	}

	@Override
	public void onPlayerStopped(Fragment sender) {
		// Playback stopping closes the player screen.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same key scheme as the list activity: key down marks the button pressed, and rewind or
		// fast-forward seeks 5000 and tracks the key for a long press.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				playButton.setPressed(true);
				return true;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				nextButton.setPressed(true);
				return true;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				prevButton.setPressed(true);
				return true;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				infoFragment.beginSeek();
				infoFragment.seekBy(-5000);
				event.startTracking();
				return true;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				infoFragment.beginSeek();
				infoFragment.seekBy(5000);
				event.startTracking();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press adds a further 15000 in the held direction.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				infoFragment.seekBy(-15000);
				return true;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				infoFragment.seekBy(15000);
				return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Each key up acts on the player and releases the pressed state from onKeyDown. The rewind
		// and fast-forward keys close the seek with endSeek.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				// intentional no break
			case KeyEvent.KEYCODE_MEDIA_STOP:
				infoFragment.setPlaying(false);
				playButton.setPressed(false);
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				infoFragment.setPlaying(true);
				playButton.setPressed(false);
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				infoFragment.play();
				playButton.setPressed(false);
				return true;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				infoFragment.next();
				nextButton.setPressed(false);
				return true;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				infoFragment.previous();
				prevButton.setPressed(false);
				return true;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				// intentional no break
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				infoFragment.endSeek();
				return true;
			case KeyEvent.KEYCODE_PROG_YELLOW:
				infoFragment.toggleShuffle();
				return true;
			case KeyEvent.KEYCODE_PROG_BLUE:
				infoFragment.cycleRepeat();
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
