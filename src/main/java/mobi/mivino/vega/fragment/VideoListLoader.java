/*
 * Loads the recent video list for VideoListFragment in two passes. The first turns the server's
 * recent entries into VideoItems and publishes them at once; the second fetches media details for
 * items still lacking time text, updating those same objects and reporting progress. Unreadable or
 * non-video files are dropped at the end, while repeated other errors fail the whole load.
 */
package mobi.mivino.vega.fragment;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import mobi.mivino.vega.api.BrowseItem;
import mobi.mivino.vega.api.MediaInfo;
import mobi.mivino.vega.api.VegaClient;
import mobi.mivino.vega.util.TextFormat;

class VideoListLoader extends AsyncTask {
	
	final VideoListFragment fragment;
	
	VideoListLoader(VideoListFragment fragment) { this.fragment = fragment; }
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadVideos((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ArrayList) result);
	}

	@Override
	protected void onPreExecute() {
		if (fragment.listener != null) {
			fragment.listener.onLoadStarted(fragment);
		}
	}
	
	protected ArrayList loadVideos(String... params) {
		VegaClient client = fragment.manager.getActiveServer();
		if (client == null) {
			return null;
		}
		ArrayList items = new ArrayList();
		try {
			// No path asks for the 20 most recent videos; a path instead clears that file's
			// progress and leaves the list empty.
			if (params.length == 0) {
				ArrayList retval = client.browseRecent("video", 20);
				int count = retval.size();
				for (int i = 0; i < count; i++) {
					if (isCancelled())
						return null;
					BrowseItem src = (BrowseItem) retval.get(i);
					VideoItem dst = new VideoItem();
					dst.path = src.path;
					dst.title = TextFormat.getFileName(src.name, false);
					dst.timeText = "";
					dst.dimensionsText = "";
					if (src.extra != null) {
						dst.thumbnail = src.extra.image;
						dst.progress = src.extra.progress;
						dst.duration = src.extra.duration;
						// Progress is a percentage, so 50 of 3600 shows 1800 as elapsed, followed
						// by the total.
						dst.timeText = TextFormat.formatTimeOrBlank(dst.progress * dst.duration
								/ 100) + " / " + TextFormat.formatTimeOrBlank(dst.duration);
						dst.dimensionsText = TextFormat.formatDimensions(src.extra.width,
								src.extra.height);
						dst.landscape = src.extra.width >= src.extra.height;
					}
					items.add(dst);
				}
			}
			else {
				client.clearProgress(params[0]);
			}
		}
		catch (IOException e) {
			Log.d("vega", "list", e);
			return null;
		}
		// Count 0 tells onProgressUpdate to install this list, so rows appear before details are
		// fetched.
		publishProgress(0, 0, items);
		ArrayList badItems = null;
		int errors = 0;
		int count = items.size();
		int i = 0;
		for (Iterator it = items.iterator(); it.hasNext() && !isCancelled();) {
			VideoItem item = (VideoItem) it.next();
			i++;
			// Items whose time text came from the recent entry need no further request.
			if (item.timeText.length() <= 0) {
				try {
					MediaInfo retval = client.getMediaInfo(item.path, 0.0, "list");
					if (isCancelled())
						break;
					// A file without a video stream, such as an audio file, is dropped like one the
					// server can't read.
					if (retval.video == null)
						throw new IOException("err.media");
					item.thumbnail = retval.image;
					item.timeText = TextFormat.formatTimeOrBlank(retval.duration);
					item.dimensionsText = TextFormat.formatDimensions(retval.video.width,
							retval.video.height);
					item.progress = retval.video.progress;
					item.duration = retval.duration;
					item.landscape = retval.video.width >= retval.video.height;
				}
				catch (Exception e) {
					String message = "";
					if (e.getMessage() != null) {
						message = e.getMessage();
					}
					// Missing-path and not-media errors drop only that item; any other failure
					// counts, and the fifth fails the whole load with null.
					if (message.equals("err.path") || message.equals("err.media")) {
						if (badItems == null) {
							badItems = new ArrayList();
						}
						badItems.add(item);
					}
					else {
						Log.d("vega", "list.getVideoInfo", e);
						errors++;
						if (errors >= 5)
							return null;
					}
				}
				publishProgress(i, count);
			}
		}
		if (badItems != null) {
			// A copy is filtered because the published list is the one the adapter shows until
			// deliverResult swaps in the result.
			items = new ArrayList(items);
			items.removeAll(badItems);
		}
		return items;	
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		if (!isCancelled() && fragment.listener != null) {
			int done = (Integer) values[0];
			int count = (Integer) values[1];
			if (count == 0) {
				fragment.items = (ArrayList) values[2];
				fragment.adapter.notifyDataSetChanged();
			}
			else {
				// Progress is scaled to 0 to 10000, e.g. 3 of 20 gives 1500; rows refresh only on
				// every third item.
				fragment.listener.onLoadProgress(fragment, done * 10000 / count);
				if (done % 3 == 0)
					fragment.adapter.notifyDataSetChanged();
			}
		}
	}
	
	protected void deliverResult(ArrayList result) {
		if (fragment.listener != null) {
			// A null result, from no server, an IOException or too many errors, reports -1;
			// otherwise status 1.
			if (result == null) {
				fragment.listener.onLoadFinished(fragment, -1);
			}
			else {
				fragment.items = result;
				fragment.adapter.notifyDataSetChanged();
				fragment.listener.onLoadFinished(fragment, 1);
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		if (fragment.listener != null) {
			fragment.listener.onLoadFinished(fragment, 0);
		}
	}
}
