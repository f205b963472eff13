/*
 * Loads one folder listing or one page of search results off the UI thread, then fills in missing
 * durations, artists, artwork and folder item counts. loadList runs in the background: it builds
 * or reuses the MusicItem list, hands it to the UI thread once through publishProgress with a
 * count of 0, then fetches metadata for items lacking it and reports progress. onProgressUpdate
 * and onListLoaded write the owner's displayedList and fullList, notify its adapter and report to
 * its listener. Only browse results go into listCache, while search results may trigger the next
 * page through loadDelayed.
 */
package mobi.mivino.vega.fragment;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import mobi.mivino.vega.PluralsRes;
import mobi.mivino.vega.api.BrowseItem;
import mobi.mivino.vega.api.MediaInfo;
import mobi.mivino.vega.api.VegaClient;
import mobi.mivino.vega.util.TextFormat;

class LoadMusicTask extends AsyncTask {

	final MusicListFragment owner;
	/**
	 * Set by loadList and read by the UI-thread callbacks to tell a search run from a folder
	 * browse.
	 */
	private String query;
	/**
	 * True when the client reported further search results after this page.
	 */
	private boolean hasMore;

	LoadMusicTask(MusicListFragment fragment) {
		owner = fragment;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadList(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onListLoaded((ArrayList) result);
	}

	@Override
	protected void onPreExecute() {
		if (owner.listener != null)
			owner.listener.onLoadStart(owner);
	}

	/**
	 * Arguments are the search text (null to browse), the path to scroll to, and the reload flag.
	 * Returns the finished list, or null when there is no active server, the task is cancelled
	 * while items are built, listing fails, or too many metadata requests fail.
	 */
	protected ArrayList loadList(Object... args) {
		final VegaClient client = owner.prefs.getActiveServer();
		if (client == null)
			return null;

		final String searchText = (String) args[0];
		final String targetPath = (String) args[1];
		boolean reload = (Boolean) args[2];

		// With nothing shown there is nothing to reuse, so a refresh without reload still has to
		// fetch.
		if (!reload && owner.displayedList.isEmpty()) {
			reload = true;
		}

		ArrayList list = new ArrayList();

		int startIndex = 0;
		ArrayList badItems = null;
		// A non-null query marks a search. Its results never replace fullList and are not
		// cached.
		query = searchText;

		hasMore = false;

		// Refresh of the current folder: its items are kept and only missing metadata is fetched,
		// starting from the first item.
		if (!reload && searchText == null) {
			list.addAll(owner.displayedList);
			startIndex = 0;
		} else {
			ArrayList entries = null;
			try {
				// Without reload the new page is appended to the shown results, and metadata is
				// fetched only from its first new index; for example, 20 shown items give
				// startIndex 20.
				if (searchText != null) {
					if (!reload) {
						list.addAll(owner.displayedList);
					}
					startIndex = list.size();
					// Search pages hold 20 results.
					entries = client.search(owner.currentPath, "audio",
							searchText, 20, reload);
					hasMore = client.hasMoreResults();
				} else {
					entries = client.browseFolder(owner.currentPath, "audio",
							owner.sortOrder);
					startIndex = 0;
				}

				for (Iterator it = entries.iterator(); it.hasNext();) {
					if (isCancelled())
						return null;

					final BrowseItem entry = (BrowseItem) it.next();
					MusicItem item = new MusicItem();

					item.isFolder = entry.isFolder();
					item.path = entry.path;
					item.description = "";

					// Folder info becomes the localized item count only when the server sent a
					// non-negative size.
					if (item.isFolder) {
						if (entry.size >= 0) {
							item.info = owner.getResources().getQuantityString(
									PluralsRes.item_count, (int) entry.size,
									Integer.valueOf((int) entry.size));
						}

						item.mark = TextFormat.getBracketName(entry.path);
						item.title = TextFormat.getFileName(entry.name,
								true, item.mark != null);
					} else {
						item.title = TextFormat.getFileName(entry.name,
								owner.fullFileName, false);
					}

					// Extra data fills the same fields as the metadata pass, so such items skip
					// it; artworkRef is cleared so the adapter decodes the new artwork.
					if (entry.extra != null) {
						item.artworkRef = null;
						item.artwork = entry.extra.image;
						item.description = TextFormat
								.formatTimeOrBlank(entry.extra.duration);
						item.info = entry.extra.artist;
					}
					list.add(item);
				}
			} catch (IOException e) {
				Log.d("vega", "list", e);
				return null;
			}

			// Count 0 tells onProgressUpdate to show this list right away, before its metadata
			// arrives.
			publishProgress(0, 0, list, targetPath);
		}

		// Items still needing metadata: folders without a count and files without a duration text.
		ArrayList fetchList = new ArrayList();
		for (int size = list.size(), i = startIndex; i < size && !isCancelled(); ++i) {
			MusicItem item = (MusicItem) list.get(i);
			if (item.isFolder) {
				if (item.info == null) {
					fetchList.add(item);
				}
			} else if (!item.hasDescription()) {
				fetchList.add(item);
			}
		}

		int errCount = 0;
		final int size = fetchList.size();
		// Servers at protocol 30 or above take batches of 7 paths per getItemsInfo call, and the
		// results are matched to the batch by position.
		if (client.getProtocolVersion() >= 30) {
			final ArrayList paths = new ArrayList();

			for (int i = 0; i < size && !isCancelled(); i += 7) {
				paths.clear();
				for (int j = i; j < i + 7 && j < size; ++j) {
					MusicItem item = (MusicItem) fetchList.get(j);
					paths.add(item.path);
				}

				try {
					ArrayList infos = client.getItemsInfo(paths, "list", true);
					if (isCancelled()) {
						break;
					}
					int j = 0;
					for (Iterator jt = infos.iterator(); jt.hasNext(); ++j) {
						MusicItem item = (MusicItem) fetchList.get(i + j);
						MediaInfo info = (MediaInfo) jt.next();
						if (item.isFolder) {
							item.info = owner
									.getResources()
									.getQuantityString(PluralsRes.item_count,
											(int) info.size,
											Integer.valueOf((int) info.size));
						} else {
							item.artworkRef = null;
							item.artwork = info.image;
							item.description = TextFormat
									.formatTimeOrBlank(info.duration);
							item.info = info.artist;
						}
					}
				} catch (Exception e) {
					// A failed batch leaves its items unchanged; the third failure aborts the
					// whole load.
					Log.d("vega", "list.getMusicInfo", e);
					errCount++;
					if (errCount >= 3) {
						return null;
					}
				}
				// Progress counts the items covered so far, for example 14 of 20 after the second
				// batch.
				publishProgress(i + paths.size(), size);
			}
		} else {
			// Older servers get one getMediaInfo call per item.
			for (int i = 0; i < size && !isCancelled(); ++i) {
				final MusicItem item = (MusicItem) fetchList.get(i);
				if ((item.isFolder && item.info != null)
						|| item.hasDescription()) {
					continue;
				}
				try {
					final MediaInfo info = client.getMediaInfo(item.path, 0.0,
							"list");
					if (isCancelled())
						break;

					if (item.isFolder) {
						item.info = owner.getResources().getQuantityString(
								PluralsRes.item_count, (int) info.size,
								Integer.valueOf((int) info.size));
					} else {
						item.artworkRef = null;
						item.artwork = info.image;
						item.description = TextFormat
								.formatTimeOrBlank(info.duration);
						item.info = info.artist;
					}
				} catch (Exception e) {
					String errcode = e.getMessage();
					if (errcode == null)
						errcode = "";
					// These two error codes drop only that item from the list; other errors are
					// counted, and the fifth aborts the load.
					if (errcode.equals("err.path")
							|| errcode.equals("err.media")) {
						if (badItems == null) {
							badItems = new ArrayList();
						}
						badItems.add(item);
					} else {
						Log.d("vega", "list.getMusicInfo", e);
						errCount++;
						if (errCount >= 5) {
							return null;
						}
					}
				}

				publishProgress(i + 1, size);
			}

			if (badItems != null) {
				// The list may already be the adapter's displayedList through publishProgress, so
				// items are removed from a copy that onListLoaded installs.
				list = new ArrayList(list);
				list.removeAll(badItems);
			}
		}

		return list;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (!isCancelled() && owner.listener != null) {
			final int progress = (Integer) values[0];
			final int count = (Integer) values[1];

			// Count 0 carries a freshly built list rather than progress.
			if (count == 0) {
				owner.displayedList = (ArrayList) values[2];
				if (query == null) {
					owner.fullList = owner.displayedList;
				}
				final String targetPath = (String) values[3];
				owner.adapter.notifyDataSetChanged();
				owner.scrollToItem(targetPath, false);
			} else {
				// Progress is scaled to 0–10000, so 7 of 20 gives 3500. The adapter refreshes only
				// when progress is a multiple of 3, which limits redraws.
				owner.listener.onLoadProgress(owner,
						progress * 10000 / (count));
				if (progress % 3 == 0) {
					owner.adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Runs on the UI thread with loadList's result; null is reported as state -1.
	 */
	protected void onListLoaded(ArrayList list) {
		if (owner.listener != null) {
			if (list == null) {
				owner.listener.onLoadStateChanged(owner, -1);
			} else {
				owner.displayedList = list;
				if (query == null) {
					owner.fullList = owner.displayedList;
				}
				owner.adapter.notifyDataSetChanged();

				owner.listener.onLoadStateChanged(owner, 1);

				if (query == null) {
					// Keeps at most 3 folders by dropping the first entry, which is the least
					// recently used when the map is in access order, as the fragment's own maps
					// are.
					if (owner.listCache.size() >= 3) {
						Iterator it = owner.listCache.entrySet().iterator();
						it.next();
						it.remove();
					}
					owner.listCache.put(owner.currentPath, owner.fullList);
				} else {
					// more is 1 when the search is exhausted, -1 when more results exist but 100
					// are already shown, and 0 to fetch the next page after 500 ms; for example,
					// 40 results with more pending give 0.
					int more;
					if (hasMore) {
						more = owner.displayedList.size() < 100 ? 0 : -1;
					} else {
						more = 1;
					}
					owner.listener.onLoaded(owner,
							owner.displayedList.size(), more);
					if (more == 0) {
						owner.loadDelayed(query, null, false);
					}
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Cancellation reports state 0 and installs nothing.
		if (owner.listener != null)
			owner.listener.onLoadStateChanged(owner, 0);
	}
}
