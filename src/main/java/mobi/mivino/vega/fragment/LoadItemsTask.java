/*
 * Loads the active server's top-level media entries for TopListFragment off the UI thread and
 * hands them back to it. onPreExecute reports the start to the owner's listener. loadItems asks
 * the server for the root entries, with up to samplesPerItem sample images each, and turns them
 * into TopItem rows. Then showItems or onCancelled reports the outcome. The task reads and writes
 * the owner's fields directly rather than through methods.
 */
package mobi.mivino.vega.fragment;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import mobi.mivino.vega.PluralsRes;
import mobi.mivino.vega.api.BrowseItem;
import mobi.mivino.vega.api.VegaClient;
import mobi.mivino.vega.util.TextFormat;

class LoadItemsTask extends AsyncTask<Void, Void, ArrayList> {
  final TopListFragment owner;

  LoadItemsTask(TopListFragment owner) {
    this.owner = owner;
  }

  /* The system calls this to perform work in a worker thread and
   * delivers it the parameters given to AsyncTask.execute() */
  protected ArrayList doInBackground(Void... params) {
    return loadItems(params);
  }

  /* The system calls this to perform work in the UI thread and delivers
   * the result from doInBackground() */
  protected void onPostExecute(ArrayList result) {
    showItems(result);
  }

  @Override
  protected void onPreExecute() {
    if (owner.listener != null) {
      owner.listener.onLoadStarted(owner);
    }
  }

  protected ArrayList loadItems(Void... params) {
    VegaClient client = owner.mediaManager.getActiveServer();
    // With no active server the task yields null, which showItems reports as a failure (-1).
    if (client == null) {
      return null;
    }

    ArrayList<TopItem> result = new ArrayList<TopItem>();

    try {
      ArrayList<BrowseItem> baseResult =
          client.browseWithSamples("/", "media", null, owner.samplesPerItem);

      for (BrowseItem source : baseResult) {
        // cancel(false) does not interrupt the network call, so cancellation is noticed only
        // between entries. Returning null is harmless here, because a cancelled task gets
        // onCancelled instead of onPostExecute.
        if (isCancelled()) {
          return null;
        }

        TopItem item = new TopItem();
        item.path = source.path;
        // withExtension is still false on a fresh TopItem, so titles are always built without the
        // extension.
        item.title = TextFormat.getFileName(source.name, item.withExtension);
        item.kind = source.type;
        item.description =
            owner.getResources().getQuantityString(
                PluralsRes.item_count,
                (int) source.size,
                Integer.valueOf((int) source.size));
        item.imageData = source.samples;
        if (item.imageData != null) {
          // TopItemAdapter indexes cachedBitmaps by the same positions as imageData, so the two
          // arrays must have the same length.
          item.cachedBitmaps = new SoftReference[item.imageData.length];
        }

        result.add(item);
      }
    } catch (IOException e) {
      Log.d("vega", "list", e);
      return null;
    }

    return result;
  }

  protected void showItems(ArrayList result) {
    if (owner.listener != null) {
      // When the listener is null, as after onDetach, the result is dropped and items stay
      // unchanged.
      if (result == null) {
        owner.listener.onLoadFinished(owner, -1);
      } else {
        owner.items = result;
        owner.adapter.notifyDataSetChanged();
        owner.listener.onLoadFinished(owner, 1);
      }
    }
  }

  @Override
  protected void onCancelled() {
    if (owner.listener != null) {
      owner.listener.onLoadFinished(owner, 0);
    }
  }
}
