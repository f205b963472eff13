/*
 * Shows details for one media path in a MediaFragment and records that path as the last played
 * item. The path comes from the intent on a fresh start or from the saved state after recreation,
 * and the fragment may move to another path, which onPathChanged mirrors into the title, the
 * controller label and the stored last-play value. Touch events go to the fragment first, and
 * going back clears the stored path.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.MotionEvent;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.fragment.MediaCallback;
import mobi.mivino.vega.fragment.MediaFragment;
import mobi.mivino.vega.util.TextFormat;

public class VegaVideoInfoActivity extends VegaSessionActivity implements
		MediaCallback {

	private SettingsManager serverStore;
	private MediaFragment infoFragment;
	private VegaFeature settingsController;

	public VegaVideoInfoActivity() {
		super(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadTheme();
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.view_video_info);

		Intent intent = getIntent();
		String path;
		// Only the path is saved across recreation; the list is always read again from the intent.
		if (savedInstanceState == null) {
			path = intent.getStringExtra("path");
		} else {
			path = savedInstanceState.getString("path");
		}
		String[] list = intent.getStringArrayExtra("list");

		// A recreated activity keeps the fragment that the fragment manager restored with its
		// own saved state.
		infoFragment = (MediaFragment) getSupportFragmentManager().findFragmentById(
				ViewResIds.frag_video_info);
		if (infoFragment == null) {
			infoFragment = new MediaFragment();

			Bundle args = new Bundle();
			args.putString("path", path);
			args.putStringArray("list", list);

			infoFragment.setArguments(args);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(ViewResIds.frag_video_info, infoFragment);
			ft.commit();
		}

		serverStore = SettingsManager.getInstance();
		// Records the path as soon as the screen opens; onPathChanged keeps it current.
		serverStore.setLastPlay(this, path);

		settingsController = VegaFeature.forActivity(this);
	}

	@Override
	protected void onDestroy() {
		if (settingsController != null)
			settingsController.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		settingsController.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		settingsController.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the fragment's current path, which differs from the intent's after a path change.
		outState.putString("path", infoFragment.getPath());
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The fragment gets the touch first; if it consumes the event, normal dispatch is skipped.
		if (infoFragment.handleTouch(event))
			return true;
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		settingsController.setActive(true);
	}

	@Override
	public void onBackPressed() {
		// Going back leaves an empty last-play path.
		serverStore.setLastPlay(this, "");
		super.onBackPressed();
	}

	@Override
	public void onSeek(Fragment fragment, double value) {
		infoFragment.seekTo(value);
	}

	@Override
	public void onLoadStarted(Fragment fragment) {
		startLoading();
	}

	@Override
	public void onLoadFinished(Fragment fragment, int status) {
		stopLoading();
		// Only a negative status raises the failure dialog; the indicator stops in every case.
		if (status < 0) {
			this.showInfoFailDialog();
		}
	}

	@Override
	public void onPathChanged(Fragment fragment, String path) {
		String label = TextFormat.getFileName(path, false);

		// adjust related components for the new label for the new path
		getSupportActionBar().setTitle(label);
		// The label is shared with the controller so it shows the same name as the title.
		settingsController.setLabel(label);
		serverStore.setLastPlay(this, path);
	}

}
