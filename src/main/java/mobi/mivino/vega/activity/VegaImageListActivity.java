/*
 * Hosts an ImageGridFragment that browses image folders on the active server. It relays the
 * session activity's search, sort, refresh and Back events to the grid. It turns the grid's
 * callbacks into progress display, titles and intents for the image viewer. onCreate finishes at
 * once without an active server. Otherwise the start folder comes from saved state on recreation,
 * else from the launching intent, and the sort order comes from settings. onPause writes the
 * grid's current folder and sort back to settings, and lifecycle events go to the VegaFeature
 * controller.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.fragment.FragmentCallback;
import mobi.mivino.vega.fragment.ImageGridFragment;
import mobi.mivino.vega.util.TextFormat;

public class VegaImageListActivity extends VegaSessionActivity implements FragmentCallback {
    private ImageGridFragment imageListFragment;
    private SettingsManager preferences;
    private VegaFeature controller;
    
    public VegaImageListActivity() {
        super(7);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = SettingsManager.getInstance();
        // This early exit skips the layout, the fragment and the controller; onDestroy checks the
        // controller for null for this case.
        if (preferences.getActiveServer() == null) {
            finish();
            return;
        }

        setContentView(LayoutRes.view_image_list);
        
        // On recreation the folder saved in onSaveInstanceState takes precedence over the intent's
        // original path.
        String path = savedInstanceState == null ? 
            getIntent().getStringExtra("path") :
            savedInstanceState.getString("path");

        String sort = SettingsManager.getSortingType(this, "image");

        imageListFragment = new ImageGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("sort", sort);
        imageListFragment.setArguments(bundle);

        // replace drops the grid that the fragment manager restores on recreation.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ViewResIds.frag_image_list, imageListFragment);
        ft.commit();

        this.controller = VegaFeature.forActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (this.controller != null) {
            this.controller.onDestroy();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        this.controller.onResume();
    }
    
    @Override
    protected void onPause() {
        this.controller.onPause();
        super.onPause();

        // Stores the folder being viewed and the grid's sort order so they persist in settings
        // after this screen is paused.
        preferences.setLastDir(this, imageListFragment.getPath());
        SettingsManager.setSortingType(this, "image", imageListFragment.getSort());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.controller.setActive(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current folder is saved so that onCreate reopens it after recreation.
        outState.putString("path", imageListFragment.getPath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, 0, 25, StringIds.menu_slideshow)
            .setIcon(DrawableRes.op_slideshow)
            .setOnMenuItemClickListener(new SlideshowMenuListener(this));
        // The slideshow item stays in the action bar when there is room.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void navigateToPath(String path) {
        imageListFragment.navigateTo(path);
    }

    @Override
    public void onBackPressed() {
        // Back first cancels an active search and otherwise moves the grid up one folder;
        // onRootReached, when the grid calls it, opens the server list.
        if (isSearching()) {
            resetSearch();
        } else {
            imageListFragment.navigateUp();
        }
    }

    @Override
    protected void onRefresh() {
        imageListFragment.reload(true);
    }

    @Override
    protected void onSearchOpened() {
        // A copy of the items puts the grid in filter mode; filter and search act only then.
        imageListFragment.copyAllItems();
    }

    @Override
    protected void onSearchSubmitted(final String keyword) {
        imageListFragment.searchItems(keyword);
    }

    @Override
    protected void onSearchChanged(final String keyword) {
        imageListFragment.filterItems(keyword);
    }

    @Override
    protected void onSearchClosed() {
        imageListFragment.clearFilter();
    }

    @Override
    public void onLoaded(Fragment frag, int total, int page) {
        // The grid's total and page counts are passed straight to the session activity's result
        // display.
        showSearchResult(total, page);
    }

    @Override
    protected String currentSortOrder() {
        return imageListFragment.getSort();
    }

    @Override
    protected void onSortOrderChanged(String sortOrder) {
        imageListFragment.setSort(sortOrder);
    }

    protected void onReload() {
        imageListFragment.reload(true);
    }

    @Override 
    public void onLoadStarted(Fragment frag) {
        startLoading();
    }

    @Override
    public void onProgress(Fragment frag, int progress) {
        updateProgress(progress);
    }

    @Override
    public void onLoadFinished(Fragment frag, int status) {
        stopLoading();
        // A negative status reports a failed load.
        if (status < 0) {
            showConnectError();
        } 
    }

    @Override
    public void onFolderOpen(Fragment frag, String album) {
        // Any active search is reset before the grid opens the folder.
        resetSearch();
        imageListFragment.navigateTo(album);
    }
    
    @Override
    public void onFileOpen(Fragment frag, String path, String url) {
        // start image view activity
        ArrayList paths = imageListFragment.getSelectedPaths();
        Intent intent = new Intent("mobi.mivino.vega.action.VIEW_IMAGE").setPackage(
                getPackageName());
        intent.putExtra("path", path);
        if (url != null) {
            intent.putExtra("url", url);
        }
        intent.putExtra("list", (String[])paths.toArray(new String[paths.size()]));
        startActivity(intent);
    }

    /**
     * Does nothing when no paths are selected; the slideshow intent carries only the flag and the
     * list, with no start path.
     */
    protected void startSlideshow() {
        ArrayList paths = imageListFragment.getSelectedPaths();
        if (paths.size() != 0) {
            // start slideshow
            Intent intent = new Intent("mobi.mivino.vega.action.VIEW_IMAGE").setPackage(
                    getPackageName());
            intent.putExtra("slideshow", true);
            intent.putExtra("list", (String[])paths.toArray(new String[paths.size()]));
            startActivity(intent);
        }
    }

    @Override
    public void onRootReached(Fragment frag) {
        openServerList();
    }

    @Override
    public void onPathChanged(Fragment frag, String folderName) {
        updateTitle(folderName);
        // The title gets the full folder name, while the controller label gets only the name part
        // from TextFormat.getFileName.
        controller.setLabel(TextFormat.getFileName(folderName, true));
    }
}
