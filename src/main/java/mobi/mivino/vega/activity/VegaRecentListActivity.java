/*
 * Shows the recent list in a VideoListFragment and, when the layout has an info panel, a
 * MediaFragment beside it for the selected item; without the panel, a selection starts a separate
 * info activity. The activity is the callback target of both fragments. List load events drive the
 * loading indicator and error display, and path events update either the panel title or the
 * activity title. After a successful load, unless privacy enhancement is on, the first item opens
 * in the empty panel, and clearing the recents goes through a confirmation dialog that posts
 * message 0x10 back to handleMessage.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.fragment.MediaCallback;
import mobi.mivino.vega.fragment.MediaFragment;
import mobi.mivino.vega.fragment.MessageDialogFragment;
import mobi.mivino.vega.fragment.VideoListCallbacks;
import mobi.mivino.vega.fragment.VideoListFragment;
import mobi.mivino.vega.util.TextFormat;
import mobi.mivino.vega.util.ViewUtils;

public class VegaRecentListActivity extends VegaSessionActivity
		implements VideoListCallbacks, MediaCallback {
	private VideoListFragment listFragment;
	private MediaFragment infoFragment;
	private VegaFeature recentManager;
	private SettingsManager appState;
	private boolean privacyEnhanced;
	private View infoPanel, seamPanel;
	private TextView panelTitle; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.loadTheme();
		super.onCreate(savedInstanceState);
		appState = SettingsManager.getInstance();
		// Without an active server there is nothing to list, so the activity closes at once.
		if (appState.getActiveServer()==null) {
			this.finish();
		} else {
			this.initViews();
			listFragment = new VideoListFragment();
			Bundle args = new Bundle();
			// infoPanel is set by initViews, so the two-pane layouts are chosen only after
			// it runs.
			if (infoPanel!=null) {
				args.putInt("layout", LayoutRes.list_video);
				args.putInt("item_layout", LayoutRes.item_video_recent_alt);
			}
			listFragment.setArguments(args);
			if (infoPanel!=null) {
				infoFragment = new MediaFragment();
				args = new Bundle();
				args.putInt("orientation", -1);
				infoFragment.setArguments(args);
			}
			// replace drops the fragments that the fragment manager restores on recreation.
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
			transaction.replace(ViewResIds.frag_video_list, listFragment);
			if (infoFragment!=null) {
				transaction.replace(ViewResIds.frag_video_info, infoFragment);
			}
			transaction.commit();
			// The panel stays hidden until a path is opened, either by a selection or by the first
			// successful load.
			if (infoFragment!=null&&infoFragment.getPath()==null)
				this.setInfoPanelVisible(false);
		}
	}
	
	/**
	 * Runs at creation and again on configuration changes, so it re-reads the views and the
	 * privacy setting and reassigns recentManager each time.
	 */
	private void initViews() {
		this.setContentView(LayoutRes.view_video_list);
		privacyEnhanced = SettingsManager.
				getMainPreferences(this).getBoolean("enhance_privacy", false);
		infoPanel = findViewById(ViewResIds.panel);
		panelTitle = (TextView)findViewById(ViewResIds.text_panel_title);
		seamPanel = findViewById(ViewResIds.seam_panel);
		recentManager = VegaFeature.forActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The clear-recent item is offered only when the server's protocol version is 35 or
		// higher.
		if (appState.getActiveServer().getProtocolVersion()>=35) {
			MenuItemCompat.setShowAsAction(menu.add(0, 0, 10, StringIds.menu_clear_recent).setIcon(DrawableRes.op_clear).
					setOnMenuItemClickListener(new RecentListMenuListener(this)), MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		if (recentManager!=null)
			recentManager.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		recentManager.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		recentManager.onStop();
	}

	/**
	 * In the two-pane layout the fragment views are detached, the content view is re-inflated for
	 * the new configuration, and the same views are reattached, so the fragments are not
	 * recreated; the single-pane layout only calls setActive(true) on recentManager.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (infoPanel!=null) {
			View list = listFragment.getView();
			View info = infoFragment.getView();
			((ViewGroup)list.getParent()).removeView(list);
			((ViewGroup)info.getParent()).removeView(info);
			ViewUtils.releaseViews(findViewById(ViewResIds.root));
			this.initViews();
			((ViewGroup)findViewById(ViewResIds.frag_video_list)).addView(list);
			((ViewGroup)findViewById(ViewResIds.frag_video_info)).addView(info);
			// initViews replaced panelTitle with a new view, so its text is restored from the info
			// fragment's path.
			panelTitle.setText(TextFormat.getFileName(infoFragment.getPath(), false));
		} else {
			recentManager.setActive(true);
		}
	}
	
	@Override
	protected void onRefresh() {
		listFragment.refresh();
	}

	private void setInfoPanelVisible(boolean visible) {
		if (infoPanel!=null) {
			infoPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
			seamPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * The path travels with the list fragment's whole path list, either into the side panel or as
	 * the "path" and "list" extras of a VIEW_INFO intent pinned to this package.
	 */
	private void openPath(String path) {
		ArrayList<String> paths = listFragment.getPaths();
		String[] array = paths.toArray(new String[paths.size()]);
		if (infoFragment!=null) {
			this.setInfoPanelVisible(true);
			infoFragment.open(path, array);
		} else {
			Intent intent = new Intent("mobi.mivino.vega.action.VIEW_INFO").setPackage(this.getPackageName());
			intent.putExtra("path", path);
			intent.putExtra("list", array);
			this.startActivity(intent);
		}
	}

	@Override
	public void onLoadStarted(Fragment source) {
		// Load events from the info fragment do not drive the activity's loading indicator.
		if (source==listFragment) {
			this.startLoading();
		}
	}

	@Override
	public void onLoadProgress(Fragment source, int progress) {
		if (source==listFragment) {
			updateProgress(progress);
		}
	}

	@Override
	public void onLoadFinished(Fragment source, int code) {
		if (source==listFragment) {
			this.stopLoading();
			// A negative code means the load failed and shows the connection error.
			if (code<0) {
				this.showConnectError();
			} else if (!privacyEnhanced&&infoFragment!=null&&infoFragment.getPath()==null) {
				ArrayList<String> paths = listFragment.getPaths();
				if (!paths.isEmpty()) {
					String[] array = paths.toArray(new String[paths.size()]);
					this.setInfoPanelVisible(true);
					infoFragment.open(array[0], array);
				}
			}
		}
	}

	@Override
	public void onVideoSelected(Fragment source, String path) {
		this.openPath(path);
	}

	@Override
	public void onPathChanged(Fragment source, String path) {
		// The info fragment's path changes only the panel title; any other source changes the
		// activity title and gives recentManager a label from the file name.
		if (source==infoFragment) {
			panelTitle.setText(TextFormat.getFileName(path, false));
		} else {
			this.updateTitle(path);
			String fileName = TextFormat.getFileName(path, true);
			recentManager.setLabel(fileName);
		}
	}
	
	@Override
	public void onSeek(Fragment source, double dest) {
		// Seeks from any source are applied to the info fragment.
		infoFragment.seekTo(dest);
	}

	final void showClearRecentDialog() {
		try {
			// show throws IllegalStateException once state has been saved; it is swallowed, so the
			// dialog is then simply not shown.
			MessageDialogFragment dialog = MessageDialogFragment.newInstance(
					android.R.drawable.ic_dialog_alert, StringIds.title_clear_recent,
					StringIds.msg_clear_recent, StringIds.btn_yes,
					this.getHandler().obtainMessage(0x10),
					StringIds.btn_no, null);
			dialog.show(this.getSupportFragmentManager(), "clear-recent");
		} catch (IllegalStateException e) {}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// 0x10 is the message given to the clear-recent dialog as its yes action; it calls
		// refreshPath(null) on the list, and other messages go to the superclass.
		if (msg.what==0x10) {
			listFragment.refreshPath(null);
			return true;
		}
		return super.handleMessage(msg);
	}
}
