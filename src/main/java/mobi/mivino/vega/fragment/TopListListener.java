/*
 * Callbacks the hosting activity implements to receive item opens and load progress from
 * TopListFragment.
 */
package mobi.mivino.vega.fragment;

import androidx.fragment.app.Fragment;

public interface TopListListener {
  void onItemOpened(Fragment fragment, String kind, String path);

  void onLoadStarted(Fragment fragment);

  // -1: failed; 0: cancelled; 1: succeeded
  void onLoadFinished(Fragment fragment, int result);
}
