/*
 * Lists a remote folder's entries in a grid and moves between folders. loadDirectory is the
 * central path. It keeps the current list when it is complete, else takes a per-path listing from
 * an access-ordered cache, else starts an ImageListLoadTask. selectItem then restores the
 * selection and plays the queued transition animation. allItems is the full listing and
 * visibleItems what the grid shows; they are the same object until copyAllItems makes a separate
 * copy for filtering or search, and that identity test is how filter mode is detected. The path,
 * listing and cache are parked in the shared SettingsManager on pause and picked up again in
 * onCreate.
 */
package mobi.mivino.vega.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import mobi.mivino.vega.AnimRes;
import mobi.mivino.vega.DimenResIds;
import mobi.mivino.vega.IntegerRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.util.TextFormat;

public class ImageGridFragment extends ThemedFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
  static final boolean isFeatureEnabled;
  FragmentCallback listener;
  SettingsManager store;
  String path;
  String sort;
  ArrayList allItems;
  /**
   * Either the very same object as allItems or, in filter mode, a separate list that filterItems
   * rewrites.
   */
  ArrayList visibleItems;
  /**
   * Per-path listings consulted by loadDirectory when not reloading; cleared on a sort change and
   * on low memory.
   */
  LinkedHashMap listCache;
  GridView gridView;
  ImageGridAdapter adapter;
  /**
   * Row height in pixels, set by updateGridColumns and applied by the adapter to every item view.
   */
  int itemHeight;
  private Handler handler;
  private ImageListLoadTask loadTask;
  /**
   * Animation resource queued by loadDirectory and played once by selectItem; 0 means none is
   * pending.
   */
  private int transitionAnim;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement FragmentCallback, otherwise this cast throws
    // ClassCastException.
    listener = (FragmentCallback)activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    handler = new Handler();

    // Saved state takes precedence over the arguments; with neither, path and sort stay null.
    Bundle bundle = savedState != null ? savedState : getArguments();
    if (bundle == null) {
      bundle = new Bundle();
    } 
    path = bundle.getString("path");
    sort = bundle.getString("sort");

    store = SettingsManager.getInstance();
    // The listing stored by onPause is reused only when it belongs to this same path; otherwise
    // the lists start empty.
    if ((path != null) && (((String)store.getValueOrDefault("image.path", "")).equals(path))) {
      allItems = (ArrayList<ImageEntry>)store.getValue("image.file.list");
      visibleItems = allItems;
    } else {
      visibleItems = (allItems = new ArrayList());
    } 
    listCache = ((LinkedHashMap)store.getValue("image.file.list.cache"));
    adapter = new ImageGridAdapter(this);
    if (listCache == null) {
      // access-ordered, so the least recently used listings come first
      listCache = new LinkedHashMap(3, 0.8F, true);
    } 
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    ImageGridLayout layout = new ImageGridLayout(this, getActivity());
    View view = inflater.inflate(LayoutRes.list_image, layout, true);
    gridView = ((GridView)view.findViewById(ViewResIds.list));
    return layout;
  }

  @Override
  public void onActivityCreated(Bundle savedState) {
    super.onActivityCreated(savedState);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(this);
    gridView.setOnItemLongClickListener(this);
  }

  void updateGridColumns(int width, int height) {
    Resources resources = getResources();
    int maxColumns = resources.getInteger(IntegerRes.max_images_per_row);
    int numColumns = resources.getInteger(IntegerRes.min_images_per_row);
    int preferredSize = resources.getDimensionPixelSize(DimenResIds.image_preferred_size);
    int padding = gridView.getPaddingLeft() + gridView.getPaddingRight();
    // Columns are the inner width divided by the preferred size, rounded to nearest and kept
    // within the min and max from resources. E.g. width 1000, padding 40, preferred 200 gives
    // (960+100)/200 = 5; with min 2 and max 4 that becomes 4, and itemHeight is 960/4 = 240. A
    // result below min keeps min.
    int unit = (width - padding + preferredSize / 2) / preferredSize;
    if (unit >= numColumns) {
      if (unit > maxColumns) {
        unit = maxColumns;
      } 
      numColumns = unit;
    } 

    itemHeight = ((width - padding) / numColumns);
    gridView.setColumnWidth(0);
    gridView.setNumColumns(numColumns);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Loads only when no filter is active, so a filter or search list is not replaced;
    // reload(false) may still be served from the complete list or the cache.
    if (visibleItems == allItems) {
      reload(false);
    } 
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stored so a later instance on the same path can skip reloading in onCreate.
    store.putValue("image.path", path);
    store.putValue("image.file.list", allItems);
    store.putValue("image.file.list.cache", listCache);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Cancels without interrupting and drops the reference, so a new load can start when the
    // fragment returns.
    cancelLoadTask();
  }

  @Override
  public void onDestroyView() {
    // Resets the filter while the lists still exist, then releases them and the cache. The view
    // can be rebuilt without onCreate, so empty ones take their place; the stored cache is kept for
    // later instances.
    clearFilter();
    listCache = new LinkedHashMap(3, 0.8F, true);
    allItems = new ArrayList();
    visibleItems = allItems;
    super.onDestroyView();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("path", path);
    outState.putString("sort", sort);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    // Only cached listings are dropped; the current listing stays on screen.
    listCache.clear();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    ImageEntry entry = (ImageEntry)visibleItems.get(position);
    if (entry.isFolder) {
      listener.onFolderOpen(this, entry.path);
    } else {
      listener.onFileOpen(this, entry.path, entry.url);
    } 
  }

  @Override
  public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
    boolean handled = false;
    // Only in filter mode: the long-pressed entry's parent folder is opened.
    if (visibleItems != allItems) {
      ImageEntry entry = (ImageEntry)visibleItems.get(position);
      listener.onFolderOpen(this, TextFormat.getParentPath(entry.path));
      handled = true;
    } 
    return handled;
  }

  /**
   * Non-folder entries only, each given by url when known, else by path.
   */
  public ArrayList getSelectedPaths() {
    ArrayList paths = new ArrayList();
    // Walks visibleItems, so an active filter limits the result.
    for (Iterator iterator = visibleItems.iterator(); iterator.hasNext();) {
      ImageEntry entry = (ImageEntry)iterator.next();
      if (!entry.isFolder) {
        if (entry.url != null)
          paths.add(entry.url);
        else
          paths.add(entry.path);
      }
    }
    return paths;
  }

  public void navigateTo(String newPath) {
    clearFilter();
    // A path below the current one, e.g. /a/b under /a, slides in from the left; any other jump
    // slides in from the top.
    loadDirectory(newPath, null, false, newPath.startsWith(path + "/") ? AnimRes.slide_left_in : AnimRes.slide_top_in);
  }

  public void navigateUp() {
    clearFilter();
    // The current path is passed as the one to select, so the folder just left is highlighted in
    // its parent; reaching "/" hands control to onRootReached instead.
    String parentPath = TextFormat.getParentPath(path);
    if (parentPath.equals("/"))
      listener.onRootReached(this);
    else
      loadDirectory(parentPath, path, false, AnimRes.slide_right_in);
  }

  public String getPath() {
    return path;
  }

  public String getSort() {
    return sort;
  }

  public void setSort(String newSort) {
    sort = newSort;
    // Cached listings follow the old sort, so they are dropped and the listing is fetched again.
    listCache.clear();
    reload(true);
  }

  public void reload(boolean clearCache) {
    clearFilter();
    // Remembers the first visible entry so the grid can return to the same place after loading.
    loadDirectory(path, getFirstVisiblePath(), clearCache, AnimRes.transition_in);
  }

  final String getFirstVisiblePath() {
    int position = gridView.getFirstVisiblePosition();
    // Null when the grid reports a position outside the list, such as -1 when nothing is shown.
    return (position >= 0) && (position < visibleItems.size()) ? ((ImageEntry)visibleItems.get(position)).path : null;
  }

  void selectItem(String path) {
    // Focus moves to the grid only when no filter is active.
    if (visibleItems == allItems) {
      gridView.requestFocus();
    }
    if ((path == null) || (path.length() == 0)) {
      gridView.setSelection(0);
    } else {
      int position = 0;
      // position stops at the first match; with no match it ends at the list size, e.g. 5 for 5
      // entries, which is not below the grid count, so 0 is selected.
      for (Iterator iterator = visibleItems.iterator(); iterator.hasNext(); position++) {
        ImageEntry entry = (ImageEntry)iterator.next();
        if (entry.path.equals(path)) {
          break;
        }
      }
      gridView.setSelection(position >= gridView.getCount() ? 0 : position);
    }
    // The queued animation plays once, then is cleared so later selections don't repeat it.
    if (transitionAnim != 0) {
      gridView.startAnimation(AnimationUtils.loadAnimation(getActivity(), transitionAnim));
      transitionAnim = 0;
    }
  }

  private void loadDirectory(String newPath, String selectPath, boolean reload, int anim) {
    transitionAnim = anim;
    // No active server, or a null, empty or root path, means there is nothing to list, and the
    // callback takes over.
    if ((store.getActiveServer() == null) || (newPath == null) || (newPath.length() == 0) || (newPath.equals("/"))) {
      listener.onRootReached(this);
    } else {
      boolean samePath = newPath.equals(path);
      listener.onPathChanged(this, newPath);
      // Same path with every thumbnail and url present: only the selection is restored,
      // and nothing is fetched.
      if ((!reload) && (samePath) && (!visibleItems.isEmpty())) {
        boolean allItemsLoaded = true;
        for (Iterator iterator = visibleItems.iterator(); iterator.hasNext(); ) {
          ImageEntry entry = (ImageEntry)iterator.next();
          if ((entry.thumbnail == null) || (entry.url == null)) {
            allItemsLoaded = false;
            break;
          } 
        }
        if (allItemsLoaded) {
          selectItem(selectPath);
          listener.onLoadFinished(this, 1);
          return;
        } 
      } 
      // Dropping the old task first matters because startLoadTask won't start while a task is
      // still running.
      cancelLoadTask();
      path = newPath;

      // The cache is consulted only when not reloading, and a hit is shown as is, without checking
      // thumbnails.
      if (!reload) {
        ArrayList cachedList = (ArrayList)listCache.get(newPath);
        if (cachedList != null) {
          visibleItems = (this.allItems = cachedList);
          adapter.notifyDataSetChanged();
          selectItem(selectPath);
          listener.onLoadFinished(this, 1);
          return;
        } 
      } 

      // reload is false only for the same path whose list was empty or incomplete and not cached.
      startLoadTask(null, selectPath, (reload) || (!samePath));
    } 
  }

  void loadDelayed(String keywords, String selectPath, boolean reload) {
    // Each call posts another task; clearFilter removes pending ones, and startLoadTask ignores
    // any that fire while a load runs.
    handler.postDelayed(new DelayedLoadTask(this, keywords, selectPath, reload), 500L);
  }

  void startLoadTask(String keywords, String selectPath, boolean reload) {
    // A running task blocks new ones, so callers that must replace it call cancelLoadTask first,
    // as searchItems does.
    if ((loadTask == null) || (loadTask.getStatus() != AsyncTask.Status.RUNNING)) {
      loadTask = new ImageListLoadTask(this);
      // Task parameters in order: keywords (null for a plain listing), the path to select, and the
      // reload flag.
      loadTask.execute(new Object[]{keywords, selectPath, Boolean.valueOf(reload)});
    } 
  }

  private void cancelLoadTask() {
    if (loadTask != null) {
      loadTask.cancel(false);
      loadTask = null;
    } 
  }

  public void copyAllItems() {
    // A distinct list makes visibleItems != allItems, which switches on filter mode for
    // filterItems, searchItems, clearFilter, onStart and long click.
    visibleItems = new ArrayList(allItems);
  }

  public void clearFilter() {
    if (visibleItems != allItems) {
      // Also drops pending loads posted by loadDelayed, and any other messages on this handler.
      handler.removeCallbacksAndMessages(null);
      visibleItems = allItems;
      adapter.notifyDataSetChanged();
    } 
  }

  public void filterItems(String keywords) {
    // Does nothing unless copyAllItems started filter mode; empty keywords restore all entries,
    // otherwise a name must fully match the wildcard pattern.
    if (visibleItems != allItems) {
      visibleItems.clear();
      if (keywords.length() == 0) {
        visibleItems.addAll(allItems);
      } else {
        Pattern pattern = TextFormat.toWildcardPattern(keywords);
        for (ImageEntry entry : (ArrayList<ImageEntry>)allItems) {
          if (pattern.matcher(entry.name).matches()) {
            visibleItems.add(entry);
          }
        }
      } 
      adapter.notifyDataSetChanged();
    } 
  }

  public void searchItems(String keywords) {
    if (visibleItems != allItems) {
      // Empty keywords just show the whole listing again, without starting a load.
      if (keywords.length() == 0) {
        filterItems(keywords);
      } else {
        // Cancelling first is needed because startLoadTask won't start while a task runs.
        cancelLoadTask();
        startLoadTask(keywords, null, true);
      } 
    } 
  }

  static {
    isFeatureEnabled = VegaFeature.isFeatureEnabled(12);
  }
}
