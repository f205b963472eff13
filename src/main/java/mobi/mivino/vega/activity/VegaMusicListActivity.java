/*
 * Browses a server's music folders in a list fragment. When the inflated layout has an info panel,
 * it also hosts a player fragment beside the list; otherwise, opening a file or shuffling starts a
 * separate player activity by intent. The fragments report back through the callback methods here
 * (load progress, folder changes, playback percent), and these drive the title, the loading
 * indicator, search results, panel visibility and the "playing" menu item. Media and program keys
 * go to the embedded player when there is one. Without an active server the activity finishes at
 * once and sets nothing up.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import mobi.mivino.vega.api.MediaInfo;
import mobi.mivino.vega.fragment.MusicListFragment;
import mobi.mivino.vega.fragment.MusicListHost;
import mobi.mivino.vega.fragment.MusicPlayerFragment;
import mobi.mivino.vega.fragment.PlayerCallback;
import mobi.mivino.vega.util.TextFormat;
import mobi.mivino.vega.util.ViewUtils;
import mobi.mivino.vega.R;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.VegaFeature;

/**
 * Main music list activity.
 * Shows file list and info panel via seperate fragments.
 */
public class VegaMusicListActivity extends VegaSessionActivity
		implements PlayerCallback, MusicListHost {

	/**
	 * Null when the current layout lacks these views; panel being non-null is the test for the
	 * two-pane layout throughout.
	 */
	private View panel, seamPanel;
	/**
	 * Created only in the two-pane layout, so many methods branch on it being null.
	 */
	private MusicPlayerFragment infoFragment;
	private MusicListFragment listFragment;
	private SettingsManager settings;

	/**
	 * Armed when the player activity started by openMusicPicker returns. The next positive
	 * playback percent then opens the playing folder once and clears it.
	 */
	private boolean awaitingPicker;
	/**
	 * Looked up inside the embedded player's view, so these stay null in the single-pane layout
	 * and the key handlers check them.
	 */
	private ImageButton playButton;
	private ImageButton nextButton, prevButton;
	private MenuItem playingMenuItem;
	/**
	 * Created in initViews, which onCreate calls only when an active server exists.
	 */
	private VegaFeature playbackController;

	public VegaMusicListActivity() {
		super(7);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadTheme();
		super.onCreate(savedInstanceState);

		settings = SettingsManager.getInstance();
		// With no active server the activity finishes, and every field stays null.
		if (settings.getActiveServer() == null) {
			finish();
		} else {
			initViews();
			// Saved state wins over the launch intent, so after recreation the list reopens at the
			// folder written in onSaveInstanceState.
			String dir = savedInstanceState == null ?
					getIntent().getStringExtra("path") :
					savedInstanceState.getString("path");
			String sort = SettingsManager.getSortingType(this, "music");
			listFragment = new MusicListFragment();
			listFragment.openPath(dir, sort);
			// Two-pane layout only; the player is built with an "orientation" argument of -1.
			if (panel != null) {
				infoFragment = new MusicPlayerFragment();
				Bundle args = new Bundle();
				args.putInt("orientation", -1);
				infoFragment.setArguments(args);
			}
			// replace drops the fragments that the fragment manager restores on recreation.
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();
			trans.replace(R.id.frag_music_list, listFragment);
			if (infoFragment != null)
				trans.replace(R.id.frag_music_info, infoFragment);
			trans.commit();
			// The panel stays hidden until the player has a title.
			if (infoFragment != null && infoFragment.getTitle() == null)
				setInfoPanelVisible(false);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Without the embedded player there are no on-screen buttons to mirror media keys, and the
		// three fields stay null.
		if (infoFragment != null) {
			View infoView = infoFragment.getView();
			playButton = (ImageButton) infoView.findViewById(R.id.btn_play);
			nextButton = (ImageButton) infoView.findViewById(R.id.btn_next);
			prevButton = (ImageButton) infoView.findViewById(R.id.btn_prev);
		}
	}

	/**
	 * Called from onCreate and again from onConfigurationChanged. It re-inflates the layout,
	 * re-resolves the panel views and creates a new playback controller.
	 */
	private void initViews() {
		setContentView(R.layout.view_music_list);
		panel = findViewById(R.id.panel);
		seamPanel = findViewById(R.id.seam_panel);
		playbackController = VegaFeature.forActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate took the finish path.
		if (playbackController != null) playbackController.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		playbackController.onResume();
	}

	@Override
	protected void onPause() {
		playbackController.onPause();
		super.onPause();

		// The current folder and sort order are stored on every pause.
		settings.setLastDir(this, listFragment.getCurrentPath());
		SettingsManager.setSortingType(this, "music", listFragment.getSortOrder());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In two-pane mode, the existing fragment views are detached from their old parents, the
		// old hierarchy is released, and the layout is re-inflated for the new configuration. The
		// same views are then reattached, so the fragments keep their state. Each view must leave
		// its old parent first because Android refuses to add a view that already has a parent.
		if (panel != null) {
			View listView = listFragment.getView();
			View infoView = infoFragment.getView();
			((ViewGroup) listView.getParent()).removeView(listView);
			((ViewGroup) infoView.getParent()).removeView(infoView);
			ViewUtils.releaseViews(findViewById(R.id.root));
			initViews();
			//noinspection ConstantConditions
			((ViewGroup) findViewById(R.id.frag_music_list)).addView(listView);
			//noinspection ConstantConditions
			((ViewGroup) findViewById(R.id.frag_music_info)).addView(infoView);
		} else playbackController.setActive(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate in preference to the intent extra.
		outState.putString("path", listFragment.getCurrentPath());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void navigateToPath(String path) {
		listFragment.enterFolder(path);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search first; only otherwise does the list go up a folder.
		if (isSearching()) resetSearch();
		else listFragment.goUp();
	}

	@Override
	protected void onSearchOpened() {
		// The panel stays hidden during search. onSearchClosed shows it again only if the player
		// has a title.
		setInfoPanelVisible(false);
		listFragment.showAllFiles();
	}

	@Override
	protected void onSearchChanged(String newText) {
		listFragment.filter(newText);
	}

	@Override
	protected void onSearchSubmitted(String keyword) {
		listFragment.search(keyword);
	}

	@Override
	protected void onSearchClosed() {
		listFragment.clearFilter();
		setInfoPanelVisible(infoFragment != null && infoFragment.getTitle() != null);
	}

	@Override
	public void onLoaded(Fragment sender, int shown, int total) {
		showSearchResult(shown, total);
	}

	/**
	 * Toggles info panel visibility.
	 * @param visible true to show the info panel.
	 */
	private void setInfoPanelVisible(boolean visible) {
		// Does nothing in the single-pane layout; the panel and its seam always share one
		// visibility.
		if (panel != null) {
			int vis = visible ? View.VISIBLE : View.GONE;
			panel.setVisibility(vis);
			seamPanel.setVisibility(vis);
		}
	}

	@Override
	protected String currentSortOrder() {
		return listFragment.getSortOrder();
	}

	@Override
	protected void onSortOrderChanged(String sortOrder) {
		listFragment.setSortOrder(sortOrder);
	}

	@Override
	protected void onRefresh() {
		listFragment.reloadList(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The "playing" item starts visible only if the list is already playing.
		// onPlayingChanged then toggles it with each buffering update.
		playingMenuItem = menu.add(0, 0, 20,
				R.string.menu_playing)
				.setIcon(R.drawable.op_music_playing)
				.setVisible(listFragment != null && listFragment.isPlaying())
				.setOnMenuItemClickListener(
						new MusicListMenuListener(this));
		// Order 20 keeps this item ahead of the shuffle item's 25.
		MenuItemCompat.setShowAsAction(playingMenuItem,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Shuffle gets a menu item only in single-pane mode.
		if (infoFragment == null) {
			MenuItem shuffleMenuItem = menu.add(0, 0, 25,
					R.string.menu_shuffle)
					.setIcon(R.drawable.op_shuffle)
					.setOnMenuItemClickListener(new ShuffleMenuListener(this));
			MenuItemCompat.setShowAsAction(shuffleMenuItem,
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for request code 16, the code openMusicPicker uses, arms the flag whatever
		// the resultCode.
		if (requestCode == 16) awaitingPicker = true;
	}

	@Override
	public void onLoadStart(Fragment sender) {
		// The player fragment uses the same callback interface, so only the list's loads drive the
		// indicator.
		if (sender == listFragment) startLoading();
	}

	@Override
	public void onLoadProgress(Fragment sender, int count) {
		if (sender == listFragment) updateProgress(count);
	}

	@Override
	public void onLoadStateChanged(Fragment sender, int state) {
		if (sender == listFragment) {
			stopLoading();
			// A negative state marks a failed load and shows the connection error.
			if (state < 0) showConnectError();
		}
	}

	@Override
	public void onPathChanged(Fragment sender, String path) {
		// The search is cleared before the list enters the new folder.
		resetSearch();
		listFragment.enterFolder(path);
	}

	@Override
	public void onFileOpened(Fragment sender, String path) {
		// Two-pane: the embedded player takes the file with the list's sort order. Single-pane: a
		// VIEW_MUSIC intent limited to this package carries "path" and "sort", which
		// VegaMusicPlayActivity reads.
		if (infoFragment != null) {
			setInfoPanelVisible(true);
			infoFragment.setPendingSource(path, listFragment.getSortOrder(), true);
		} else {
			Intent intent = new Intent("mobi.mivino.vega.action.VIEW_MUSIC")
					.setPackage(getPackageName());
			intent.putExtra("path", path);
			intent.putExtra("sort", listFragment.getSortOrder());
			startActivity(intent);
		}
	}

	/** Plays the current folder in shuffle order. */
	protected void playShuffle() {
		// Same routing as onFileOpened, but the whole current folder is sent with "shuffle" as the
		// sort.
		if (infoFragment != null) {
			setInfoPanelVisible(true);
			infoFragment.setPendingSource(
					listFragment.getCurrentPath(), "shuffle", true);
		} else {
			Intent intent = new Intent("mobi.mivino.vega.action.VIEW_MUSIC")
					.setPackage(getPackageName());
			intent.putExtra("path", listFragment.getCurrentPath());
			intent.putExtra("sort", "shuffle");
			startActivity(intent);
		}
	}

	@Override
	public void onRootReached(Fragment sender) {
		openServerList();
	}

	@Override
	public void onFolderOpened(Fragment sender, String path) {
		if (sender == listFragment) {
			updateTitle(path);
			// The playback label shows the folder's name.
			playbackController.setLabel(TextFormat.getFileName(path, true));
		}
	}

	@Override
	public void onPlayingChanged(Fragment sender, int percent) {
		// A negative percent is a failure; 0 hides the playing item and a positive value shows it.
		// For example, 35 with awaitingPicker set opens the playing folder once.
		if (percent < 0) showAudioFailDialog();
		else {
			if (playingMenuItem != null) playingMenuItem.setVisible(percent > 0);
			if (percent > 0 && awaitingPicker) {
				awaitingPicker = false;
				listFragment.openPlayingFolder();
			}
			// Only the player's updates change panel visibility.
			if (sender == infoFragment) setInfoPanelVisible(infoFragment.getTitle() != null);
		}
	}

	@Override
	public void onTrackChanged(Fragment sender, MediaInfo audio) { }

	@Override
	public void onPlayerStopped(Fragment sender) { }

	/**
	 * Single-pane: start the player activity with no path and await its result under code 16.
	 * Two-pane: move the list to the playing folder.
	 */
	protected void openMusicPicker() {
		if (infoFragment == null)
			startActivityForResult(new Intent("mobi.mivino.vega.action.VIEW_MUSIC")
					.setPackage(getPackageName()), 16);
		else listFragment.openPlayingFolder();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key down only shows the pressed state; the action runs in onKeyUp. Rewind and
		// fast-forward seek 5000 at once, and startTracking lets a held key reach onKeyLongPress.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (playButton != null) playButton.setPressed(true);
				return true;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				if (nextButton != null) nextButton.setPressed(true);
				return true;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				if (prevButton != null) prevButton.setPressed(true);
				return true;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				if (infoFragment != null) {
					infoFragment.beginSeek();
					infoFragment.seekBy(-5000);
				}
				event.startTracking();
				return true;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				if (infoFragment != null) {
					infoFragment.beginSeek();
					infoFragment.seekBy(5000);
				}
				event.startTracking();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A held key adds 15000 to the 5000 from key down; holding fast-forward seeks +20000 in
		// total before onKeyUp ends the seek.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				if (infoFragment != null) infoFragment.seekBy(-15000);
				return true;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				if (infoFragment != null) infoFragment.seekBy(15000);
				return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Each key up performs the action and releases the pressed state set in onKeyDown. PAUSE
		// and STOP both call setPlaying(false).
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				// intentional no break
			case KeyEvent.KEYCODE_MEDIA_STOP:
				if (infoFragment != null) infoFragment.setPlaying(false);
				if (playButton != null) playButton.setPressed(false);
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				if (infoFragment != null) infoFragment.setPlaying(true);
				if (playButton != null) playButton.setPressed(false);
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (infoFragment != null) infoFragment.play();
				if (playButton != null) playButton.setPressed(false);
				return true;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				if (infoFragment != null) infoFragment.next();
				if (nextButton != null) nextButton.setPressed(false);
				return true;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				if (infoFragment != null) infoFragment.previous();
				if (prevButton != null) prevButton.setPressed(false);
				return true;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				// intentional no break
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				// Closes the seek opened by beginSeek in onKeyDown.
				if (infoFragment != null) infoFragment.endSeek();
				return true;
			case KeyEvent.KEYCODE_PROG_YELLOW:
				if (infoFragment != null) infoFragment.toggleShuffle();
				return true;
			case KeyEvent.KEYCODE_PROG_BLUE:
				if (infoFragment != null) infoFragment.cycleRepeat();
				return true;
			case KeyEvent.KEYCODE_INFO:
				// intentional no break
			case KeyEvent.KEYCODE_PROG_GREEN:
				// INFO and the green key both open the music picker.
				openMusicPicker();
				return true;
			case KeyEvent.KEYCODE_PROG_RED:
				onRefresh();
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
