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
    protected void onCreate(Bundle inst) {
        super.onCreate(inst);
        preferences = SettingsManager.getInstance();
        // Without a connection the activity ends before any view or fragment is made. The
        // controller then stays null, which is why onDestroy checks it.
        if (preferences.getConnection() == null) {
            finish();
            return;
        }

        setContentView(LayoutRes.view_image_list);
        
        // A recreated activity reopens the path saved in onSaveInstanceState, not the one from the
        // starting intent.
        String path = inst == null ? 
            getIntent().getStringExtra("path") :
            inst.getString("path");

        // The sort order is stored under the "image" key and is written back in onPause.
        String sort = SettingsManager.getSortOrder(this, "image");

        imageListFragment = new ImageGridFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("sort", sort);
        imageListFragment.g(bundle);

        FragmentTransaction ft = f().a();
        ft.a(ViewResIds.frag_image_list, imageListFragment);
        ft.a();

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

        // The current folder and sort order are saved each time the activity pauses, after the
        // controller has been paused.
        preferences.setLastPath(this, imageListFragment.getPath());
        SettingsManager.setSortOrder(this, "image", imageListFragment.getSortOrder());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.controller.setActive(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("path", imageListFragment.getPath());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 at order 25; the listener holds this activity to start the slideshow.
        MenuItem item = menu.add(0, 0, 25, StringIds.menu_slideshow)
            .setIcon(DrawableRes.op_slideshow)
            .setOnMenuItemClickListener(new MenuItemClickListener(this));
        MenuItemCompat.a(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void openPath(String keyword) {
        imageListFragment.openPath(keyword);
    }

    @Override
    public void onBackPressed() {
        // Back first clears an active search; only without a search does the grid go back a level.
        if (isSearching()) {
            resetSearch();
        } else {
            imageListFragment.goBack();
        }
    }

    @Override
    protected void onRefresh() {
        imageListFragment.refresh();
    }

    @Override
    protected void onSearch(final String keyword) {
        imageListFragment.search(keyword);
    }

    @Override
    protected void onFilter(final String keyword) {
        imageListFragment.filter(keyword);
    }

    @Override
    protected void onSearchClosed() {
        imageListFragment.cancelSearch();
    }

    @Override
    public void onSearchResult(Fragment frag, int total, int page) {
        showSearchResult(total, page);
    }

    @Override
    protected String getSortOrder() {
        return imageListFragment.getSortOrder();
    }

    @Override
    protected void setSortOrder(String keyword) {
        imageListFragment.setSortOrder(keyword);
    }

    @Override
    protected void onReload() {
        imageListFragment.reload(true);
    }

    @Override 
    public void onLoadStarted(Fragment frag) {
        startLoading();
    }

    @Override
    public void onLoadProgress(Fragment frag, int progress) {
        showProgress(progress);
    }

    @Override
    public void onLoadFinished(Fragment frag, int saveScroll) {
        stopLoading();
        // A negative saveScroll reports a failed load.
        if (saveScroll < 0) {
            showConnectError();
        } 
    }

    @Override
    public void onFolderSelected(Fragment frag, String album) {
        resetSearch();
        imageListFragment.openPath(album);
    }
    
    @Override
    public void onImageSelected(Fragment frag, String path, String url) {
        // start image view activity
        ArrayList paths = imageListFragment.getImageList();
        Intent i = new Intent("mobi.mivino.vega.action.VIEW_IMAGE").setPackage(
                getPackageName());
        i.putExtra("path", path);
        if (url != null) {
            i.putExtra("url", url);
        }
        i.putExtra("list", (String[])paths.toArray(new String[paths.size()]));
        startActivity(i);
    }

    protected void startSlideshow() {
        ArrayList paths = imageListFragment.getImageList();
        // With no images, the menu action does nothing.
        if (paths.size() != 0) {
            // start slideshow
            Intent i = new Intent("mobi.mivino.vega.action.VIEW_IMAGE").setPackage(
                    getPackageName());
            i.putExtra("slideshow", true);
            i.putExtra("list", (String[])paths.toArray(new String[paths.size()]));
            startActivity(i);
        }
    }

    @Override
    public void onDisconnected(Fragment frag) {
        openServerList();
    }

    @Override
    public void onFolderChanged(Fragment frag, String folderName) {
        updateTitle(folderName);
        // The label gets only the file-name part of the folder path.
        controller.setLabel(TextFormat.getFileName(folderName, true));
    }
}
