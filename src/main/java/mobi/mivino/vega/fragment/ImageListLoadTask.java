/*
 * Loads an image listing for ImageGridFragment in the background and fills in missing thumbnails.
 * The parameters are the search query or null, an item to select, and whether to start fresh. The
 * first stage browses the owner's path or runs a search, then publishes the entries once with max
 * 0 so the owner shows them. It next fetches image info for entries without a thumbnail, reporting
 * progress, and drops entries the server rejects. On completion it updates the owner's lists and
 * listener, and for browsing a three-entry path cache; an unfinished short search schedules
 * another load.
 */
package mobi.mivino.vega.fragment;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import mobi.mivino.vega.api.BrowseItem;
import mobi.mivino.vega.api.ImageInfo;
import mobi.mivino.vega.api.VegaClient;

class ImageListLoadTask extends AsyncTask<Object, Object, java.util.ArrayList<?>> {

    final ImageGridFragment owner;
    private String query;
    private boolean reachedEnd;

    ImageListLoadTask(ImageGridFragment owner) {
        this.owner = owner;
    }

    protected java.util.ArrayList<?> doInBackground(Object... params) {
        return loadImages(params);
    }

    protected void onPostExecute(java.util.ArrayList<?> result) {
        deliverResult((ArrayList<ImageEntry>) result);
    }

    protected void onPreExecute() {
        if (owner.listener != null) {
            owner.listener.onLoadStarted(owner);
        }
    }

