/*
 * Shows a server's video folders, with an optional side panel for video details, and finishes at
 * once when no server is active. onCreate builds a VideoFolderListFragment for the start path and,
 * only when the layout has a panel, a MediaFragment. Without the panel, opening a file starts the
 * VIEW_INFO action instead. The fragments report back through the two callback interfaces: load
 * events drive the loading indicator, folder and file opens go to the list or the info view, and
 * path changes update the titles. onPause saves the folder, sort order and last played file;
 * onCreate reads the sort order and last played file back.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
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
import mobi.mivino.vega.fragment.VideoFolderListCallback;
import mobi.mivino.vega.fragment.VideoFolderListFragment;
import mobi.mivino.vega.util.TextFormat;
import mobi.mivino.vega.util.ViewUtils;

public class VegaVideoListActivity extends VegaSessionActivity implements MediaCallback, VideoFolderListCallback {
    /**
     * Per-activity feature helper from VegaFeature.forActivity; it is replaced each time initViews
     * runs.
     */
    private VegaFeature settings;
    private SettingsManager session;
    private VideoFolderListFragment videoListFragment;
    private MediaFragment videoInfoFragment;
    /**
     * Non-null only in layouts that contain the info panel, and this decides whether
     * videoInfoFragment is created at all.
     */
    private View panel;
    private TextView panelTitle;
    private View seamPanel;

    public VegaVideoListActivity() {
        super(7);
    }

    protected void onCreate(Bundle savedInstanceState) {
        loadTheme();
        super.onCreate(savedInstanceState);
        session = SettingsManager.getInstance();
        // With no active server the activity finishes immediately and none of the fields below are
        // set.
        if (session.getActiveServer() == null) {
            finish();
        } else {
            initViews();

            String path;
            // A fresh launch takes the start folder from the intent; after recreation it takes the
            // folder saved in onSaveInstanceState.
            if (savedInstanceState == null) {
                path = getIntent().getStringExtra("path");
            } else {
                path = savedInstanceState.getString("path");
            }
            String sort = SettingsManager.getSortingType(this, "video");
            videoListFragment = new VideoFolderListFragment();
            Bundle args = new Bundle();
            args.putString("path", path);
            args.putString("sort", sort);
            videoListFragment.setArguments(args);
            if (panel != null) {
                videoInfoFragment = new MediaFragment();
                args = new Bundle();
                // The embedded info view is given no fixed screen orientation.
                args.putInt("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                videoInfoFragment.setArguments(args);
            }
            // replace drops the fragments that the fragment manager restores on recreation.
            androidx.fragment.app.FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(ViewResIds.frag_video_list, videoListFragment);
            if (videoInfoFragment != null) {
                tx.replace(ViewResIds.frag_video_info, videoInfoFragment);
            }
            tx.commit();
            // The panel stays hidden while the info fragment has no file path; openPath shows it
            // again.
            if (videoInfoFragment != null && videoInfoFragment.getPath() == null) {
                setInfoPanelVisible(false);
            }

            String lastPath = session.getLastPlay(this);
            // If the last played file lies inside the start folder, it is reopened after setup by
            // posting to the handler. For example, /movies with /movies/a.mp4 matches, while
            // /movies2/b.mp4 does not, because of the trailing slash.
            if (lastPath.startsWith(path + "/")) {
                getHandler().post(new OpenPathRunnable(this, lastPath));
            }
        }
    }

    /**
     * Inflates the layout and rebinds the views and the feature helper; onCreate calls it, and
     * onConfigurationChanged calls it again in the two-pane case.
     */
    private void initViews() {
        setContentView(LayoutRes.view_video_list);
        panel = findViewById(ViewResIds.panel);
        panelTitle = (TextView) findViewById(ViewResIds.text_panel_title);
        // seamPanel is always shown and hidden together with panel.
        seamPanel = findViewById(ViewResIds.seam_panel);
        settings = VegaFeature.forActivity(this);
    }

    protected void onDestroy() {
        // settings is null when onCreate finished early without calling initViews.
        if (settings != null) {
            settings.onDestroy();
        }
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        settings.onStop();
    }

    protected void onPause() {
        settings.onPause();
        super.onPause();
        // On every pause, stores the current folder, the sort order and, when there is a panel,
        // the info fragment's file.
        session.setLastDir(this, videoListFragment.getPath());
        SettingsManager.setSortingType(this, "video", videoListFragment.getSortOrder());
        if (videoInfoFragment != null) {
            session.setLastPlay(this, videoInfoFragment.getPath());
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the two-pane layout is rebuilt here; the single-pane case just marks settings
        // active again.
        if (panel != null) {
            // re-attach the existing fragment views to the freshly inflated layout
            View listView = videoListFragment.getView();
            View infoView = videoInfoFragment.getView();
            ((ViewGroup) listView.getParent()).removeView(listView);
            ((ViewGroup) infoView.getParent()).removeView(infoView);
            // The fragment views are detached before the old tree is released and the layout is
            // re-inflated, because a view with a parent cannot be added to the new containers.
            ViewUtils.releaseViews(findViewById(ViewResIds.root));
            initViews();
            ((ViewGroup) findViewById(ViewResIds.frag_video_list)).addView(listView);
            ((ViewGroup) findViewById(ViewResIds.frag_video_info)).addView(infoView);
            // The re-inflated title view is filled again from the info fragment's current path.
            panelTitle.setText(TextFormat.getFileName(videoInfoFragment.getPath(), false));
        } else {
            settings.setActive(true);
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("path", videoListFragment.getPath());
        super.onSaveInstanceState(outState);
    }

    public void navigateToPath(String path) {
        videoListFragment.openFolder(path);
    }

    /**
     * Back closes an active search first; only when no search is active does the list move up a
     * folder.
     */
    public void onBackPressed() {
        if (isSearching()) {
            resetSearch();
        } else {
            videoListFragment.goUp();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Recent entry with order 10, shown in the action bar when there is room.
        MenuItem mi = menu.add(Menu.NONE, 0, 10, StringIds.menu_recent);
        mi.setIcon(DrawableRes.op_recent);
        mi.setOnMenuItemClickListener(new RecentMenuListener(this));
        androidx.core.view.MenuItemCompat.setShowAsAction(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The panel is hidden during a search, and onSearchClosed shows it again only if a file is
     * open.
     */
    protected void onSearchOpened() {
        setInfoPanelVisible(false);
        videoListFragment.beginFiltering();
    }

    /**
     * Typing filters the loaded items by name, while submitting runs a full search through the
     * fragment.
     */
    protected void onSearchChanged(String query) {
        videoListFragment.filterByName(query);
    }

    protected void onSearchSubmitted(String query) {
        videoListFragment.search(query);
    }

    protected void onSearchClosed() {
        videoListFragment.showAllItems();
        setInfoPanelVisible(videoInfoFragment != null && videoInfoFragment.getPath() != null);
    }

    /**
     * The total and maximum progress from a finished load feed the search result display.
     */
    public void onLoaded(Fragment fragment, int total, int maxProgress) {
        showSearchResult(total, maxProgress);
    }

    protected String currentSortOrder() {
        return videoListFragment.getSortOrder();
    }

    protected void onSortOrderChanged(String sortOrder) {
        videoListFragment.setSortOrder(sortOrder);
    }

    protected void onRefresh() {
        videoListFragment.reload(true);
    }

    private void setInfoPanelVisible(boolean visible) {
        if (panel != null) {
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
            seamPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The playlist is the list fragment's file paths at the moment of opening. Two-pane layouts
     * open the file in place; otherwise the path and playlist go to the VIEW_INFO action inside
     * this package.
     */
    final void openPath(String path) {
        ArrayList<String> paths = videoListFragment.getFilePaths();
        String[] playlist = paths.toArray(new String[paths.size()]);
        if (videoInfoFragment != null) {
            setInfoPanelVisible(true);
            videoInfoFragment.open(path, playlist);
        } else {
            Intent intent = new Intent("mobi.mivino.vega.action.VIEW_INFO")
                    .setPackage(getPackageName());
            intent.putExtra("path", path);
            intent.putExtra("list", playlist);
            startActivity(intent);
        }
    }

    public void onLoadStarted(Fragment fragment) {
        // Load events from the info fragment are ignored; only the folder list drives the loading
        // indicator.
        if (fragment == videoListFragment) {
            startLoading();
        }
    }

    public void onProgress(Fragment fragment, int current) {
        if (fragment == videoListFragment) {
            updateProgress(current);
        }
    }

    public void onLoadFinished(Fragment fragment, int result) {
        if (fragment == videoListFragment) {
            stopLoading();
            // A negative result marks a failed load and shows the connect error.
            if (result < 0) {
                showConnectError();
            }
        }
    }

    public void onFolderOpen(Fragment fragment, String folder) {
        // Any active search is reset before the list opens the new folder.
        resetSearch();
        videoListFragment.openFolder(folder);
    }

    public void onFileOpen(Fragment fragment, String name) {
        openPath(name);
    }

    public void onRootReached(Fragment fragment) {
        openServerList();
    }

    /**
     * The info fragment's path sets the panel title; any other fragment's path sets the activity
     * title and the feature label, which uses getFileName with true instead of false.
     */
    public void onPathChanged(Fragment fragment, String path) {
        if (fragment == videoInfoFragment) {
            panelTitle.setText(TextFormat.getFileName(path, false));
        } else {
            updateTitle(path);
            settings.setLabel(TextFormat.getFileName(path, true));
        }
    }

    /**
     * Needs videoInfoFragment, which is created only when the layout has a panel.
     */
    public void onSeek(Fragment fragment, double pos) {
        videoInfoFragment.seekTo(pos);
    }
}
