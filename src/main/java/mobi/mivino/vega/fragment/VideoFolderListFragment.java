/*
 * Lists the video folders and files at one path of the active server, with navigation, name
 * filtering and search. allItems holds the folder listing and visibleItems what the adapter shows;
 * filtering or searching makes visibleItems a separate list. navigate picks the rows from one of
 * three sources: the current list, a small per-path cache, or a new VideoListLoadTask, which
 * writes its results back into these fields. Path, listing and cache are stored in SettingsManager
 * on pause, and the next instance opened on the same path restores them.
 */
package mobi.mivino.vega.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import mobi.mivino.vega.AnimRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.util.TextFormat;

public class VideoFolderListFragment extends ThemedFragment implements OnItemClickListener, OnItemLongClickListener {
	private Handler handler;
	/**
	 * Filtering or search mode is active exactly when visibleItems is a different object from
	 * allItems, so code tests this by identity.
	 */
	ArrayList allItems;
	ArrayList visibleItems;
	VideoFolderListAdapter adapter;
	private ListView listView;
	
	SettingsManager settings;
	VideoFolderListCallback callback;
	String sortOrder;
	String path;
	boolean showFullName;
	private VideoListLoadTask loadTask;
	private int transitionAnim;
	/**
	 * Maps a folder path to its loaded item list, holding at most three paths, so navigate can
	 * skip a reload.
	 */
	LinkedHashMap listCache;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement VideoFolderListCallback, or this cast throws
		// ClassCastException.
		callback = (VideoFolderListCallback)activity;
	}

	@Override
	public void onDetach() {
		callback = null;
		super.onDetach();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// Saved state wins over getArguments(). An empty bundle is the fallback, so path and sort become
		// null.
		Bundle args = savedInstanceState;
		if(args == null) args = getArguments();
		if(args == null) args = new Bundle();
		path = args.getString("path");
		sortOrder = args.getString("sort");
		
		settings = SettingsManager.getInstance();
		// The stored listing is reused only when it was saved for the same path this instance
		// opens.
		if(path != null && ((String)settings.getValueOrDefault("video.path", "")).equals(path)){
			allItems = (ArrayList)settings.getValue("video.file.list");
			visibleItems = allItems;
		} else {
			allItems = new ArrayList();
			visibleItems = allItems;
		}
		
		listCache = (LinkedHashMap)settings.getValue("video.file.list.cache");
		adapter = new VideoFolderListAdapter(this);
		showFullName = SettingsManager.getBooleanSetting(getActivity(), "full_file_name"); 
		
		// access-ordered, so the least recently used folder is evicted first
		if (listCache == null) listCache = new LinkedHashMap(3, .8f, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.list_video, container, false);
		listView = (ListView)view.findViewById(ViewResIds.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.focusableViewAvailable(listView);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// While filtering or searching, the shown results stay as they are and nothing reloads.
		if(visibleItems != allItems) return;
		boolean full_name = SettingsManager.getBooleanSetting(getActivity(), "full_file_name");
		// File names are formatted when the items are built, so a change to the full-name setting
		// forces a refresh.
		if(full_name != showFullName){
			showFullName = full_name;
			reload(true);
		} else {
			reload(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stored so that a later instance can restore them in onCreate.
		settings.putValue("video.path", path);
		settings.putValue("video.file.list", allItems);
		settings.putValue("video.file.list.cache", listCache);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		cancelLoad();
		settings.removeValue("video.last.play");
	}
	
	@Override
	public void onDestroyView() {
		// Drops pending delayed loads before the lists are released. The view can be rebuilt without
		// onCreate, so empty lists and cache take their place; the stored cache is kept for later
		// instances.
		showAllItems();
		listCache = new LinkedHashMap(3, .8f, true);
		allItems = new ArrayList();
		visibleItems = allItems;
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("path", path);
		outState.putString("sort", sortOrder);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		listCache.clear();
	}
	
	public void onItemClick(AdapterView parent, View view, int position,	long id) {
		VideoItem item = (VideoItem)visibleItems.get(position);
		if(item.folder){
			callback.onFolderOpen(this, item.path);
		} else {
			callback.onFileOpen(this, item.path);
		}
	}	
	
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id){
		// A long click only acts on filtered or search results, where it opens the item's
		// containing folder. In the plain listing, returning false leaves the event to default
		// handling.
		if(visibleItems == allItems) return false;
		VideoItem item = (VideoItem)visibleItems.get(position);
		callback.onFolderOpen(this, TextFormat.getParentPath(item.path));
		return true;
	}
	
	public ArrayList getFilePaths(){
		ArrayList paths = new ArrayList();
		if(visibleItems != null){
			for(VideoItem item : (ArrayList<VideoItem>)visibleItems){
				if(!item.folder)
					paths.add(item.path);
			}
		}
		return paths;
	}

	public void openFolder(String path) {
		showAllItems();
		// Starting from /a, opening /a/b slides in from the left as a descent, while opening /c
		// slides in from the top.
		int anim = path.startsWith(this.path + "/") ? AnimRes.slide_left_in : AnimRes.slide_top_in;
		navigate(path, null, false, true, anim);
	}
	
	public void goUp() {
		showAllItems();
		String upper = TextFormat.getParentPath(this.path);
		// Going up from a top-level folder such as /movies reports the root instead of listing
		// "/". Otherwise the folder just left becomes the scroll target.
		if(upper.equals("/")){
			callback.onRootReached(this);
			return;
		} else {
			navigate(upper, this.path, false, false, AnimRes.slide_right_in);
		}
	}

	public String getPath(){
		return path;
	}
	
	public String getSortOrder(){
		return sortOrder;
	}
	
	public void setSortOrder(String sortOrder){
		this.sortOrder = sortOrder;
		// Cached lists keep the old sort order, so the cache is dropped before the forced reload.
		listCache.clear();
		reload(true);
	}

	public void reload(boolean force_refresh) {
		showAllItems();
		int index = listView.getFirstVisiblePosition();
		// The first visible row's path is kept so the reload can scroll back to it; an index out
		// of range gives null, which selects the top.
		String first_path = index >= 0 && index < visibleItems.size() ? ((VideoItem)visibleItems.get(index)).path : null;
		navigate(path, first_path, force_refresh, true, AnimRes.transition_in);
	}
	
	void scrollToPath(String path, boolean immediately){
		listView.requestFocus();
		if(path == null || path.length() == 0){
			listView.setSelection(0);
		} else {
			// count stops at the matching index, or ends at the list size when nothing matches;
			// that case is reset to row 0 below.
			int count = 0;
			for(VideoItem item : (ArrayList<VideoItem>)visibleItems){
				if(item.path.equals(path)) break;
				count++;
			}
			// The list scrolls only when the target is off screen. A non-immediate scroll places
			// the target 100 pixels below the top.
			if(count < listView.getFirstVisiblePosition() || count > listView.getLastVisiblePosition()){
				if(count >= listView.getCount()) count = 0;
				int offset = immediately ? 0 : 100; 
				listView.setSelectionFromTop(count, offset);
			}
		}
		if(transitionAnim != 0){
			listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), transitionAnim));
			transitionAnim = 0;
		}
	}
	
	private void navigate(String path, String first_path, boolean force_refresh, boolean immediately, int transitionAnim) {
		this.transitionAnim = transitionAnim;
		// With no active server, or an empty path or "/", navigation ends at the root and nothing
		// loads.
		if(settings.getActiveServer() == null || path == null || path.length() == 0 || path.equals("/")) {
			callback.onRootReached(this);
			return;
		}
		
		boolean same_path = path.equals(this.path);
		callback.onPathChanged(this, path);
		
		// For the same path, unforced, the list is only rescrolled if every visible item already
		// has info. Otherwise it falls through to a load that fills in the missing info.
		if(!force_refresh && same_path && !visibleItems.isEmpty()){
			boolean has_info = true;
			for(VideoItem item : (ArrayList<VideoItem>)visibleItems){
				if(!item.hasInfo()){
					has_info = false;
					break;
				}
			}
			if(has_info){
				scrollToPath(first_path, immediately);
				callback.onLoadFinished(this, 1);
				return;
			}
		}
		
		cancelLoad();
		this.path = path;
		
		if(!force_refresh){
			ArrayList list = (ArrayList)listCache.get(path);
			if(list != null){
				allItems = list;
				visibleItems = allItems;
				adapter.notifyDataSetChanged();
				scrollToPath(first_path, immediately);
				callback.onLoadFinished(this, 1);
				return;
			}
		}
		
		// A new path always needs a fresh listing. For the same path unforced, the task reuses the
		// visible rows and only fetches the missing info.
		force_refresh = force_refresh || !same_path;
		startLoad(null, first_path, force_refresh);
	}

	void postLoad(String search, String path, boolean force_refresh){
		// Runs startLoad after 500 ms; showAllItems removes all pending handler callbacks, which
		// drops this one.
		handler.postDelayed(new DelayedReload(this, search, path, force_refresh), 500);
	}

	void startLoad(String search, String path, boolean force_refresh){
		// A still-running load is kept and the new request is dropped, so callers that need a new
		// load call cancelLoad first, which clears loadTask.
		if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) return;
		loadTask = new VideoListLoadTask(this);
		loadTask.execute(search, path, Boolean.valueOf(force_refresh));
	}

	private void cancelLoad(){
		if(loadTask != null){
			// cancel(false) does not interrupt the worker; the task polls isCancelled between
			// steps.
			loadTask.cancel(false);
			loadTask = null;
		}
	}
	
	public void beginFiltering(){
		// The copy starts filtering mode; filterByName can then clear and refill it without
		// touching the listing.
		visibleItems = new ArrayList(allItems);
	}
	
	public void showAllItems(){
		if(visibleItems != allItems) {
			handler.removeCallbacksAndMessages(null);
			visibleItems = allItems;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing unless beginFiltering ran. The name is a wildcard pattern matched against the
	 * whole item name, and an empty name restores every item.
	 */
	public void filterByName(String name){
		if(visibleItems != allItems) {
			visibleItems.clear();
			if(name.length() == 0) {
				visibleItems.addAll(allItems);
			} else {
				Pattern pattern = TextFormat.toWildcardPattern(name);
				for(VideoItem item : (ArrayList<VideoItem>)allItems){
					if(pattern.matcher(item.name).matches()){
						visibleItems.add(item);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * An empty query shows every listed item again; any other query starts a forced search load
	 * that replaces the results.
	 */
	public void search(String name){
		if(visibleItems != allItems){
			if(name.length() == 0){
				filterByName(name);
			} else {
				cancelLoad();
				startLoad(name, null, true);
			}
		}
	}
	
}
