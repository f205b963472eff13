/*
 * Shows the active server's top-level media entries in a list and reports clicks and load progress
 * to the hosting activity. LoadItemsTask fills items and notifies the adapter, and TopItemAdapter
 * reads items and samplesPerItem to build rows. The activity, cast to TopListListener on attach,
 * receives every callback. Loading starts only through reload and is cancelled on stop. The
 * listener is cleared on detach, so a late result does not reach a detached activity.
 */
package mobi.mivino.vega.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.mivino.vega.IntegerRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.ViewResIds;

public class TopListFragment extends ThemedFragment implements AdapterView.OnItemClickListener {
  /**
   * Number of sample thumbnails per row; 0 selects the simple layouts and disables image slots.
   */
  int samplesPerItem;

  SettingsManager mediaManager;
  TopItemAdapter adapter;
  ArrayList items;

  private ListView listView;
  private LoadItemsTask loadTask;


  TopListListener listener;

  /**
   * View IDs of the thumbnail slots, indexed by slot number; the array's length caps
   * samplesPerItem.
   */
  static final int[] sampleIds = new int[] {
      ViewResIds.sample1,
      ViewResIds.sample2,
      ViewResIds.sample3,
      ViewResIds.sample4,
      ViewResIds.sample5,
      ViewResIds.sample6};

  ///////////////////////////////////////////////////////////////////////////
  // Lifecycle
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The host activity must implement TopListListener, or this cast throws ClassCastException.
    listener = (TopListListener) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mediaManager = SettingsManager.getInstance();
    adapter = new TopItemAdapter(this);
    items = new ArrayList();

    Bundle args = getArguments();
    // The "no_samples" argument forces the simple layouts; otherwise the count comes from an
    // integer resource.
    if (args != null && args.getBoolean("no_samples")) {
      samplesPerItem = 0;
    } else {
      samplesPerItem = getResources().getInteger(IntegerRes.max_samples_per_item);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View v =
        inflater.inflate(samplesPerItem == 0 ? LayoutRes.list_top_simple : LayoutRes.list_top,
            container, false);
    listView = (ListView) v.findViewById(ViewResIds.list);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    listView.focusableViewAvailable(listView);
  }

  @Override
  public void onStop() {
    super.onStop();
    cancelLoading();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Loading
  ///////////////////////////////////////////////////////////////////////////

  public void reload() {
    // Without a server or a listener there is nothing to load and no one to notify, so reload does
    // nothing.
    if (mediaManager.getActiveServer() == null || listener == null) {
      return;
    }
    // The running task is cancelled first; it then reports through onCancelled and cannot
    // overwrite items with a stale result.
    cancelLoading();
    startLoading();
  }

  public void openPath(String path) {
    // Adding a slash on both sides makes the prefix match whole path segments. For item.path
    // "/music", "/music/a" matches but "/musicx" does not. The first matching item's kind is
    // reported together with the original path, and no match does nothing.
    String npath = path + "/";
    for (TopItem item : (ArrayList<TopItem>) items) {
      if (npath.startsWith(item.path + "/")) {
        listener.onItemOpened(this, item.kind, path);
        return;
      }
    }
  }

  private void startLoading() {
    // A task that is still RUNNING is left alone. After cancelLoading, loadTask is null, so reload
    // always starts a fresh task.
    if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
      loadTask = new LoadItemsTask(this);
      loadTask.execute();
    }
  }

  private void cancelLoading() {
    if (loadTask != null) {
      // cancel(false) does not interrupt the worker; dropping the reference lets a new task start
      // while the old one winds down.
      loadTask.cancel(false);
      loadTask = null;
    }
  }

  public void onItemClick(AdapterView parent, View view, int position, long id) {
    TopItem item = (TopItem) items.get(position);
    listener.onItemOpened(this, item.kind, item.path);
  }
}
