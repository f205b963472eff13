/*
 * Shows one media server: a summary list and, when the layout has a side panel and the
 * "enhance_privacy" preference is off, a recent-items list. Credentials come from intent extras or
 * per-server preferences. Login runs through LoginTask as soon as the activity is created, and the
 * credentials are written back on pause. Dialogs report the user's choice as handler messages,
 * told apart by their what code, and handleMessage turns each code into a retry, a new login, a
 * reload, a clear or finish(). Fragment callbacks drive the loading indicator and, on the first
 * successful load, reopen the last directory.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import mobi.mivino.vega.AnimRes;
import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.api.VegaClient;
import mobi.mivino.vega.fragment.LoginDialog;
import mobi.mivino.vega.fragment.MessageDialog;
import mobi.mivino.vega.fragment.MessageDialogFragment;
import mobi.mivino.vega.fragment.TopListFragment;
import mobi.mivino.vega.fragment.TopListListener;
import mobi.mivino.vega.fragment.VideoListCallbacks;
import mobi.mivino.vega.fragment.VideoListFragment;
import mobi.mivino.vega.util.AppVersion;
import mobi.mivino.vega.util.ViewUtils;

public class VegaServerActivity extends VegaSessionActivity implements
		VideoListCallbacks, TopListListener {

	/**
	 * Read from the "enhance_privacy" preference in initViews; when true the panel is hidden, no
	 * recent fragment is made, and the summary fragment receives it as its "no_samples" argument.
	 */
	private boolean noSamples;
	private TopListFragment summaryFragment;
	private VideoListFragment recentFragment;
	/**
	 * Null when samples are suppressed or the layout has no panel; whether recentFragment and
	 * clearRecentButton exist depends on it.
	 */
	private View panel;
	SettingsManager serverStore;
	private View clearRecentButton;
	String serverName;
	String serverType;
	String serverUri;
	String username;
	String password;
	boolean remember;
	/**
	 * True when the intent carried both a user and a password; loadCredentials and saveCredentials
	 * then do nothing, so intent-supplied credentials never reach the preferences.
	 */
	private boolean skipPersistence;
	/**
	 * True only on a fresh creation; it is cleared after the first successful summary load, so the
	 * jump to the last directory happens once.
	 */
	private boolean firstLaunch;
	private LoginTask loginTask;
	private VegaFeature displayController;
	boolean skipVersionCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that views inflated afterwards use it.
		loadTheme();
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		serverStore = SettingsManager.getInstance();

		serverType = intent.getStringExtra("type");
		serverUri = intent.getStringExtra("uri");

		if (savedInstanceState == null) {
			firstLaunch = true;
			serverName = intent.getStringExtra("name");

			username = intent.getStringExtra("user");
			password = intent.getStringExtra("pass");
			// Only a non-empty user and a non-empty password count. For example, user "a" with
			// password "" gives remember false, so loadCredentials runs and, if preferences exist,
			// replaces both with stored values.
			remember = username != null
					&& username.length() > 0
					&& password != null
					&& password.length() > 0;
			skipPersistence = remember;
			if (!skipPersistence)
				loadCredentials();
		} else {
			firstLaunch = false;
			serverName = savedInstanceState.getString("server.name");

			username = savedInstanceState.getString("server.user");
			password = savedInstanceState.getString("server.pass");
			remember = savedInstanceState.getBoolean("server.remember");
			skipPersistence = savedInstanceState.getBoolean("server.ignore");
		}

		initViews();

		summaryFragment = new TopListFragment();

		Bundle args = new Bundle();
		args.putBoolean("no_samples", noSamples);

		summaryFragment.setArguments(args);

		// The recent list gets its own fragment only when the panel is present; otherwise it is
		// offered as a menu item.
		if (panel != null)
			recentFragment = new VideoListFragment();

		// replace drops the lists that the fragment manager restores on recreation.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ft.replace(ViewResIds.frag_summary_list, summaryFragment);
		if (recentFragment != null)
			ft.replace(ViewResIds.frag_recent_list, recentFragment);

		ft.commit();

		getSupportActionBar().setTitle(serverName);

		// The first login passes true; logins started from dialog results pass false.
		startLogin(true);
	}

	/**
	 * Called from onCreate and again from onConfigurationChanged, and it re-reads the privacy
	 * preference each time, so the panel can appear or vanish on a configuration change.
	 */
	private void initViews() {
		setContentView(LayoutRes.view_root);

		noSamples = SettingsManager.getMainPreferences(this).getBoolean(
				"enhance_privacy", false);
		if (noSamples) {
			View panel = findViewById(ViewResIds.panel);
			if (panel != null) {
				View seam = findViewById(ViewResIds.seam_panel);
				panel.setVisibility(View.GONE);
				seam.setVisibility(View.GONE);
			}
			// The field is nulled even when the layout has a panel, because a hidden panel must
			// not host the recent list.
			this.panel = null;
		} else {
			this.panel = findViewById(ViewResIds.panel);
		}

		// Detaches the listener from the previous layout's button before the new one is bound; on
		// the first call the field is still null.
		if (clearRecentButton != null) {
			clearRecentButton.setOnClickListener(null);
			clearRecentButton = null;
		}

		if (panel != null) {
			this.clearRecentButton = panel.findViewById(ViewResIds.btn_clear_recent);
			if (clearRecentButton != null)
				clearRecentButton
						.setOnClickListener(new ServerButtonClickListener(this));
		}

		displayController = VegaFeature.forActivity(this);
		displayController.setActive(false);
	}

	@Override
	protected void onDestroy() {
		if (displayController != null)
			displayController.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		displayController.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this activity after it was stopped resets the stored last directory to
		// the root.
		serverStore.setLastDir(this, "/");
	}

	@Override
	protected void onPause() {
		displayController.onPause();
		super.onPause();
		// Credentials are written on every pause, so values entered in the login dialog are kept.
		saveCredentials();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelLogin();
		// Removes every pending message and callback, so dialog results queued before the stop are
		// not handled afterwards.
		getHandler().removeCallbacksAndMessages(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (panel != null) {
			// detach the fragment views, rebuild the layout and attach them again
			View summaryView = summaryFragment.getView();
			((ViewGroup) summaryView.getParent()).removeView(summaryView);

			View recentView = null;
			if (recentFragment != null) {
				recentView = recentFragment.getView();
				((ViewGroup) recentView.getParent()).removeView(recentView);
			}

			ViewUtils.releaseViews(findViewById(ViewResIds.root));
			initViews();

			((ViewGroup) findViewById(ViewResIds.frag_summary_list)).addView(summaryView);
			if (recentView != null)
				((ViewGroup) findViewById(ViewResIds.frag_recent_list)).addView(recentView);
		} else {
			displayController.setActive(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys match the ones onCreate reads from a saved state.
		outState.putString("server.name", serverName);
		outState.putString("server.user", username);
		outState.putString("server.pass", password);
		outState.putBoolean("server.remember", remember);
		outState.putBoolean("server.ignore", skipPersistence);

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a recent panel, the recent list is reached through this menu action.
		if (recentFragment == null) {
			MenuItem recentItem = menu.add(0, 0, 10, StringIds.menu_recent).setIcon(
					DrawableRes.op_recent);
			recentItem.setOnMenuItemClickListener(new RecentMenuItemListener(this));
			MenuItemCompat.setShowAsAction(recentItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void startLogin(boolean restore) {
		// A new task replaces one that is pending or finished, but a running login is never
		// doubled.
		if ((loginTask == null)
				|| (loginTask.getStatus() != AsyncTask.Status.RUNNING)) {
			loginTask = new LoginTask(this);
			loginTask.execute(restore);
		}
	}

	private void cancelLogin() {
		if (loginTask != null) {
			// The task is not interrupted, only forgotten, so the next startLogin can start a
			// new one.
			loginTask.cancel(false);
			loginTask = null;
		}
	}

	/**
	 * Missing keys fall back to empty strings and remember true; if the preferences are null, the
	 * current fields are left as they are.
	 */
	final void loadCredentials() {
		if (!skipPersistence) {
			SharedPreferences prefs = serverStore.getPreferencesFor(this,
					serverType, serverUri);
			if (prefs != null) {
				username = prefs.getString("username", "");
				password = prefs.getString("password", "");
				remember = prefs.getBoolean("remember", true);
			}
		}
	}

	private void saveCredentials() {
		if (!skipPersistence) {
			SharedPreferences prefs = serverStore.getPreferencesFor(this,
					serverType, serverUri);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("username", username);
				// The username is always stored, but the password only when remember is set;
				// otherwise an empty string is stored.
				editor.putString("password", remember ? password : "");
				editor.putBoolean("remember", remember);
				editor.commit();
			}
		}
	}

	@Override
	protected void onRefresh() {
		summaryFragment.reload();
	}

	final void showLoginDialog() {
		try {
			// Submitting sends message 12 with the entered values and cancelling sends 14. An
			// IllegalStateException from show is swallowed, so the dialog is silently dropped.
			LoginDialog.newInstance(username, password, remember,
					getHandler().obtainMessage(12), getHandler()
							.obtainMessage(14)).show(getSupportFragmentManager(), "login");
		} catch (IllegalStateException imse) {
		}
	}

	final void showLoginFailedDialog() {
		try {
			// Try again sends 11, which reopens the login dialog; Disconnect sends 14, which
			// finishes the activity.
			MessageDialogFragment.newInstance(android.R.drawable.ic_dialog_alert,
					StringIds.title_login, StringIds.msg_login_failed, StringIds.btn_try_again,
					getHandler().obtainMessage(11), StringIds.btn_disconnect,
					getHandler().obtainMessage(14)).show(getSupportFragmentManager(), "login-fail");
		} catch (IllegalStateException imse) {
		}
	}

	final void showServerTooOldDialog() {
		// Once the user has ignored it for the current app version, the dialog is skipped and login
		// goes on as Continue does.
		if (shouldCheckVersion()) {
			JSONObject appVer = AppVersion.loadServerVersion(this);
			// Either a string resource id or a formatted string. A non-empty "url" from the stored
			// server version switches to the download variant, while an empty one keeps the plain
			// message.
			Object msg = StringIds.msg_server_too_old;

			String url = appVer.optString("url", "");
			if (url.length() > 0)
				msg = getString(StringIds.msg_server_too_old_download, url);

			try {
				MessageDialogFragment.newInstance(android.R.drawable.ic_dialog_alert,
						StringIds.title_incompatible, msg, StringIds.btn_continue,
						getHandler().obtainMessage(15),
						StringIds.btn_disconnect, getHandler().obtainMessage(14))
						.show(getSupportFragmentManager(), "server-too-old");
			} catch (IllegalStateException imse) {
			}
		} else {
			// Skipping the dialog takes the same path as pressing Continue.
			getHandler().sendEmptyMessage(15);
		}
	}

	final void showServerTooNewDialog() {
		try {
			MessageDialog.newFatal(StringIds.title_incompatible,
					StringIds.msg_server_too_new).show(getSupportFragmentManager(), "server-too-new");
		} catch (IllegalStateException imse) {
		}
	}

	void showServerDeprecatedDialog(JSONObject appVer) {
		if (shouldCheckVersion()) {
			// The version is marked before showing, so this notice appears at most once per app
			// version and server preferences.
			markVersionIgnored();

			String url = appVer.optString("url", "");
			String msg = getString(StringIds.msg_server_deprecated, url);

			try {
				MessageDialog.newError(StringIds.title_deprecated, msg).show(getSupportFragmentManager(),
						"server-deprecated");
			} catch (IllegalStateException imse) {
			}
		}
	}

	/**
	 * Compares the stored "ignore-version" with the current version name; a stored "2.1" against a
	 * current "2.1" returns false. Missing preferences or a failed version lookup return true, so
	 * the check is shown in doubt.
	 */
	private boolean shouldCheckVersion() {
		SharedPreferences prefs = serverStore.getPreferencesFor(this,
				serverType, serverUri);
		if (prefs != null) {
			try {
				String version = AppVersion.getVersionName(this, false);
				return !prefs.getString("ignore-version", "").equals(version);
			} catch (Exception e) {
			}
		}
		return true;
	}

	private void markVersionIgnored() {
		SharedPreferences prefs = serverStore.getPreferencesFor(this,
				serverType, serverUri);
		if (prefs != null) {
			try {
				String version = AppVersion.getVersionName(this, false);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ignore-version", version);
				editor.commit();
			} catch (Exception e) {
			}
		}
	}

	final void showClearRecentDialog() {
		try {
			MessageDialogFragment.newInstance(android.R.drawable.ic_dialog_alert,
					StringIds.title_clear_recent, StringIds.msg_clear_recent, StringIds.btn_yes,
					getHandler().obtainMessage(16), StringIds.btn_no, null)
					.show(getSupportFragmentManager(), "clear-recent");
		} catch (IllegalStateException imse) {
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		// 11 reopens the login dialog, 12 carries new credentials, 13 reloads both lists, 15
		// continues past the version warning, 16 clears the recent list, and 14 closes the
		// activity; other codes go to the superclass.
		if (msg.what == 11) {
			showLoginDialog();
		} else if (msg.what == 12) {
			Bundle data = msg.getData();
			username = data.getString("user");
			password = data.getString("pass");
			remember = data.getBoolean("remember");
			// Logs in again with the values just entered, not the restored ones.
			startLogin(false);
		} else if (msg.what == 13) {
			summaryFragment.reload();
			if (recentFragment != null)
				recentFragment.refresh();
		} else if (msg.what == 15) {
			markVersionIgnored();
			// Set before the login restarts, so the LoginTask created next sees it through this
			// activity.
			skipVersionCheck = true;
			startLogin(false);
		} else if (msg.what == 16) {
			recentFragment.refreshPath(null);
		} else if (msg.what == 14) {
			finish();
		} else {
			handled = super.handleMessage(msg);
		}
		return handled;
	}

	@Override
	public void onItemOpened(Fragment fragment, String itemType, String itemPath) {
		// Audio and image folders open their own lists, and every other type opens the video list;
		// setPackage keeps each intent inside this app.
		if (itemType.equals("audio-folder")) {
			Intent intent = new Intent("mobi.mivino.vega.action.LIST_MUSIC")
					.setPackage(getPackageName());
			intent.putExtra("path", itemPath);
			startActivity(intent);
		} else if (itemType.equals("image-folder")) {
			Intent intent = new Intent("mobi.mivino.vega.action.LIST_IMAGE")
					.setPackage(getPackageName());
			intent.putExtra("path", itemPath);
			startActivity(intent);
		} else {
			Intent intent = new Intent("mobi.mivino.vega.action.LIST_VIDEO")
					.setPackage(getPackageName());
			intent.putExtra("path", itemPath);
			startActivity(intent);
		}
		overridePendingTransition(AnimRes.slide_left_in, AnimRes.slide_left_out);
	}

	@Override
	public void onLoadStarted(Fragment fragment) {
		// Only the summary list drives the loading indicator; recent-list loads are not shown.
		if (fragment == summaryFragment)
			startLoading();
	}

	@Override
	public void onLoadProgress(Fragment fragment, int progress) {
		if (fragment == summaryFragment)
			updateProgress(progress);
	}

	@Override
	public void onLoadFinished(Fragment fragment, int status) {
		if (fragment == recentFragment) {
			if (clearRecentButton != null) {
				// clearing the recent list needs protocol version 35 or later
				VegaClient server = serverStore.getActiveServer();
				// The clear button needs an active server speaking protocol 35 or later; a server
				// at 34 hides it.
				boolean hasRecent = server != null
						&& (server.getProtocolVersion() >= 35);
				clearRecentButton.setVisibility(hasRecent ? View.VISIBLE
						: View.GONE);
			}
		}

		if (fragment == summaryFragment) {
			stopLoading();

			// A positive status is success, a negative one shows the connection error, and zero
			// does neither.
			if (status > 0) {
				if (firstLaunch) {
					firstLaunch = false;
					String lastDir = serverStore.getLastDir(this);
					summaryFragment.openPath(lastDir);
				}
			} else if (status < 0) {
				showConnectError();
			}
		}
	}

	@Override
	public void onVideoSelected(Fragment fragment, String path) {
		recentFragment.openVideo(path);
	}
}