    protected java.util.ArrayList<?> loadImages(Object... params) {
        ArrayList<ImageEntry> result;
        // Without an active server the result is null, which deliverResult reports as a failed
        // load (-1).
        VegaClient client = owner.store.getActiveServer();
        if (client == null) {
            result = null;
        } else {
            // params holds the query (null for browsing), the item to select and a Boolean
            // newSearch flag, in that order.
            query = (String) params[0];
            String selectItem = (String) params[1];
            boolean newSearch = ((Boolean) params[2]).booleanValue();
            // A continuation with nothing shown yet is treated as a new search.
            if (!newSearch && owner.visibleItems.isEmpty()) {
                newSearch = true;
            }
            ArrayList<ImageEntry> matches = new ArrayList<ImageEntry>();
            int previous = 0;
            reachedEnd = false;
            // Only a browse with newSearch false skips the server: it reuses the shown entries and
            // goes straight to thumbnail lookup.
            if (newSearch || query != null) {
                try {
                    java.util.ArrayList<BrowseItem> items;
                    if (query != null) {
                        // A continued search appends to the shown entries, and previous marks
                        // where new results start. With 20 shown, only indexes 20 onward are
                        // checked for thumbnails.
                        if (!newSearch) {
                            matches.addAll(owner.visibleItems);
                        }
                        previous = matches.size();
                        items = client.search(owner.path, "image", query, 20, newSearch);
                        // reachedEnd is taken right after the page so that deliverResult can
                        // decide whether to ask for more.
                        reachedEnd = !client.hasMoreResults();
                    } else {
                        previous = 0;
                        items = client.browseWithSamples(owner.path, "image", owner.sort, 1);
                    }
                    for (BrowseItem item : items) {
                        // A null return from a cancelled task goes to onCancelled, not
                        // deliverResult.
                        if (isCancelled()) { return null; }
                        ImageEntry entry = new ImageEntry();
                        entry.isFolder = item.isFolder();
                        entry.path = item.path;
                        entry.name = item.name;
                        entry.size = item.size;
                        // Extra image data gives both thumbnail and URL, or else the first sample
                        // becomes the thumbnail. Entries with neither are left for the lookup
                        // below.
                        if (item.extra != null) {
                            entry.thumbnail = item.extra.image;
                            entry.url = item.extra.url;
                        } else if (item.samples != null) {
                            entry.thumbnail = item.samples[0];
                        }
                        matches.add(entry);
                    }
                } catch (java.io.IOException e) {
                    Log.d("vega", "list", e);
                    return null;
                }
                // max 0 marks this call as the list update rather than progress; see
                // onProgressUpdate.
                publishProgress(0, 0, matches, selectItem);
            } else {
                matches.addAll(owner.visibleItems);
            }
            java.util.ArrayList<ImageEntry> missingThumbnails = new java.util.ArrayList<ImageEntry>();
            final int resultCount = matches.size();
            for (int i = previous; i < resultCount; i++) {
                if (isCancelled()) {break;}
                ImageEntry entry = matches.get(i);
                if (entry.thumbnail == null) {
                    missingThumbnails.add(entry);
                }
            }
            java.util.ArrayList<ImageEntry> badEntries = null;
            int errors = 0;
            final int count = missingThumbnails.size();
            // Servers at protocol 18 or later take batched lookups, and older ones get one
            // playImage call per entry.
            if (client.getProtocolVersion() >= 18) {
                java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
                errors = 0;
                // Image info is requested in batches of nine paths
                for (int i = 0; i < count; i += 9) {
                    if (isCancelled()) {break;}
                    paths.clear();
                    // With 20 missing thumbnails, the batches cover entries 0–8, 9–17 and 18–19.
                    for (int k = i; k < i + 9 && k < count; k++) {
                        paths.add(missingThumbnails.get(k).path);
                    }
                    try {
                        java.util.ArrayList<ImageInfo> infos = client.prepareImages(
                            paths, owner.sort, ImageGridFragment.isFeatureEnabled ? 1.0 : 2.0, true);
                        if (isCancelled()) { break; }
                        for (int j = 0; j < infos.size(); j++) {
                            // Infos are matched to entries by position in the batch (i + j). A
                            // file whose info has no thumbnail is marked bad, while folders take
                            // whatever info returns.
                            ImageEntry entry = missingThumbnails.get(i + j);
                            ImageInfo info = infos.get(j);
                            if (!entry.isFolder && info.thumbnail == null) {
                                if (badEntries == null) {
                                    badEntries = new java.util.ArrayList<ImageEntry>(); 
                                }
                                badEntries.add(entry);
                            } else {
                                entry.thumbnail = info.thumbnail;
                                entry.url = info.url;
                                entry.size = info.size;
                            }
                        }
                    } catch (Exception e) {
                        Log.d("vega", "list.getImageInfo", e);
                        // A failed batch is skipped, and the third failure overall ends the load
                        // as failed.
                        if (++errors >= 3) { return null; }
                    }
                    // Progress counts the entries covered so far: with 20 missing, it reports 9,
                    // 18, then 20 of 20.
                    publishProgress(paths.size() + i, count);
                }
            } else {
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {break;}
                    ImageEntry entry = missingThumbnails.get(i);
                    try {
                        ImageInfo info = client.playImage(
                            entry.path, owner.sort, ImageGridFragment.isFeatureEnabled ? 1.0 : 2.0);
                        if (isCancelled()) { break; }
                        entry.thumbnail = info.thumbnail;
                        entry.url = info.url;
                        entry.size = info.size;
                    } catch (Exception e) {
                        String msg = e.getMessage();
                        if (msg == null) {
                            msg = "";
                        }
                        // err.path and err.media mark the entry as bad rather than counting as
                        // errors. Any other failure counts, and the fifth one ends the load.
                        if (msg.equals("err.path") || msg.equals("err.media")) {
                            if (badEntries == null) {
                                badEntries = new java.util.ArrayList<ImageEntry>();
                            }
                            badEntries.add(entry);
                        } else {
                            Log.d("vega", "list.getImageInfo", e);
                            if (++errors >= 5) { return null; }
                        }
                    }
                    publishProgress(i + 1, count);
                }
            }
            if (badEntries != null) {
                // Bad entries are removed from a copy, so the list the owner already shows is not
                // changed by this background thread.
                result = new java.util.ArrayList<ImageEntry>(matches);
                result.removeAll(badEntries);
            } else {
                result = matches;
            }
        }
        return result;
    }

    protected void onProgressUpdate(Object... values) {
        if (!isCancelled() && owner.listener != null) {
            int progress = (Integer) values[0];
            int max = (Integer) values[1];
            // max 0 carries freshly listed entries. They become visible, and for a browse also the
            // full list, before the requested item is selected.
            if (max == 0) {
                owner.visibleItems = (ArrayList<ImageEntry>) values[2];
                if (query == null) {
                    owner.allItems = owner.visibleItems;
                }
                String selectItem = (String) values[3];
                owner.adapter.notifyDataSetChanged(); 
                owner.selectItem(selectItem);
            } else {
                // Progress is scaled to 0–10000, so 9 of 20 reports 4500. The grid is redrawn only
                // when the count is a multiple of 3.
                owner.listener.onProgress(owner, progress * 10000 / max);
                if (progress % 3 == 0) {
                    owner.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    protected void deliverResult(ArrayList<ImageEntry> result) {
        if (owner.listener != null) {
            // null here means no server, a listing failure or too many lookup errors.
            if (result == null) {
                owner.listener.onLoadFinished(owner, -1);
            } else {
                owner.visibleItems = result;
                if (query == null) {
                    owner.allItems = owner.visibleItems;
                }
                owner.adapter.notifyDataSetChanged(); 
                owner.listener.onLoadFinished(owner, 1);
                if (query == null) {
                    // Browse results are cached by path. Once three entries exist, the one the
                    // map's iterator yields first is evicted before the new one is added.
                    if (owner.listCache.size() >= 3) {
                        java.util.Iterator<java.util.Map.Entry<String,java.util.ArrayList<ImageEntry>>>
                            scan = owner.listCache.entrySet().iterator();
                        scan.next();
                        scan.remove();
                    }
                    owner.listCache.put(owner.path, owner.allItems);
                } else {
                    // The last argument is 1 at the end. While more results exist it is 0 under
                    // 100 results and -1 otherwise.
                    owner.listener.onLoaded(owner, owner.visibleItems.size(),
                        reachedEnd ? 1 : ((owner.visibleItems.size() < 100) ? 0 : -1));
                    // A search with more results and fewer than 100 shown schedules a further load
                    // that keeps the current list.
                    if (!reachedEnd && owner.visibleItems.size() < 100) {
                        owner.loadDelayed(query, null, false);
                    }
                }
            }
        }
    }

    protected void onCancelled() {
        // Cancellation reports 0, which differs from success (1) and failure (-1).
        if (owner.listener != null) {
            owner.listener.onLoadFinished(owner, 0);
        }
    }
}
