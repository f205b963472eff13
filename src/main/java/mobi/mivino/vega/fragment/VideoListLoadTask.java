/*
 * Loads a folder listing, or a page of search results, for the owner fragment in the background,
 * then fills in missing media info row by row. The arguments are a search term (null for a
 * listing), a path to scroll to and a force flag. The fetched list is published first, so rows
 * appear at once; info then arrives in place with progress updates. showResult shows the final
 * list, minus files without video.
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

class VideoListLoadTask extends AsyncTask{
	final VideoFolderListFragment owner;
	private String query;
	private boolean hasMore;
	
	VideoListLoadTask(VideoFolderListFragment owner){
		this.owner = owner;
	}
	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList doInBackground(Object[] args) {
		return loadList(args);
	}
	@Override
	protected void onPostExecute(Object result) {
		showResult((ArrayList)result);
	}
	
	protected void onPreExecute() {
		if(owner.callback != null) owner.callback.onLoadStarted(owner);
	}
	
	protected ArrayList loadList(Object... args){
		VegaClient server = owner.settings.getActiveServer();
		if(server == null) return null;
		
		String search = (String)args[0];
		String first_path = (String)args[1];
		boolean force_refresh = (Boolean)args[2];
		
		// With nothing shown there is nothing to reuse, so the list is fetched.
		if(!force_refresh && owner.visibleItems.isEmpty()) force_refresh = true;
		
		ArrayList list = new ArrayList();
		// A null query marks a folder listing, which alone updates allItems and the cache.
		query = search;
		hasMore = false;
		
		int from = 0;
		if(force_refresh || search != null){
			try {
				ArrayList input;
				if(search != null){
					// An unforced search appends the next page to the results already shown; from
					// marks where the new items start, so only those are checked for info.
					if(!force_refresh){
						list.addAll(owner.visibleItems);
					}
					from = list.size();
					input = server.search(owner.path, "video", search, 20, force_refresh);
					hasMore = server.hasMoreResults();
				} else {
					input = server.browseFolder(owner.path, "video", owner.sortOrder);
				}
				for(BrowseItem item : (ArrayList<BrowseItem>)input){
					if(isCancelled()) return null;
					VideoItem vitem = new VideoItem();
					vitem.folder = item.isFolder();
					vitem.path = item.path;
					vitem.durationText = "";
					vitem.dimsText = "";
					if(vitem.folder){
						// A negative size leaves sizeText null, which makes the folder a target
						// for the info pass below.
						if(item.size >= 0){
							vitem.sizeText = owner.getResources().getQuantityString(PluralsRes.item_count, (int)item.size, (int)item.size);
						}
						vitem.markText = TextFormat.getBracketName(item.path);
						vitem.name = TextFormat.getFileName(item.name, true, vitem.markText != null);
					} else {
						vitem.name = TextFormat.getFileName(item.name, owner.showFullName, false);
						vitem.sizeText = TextFormat.formatBytes(item.size);
					}
					if(item.extra != null){
						// entries with media info but no video width are left out
						if(item.extra.width == 0) continue;
						vitem.thumbnailCache = null;
						vitem.thumbnailData = item.extra.image;
						vitem.durationText = TextFormat.formatTimeOrBlank(item.extra.duration);
						vitem.dimsText = TextFormat.formatDimensions(item.extra.width, item.extra.height);
					}
					list.add(vitem);
				}
			} catch (IOException e) {
				Log.d("vega", "list", e);
				return null;
			}
			// A total of 0 tells onProgressUpdate to show this list before any info is fetched.
			publishProgress(0, 0, list, first_path);
		} else {
			list.addAll(owner.visibleItems);
		}
		
		ArrayList targets = new ArrayList();
		int end = list.size();
		// Folders need their item count and files their media info; rows that are already complete
		// are skipped.
		for(int i = from; i < end && !isCancelled(); i++){
			VideoItem item = (VideoItem)list.get(i);
			if(item.folder){
				if(item.sizeText == null) targets.add(item);
			} else {
				if(!item.hasInfo()) targets.add(item);
			}
		}
		
		ArrayList failed = null;
		int error_count = 0;
		end = targets.size();
		
		// Protocol 30 and above asks for five paths per request, so 12 targets take requests for
		// 0-4, 5-9 and 10-11. Results are matched to targets by position i + j. A third failed
		// request aborts the load with null.
		if(server.getProtocolVersion() >= 30){
			ArrayList<String> paths = new ArrayList();
			for(int i = 0; i < end && !isCancelled(); i += 5){
				paths.clear();
				for(int j = i; j < i + 5 && j < end; j++){
					paths.add(((VideoItem)targets.get(j)).path);
				}
				try {
					ArrayList<MediaInfo> infos = server.getItemsInfo(paths, "list", true);
					if(isCancelled()) break;
					for(int j = 0; j < infos.size(); j++){
						VideoItem item = (VideoItem)targets.get(i + j);
						MediaInfo info = infos.get(j);
						if(item.folder){
							item.sizeText = owner.getResources().getQuantityString(PluralsRes.item_count, (int)info.size, (int)info.size);
						} else {
							// A file whose info has no video is collected in failed and left out
							// of the result.
							if(info.video == null){
								if(failed == null) failed = new ArrayList();
								failed.add(item);
								continue;
							}
							item.thumbnailCache = null;
							item.thumbnailData = info.image;
							item.durationText = TextFormat.formatTimeOrBlank(info.duration);
							item.dimsText = TextFormat.formatDimensions(info.video.width, info.video.height);
						}
					}
				} catch (Exception e) {
					Log.d("vega", "list.getVideoInfo", e);
					error_count++;
					if(error_count >= 3) return null;
				}
				publishProgress(i + paths.size(), end);
			}
		} else for(int i = 0; i < end && !isCancelled(); i++){
			VideoItem item = (VideoItem)targets.get(i);
			try {
				MediaInfo info = server.getMediaInfo(item.path, 0.0, "list");
				if(isCancelled()) break;
				if(item.folder){
					item.sizeText = owner.getResources().getQuantityString(PluralsRes.item_count, (int)info.size, (int)info.size);
				} else {
					if(info.video == null){
						if(failed == null) failed = new ArrayList();
						failed.add(item);
					} else {
						item.thumbnailCache = null;
						item.thumbnailData = info.image;
						item.durationText = TextFormat.formatTimeOrBlank(info.duration);
						item.dimsText = TextFormat.formatDimensions(info.video.width, info.video.height);
					}
				}
			} catch (Exception e){
				// On older servers, an err.path or err.media message marks only that file as
				// failed. Other errors count toward a limit of five, which aborts the load.
				String error_code = e.getMessage();
				if(error_code == null) error_code = "";
				boolean file_error = error_code.equals("err.path") || error_code.equals("err.media");
				if(file_error){
					if(failed == null) failed = new ArrayList();
					failed.add(item);
				} else {
					Log.d("vega", "list.getVideoInfo", e);
					error_count++;
					if(error_count >= 5) return null;
				}
			}
			publishProgress(i + 1, end);
		}
		
		if(failed != null){
			// The removal works on a copy, so the list the adapter already shows does not change
			// from the background thread.
			list = new ArrayList(list);
			list.removeAll(failed);
		}
		return list;
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		if(!isCancelled() && owner.callback != null){
			int done = (Integer)values[0];
			int total = (Integer)values[1];
			// A total of 0 carries a fresh list and a scroll target; any other total is a progress
			// report.
			if(total == 0){
				owner.visibleItems = (ArrayList)values[2];
				if(query == null) owner.allItems = owner.visibleItems;
				owner.adapter.notifyDataSetChanged();
				String first_path = (String)values[3];
				owner.scrollToPath(first_path, false);
			} else {
				// Progress is in ten-thousandths, so 3 of 12 done gives 2500. The adapter is
				// refreshed only when done is a multiple of 3.
				owner.callback.onProgress(owner, done * 10000 / total);
				if(done % 3 == 0)
					owner.adapter.notifyDataSetChanged();
			}
		}
	}

	protected void showResult(ArrayList result) {
		if(owner.callback != null){
			if(result == null){
				owner.callback.onLoadFinished(owner, -1);
			} else {
				owner.visibleItems = result;
				if(query == null) owner.allItems = owner.visibleItems;
				owner.adapter.notifyDataSetChanged();
				owner.callback.onLoadFinished(owner, 1);
				if(query == null){
					// With three paths already cached, the first entry in iteration order is
					// evicted before the new listing is stored.
					if(owner.listCache.size() >= 3){
						Iterator it = owner.listCache.entrySet().iterator();
						it.next();
						it.remove();
					}
					owner.listCache.put(owner.path, owner.allItems);
				} else {
					// 0: more results are fetched shortly, -1: more results are left, 1: no more results
					int next = hasMore ? owner.visibleItems.size() < 100 ? 0 : -1 : 1;
					owner.callback.onLoaded(owner, owner.visibleItems.size(), next);
					// With more results pending and 60 shown, next is 0, so a follow-up load is
					// posted; this unforced call makes loadList append the next page.
					if(next == 0){
						owner.postLoad(query, null, false);
					}
				}
			}
		}
	}
	
	@Override
	protected void onCancelled() {
		// A result of 0 reports a cancelled load.
		if(owner.callback != null) owner.callback.onLoadFinished(owner, 0);
	}
}
