/*
 * Browses audio folders on the active server as a list and reports navigation, loading and
 * playback to the host activity. Navigation goes through openPathWith, which reuses the shown list
 * or a listCache entry, or else starts a LoadMusicTask; one task runs at a time. displayedList and
 * fullList are the same list while browsing. When they differ, the fragment is in filter or search
 * mode, where displayedList is a separate list that filter rebuilds and search replaces through
 * the task. Player state arrives through MusicListServiceConnection and the PlayerListener
 * callbacks and drives the highlighted row.
 */
package mobi.mivino.vega.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import mobi.mivino.vega.AnimRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.PlayerController;
import mobi.mivino.vega.PlayerListener;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.VegaMusicPlayService;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.api.VegaClient;
import mobi.mivino.vega.util.TextFormat;

public class MusicListFragment extends ThemedFragment
		implements
			AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener,
			PlayerListener {

	/**
	 * Host activity, set in onAttach and null after onDetach; most callbacks use it without a null
	 * check.
	 */
	MusicListHost listener;

	private ListView listView;
	private Handler handler;
	String currentPath;
	String sortOrder;
	/**
	 * Rows shown by the adapter; the same object as fullList except in filter or search mode.
	 */
	ArrayList displayedList;
	ArrayList fullList;
	/**
	 * Up to three folder listings keyed by path, evicted by LoadMusicTask and stored in prefs on
	 * pause.
	 */
	LinkedHashMap listCache;
	/**
	 * Animation played once by the next scrollToItem, then reset to 0.
	 */
	private int animationRes;
	MusicListAdapter adapter;
	SettingsManager prefs;

	private LoadMusicTask loadTask;
	PlayerController player;
	private MusicListServiceConnection serviceConnection;
	boolean playing;
	String playingPath;
	/**
	 * Whether file titles keep the full file name; a change to this setting forces a reload in
	 * onStart.
	 */
	boolean fullFileName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (MusicListHost) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		serviceConnection = new MusicListServiceConnection(this);
		prefs = SettingsManager.getInstance();
		displayedList = fullList = new ArrayList();
		listCache = (LinkedHashMap) prefs.getValue("music.file.list.cache");

		adapter = new MusicListAdapter(this);
		fullFileName = SettingsManager.getBooleanSetting(getActivity(),
				"full_file_name");

		// Access-ordered, so the first entry is the least recently used one that LoadMusicTask
		// evicts.
		if (listCache == null) {
			listCache = new LinkedHashMap(3, 0.8f, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.list_music, container, false);

		listView = (ListView) view.findViewById(ViewResIds.list);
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
		// Flags 0 bind only to a service that is already running; the connection then attaches the
		// player.
		getActivity().bindService(
				new Intent(getActivity(), VegaMusicPlayService.class),
				serviceConnection, 0);

		// Refreshes only when not filtering; a changed full_file_name setting needs new titles, so
		// it forces a refetch.
		if (displayedList == fullList) {
			final boolean newFullFileName = SettingsManager.getBooleanSetting(
					getActivity(), "full_file_name");
			if (newFullFileName != fullFileName) {
				fullFileName = newFullFileName;
				reloadList(true);
			} else {
				reloadList(false); // update list and avoid reload
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Persists the folder, its list and the cache, so onCreate of a later instance can reuse
		// the cache.
		prefs.putValue("music.path", currentPath);
		prefs.putValue("music.file.list", fullList);
		prefs.putValue("music.file.list.cache", listCache);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancels before unbinding, so a running task's results are not installed after stop.
		cancelLoad();

		getActivity().unbindService(serviceConnection);
		if (player != null) {
			player.removeListener(this);
			player = null;
		}

		playing = false;
		playingPath = null;
	}

	@Override
	public void onDestroyView() {
		// Called first so its removeCallbacksAndMessages drops any pending DelayedLoad. The view can
		// be rebuilt without onCreate, so an empty list and cache take the old ones' place; the
		// stored cache is kept for later instances.
		clearFilter();
		listCache = new LinkedHashMap(3, 0.8f, true);
		fullList = displayedList = new ArrayList();
		super.onDestroyView();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		listCache.clear();
	}

	public void openPath(String path, String sortOrder) {
		currentPath = path;
		this.sortOrder = sortOrder;
		// Before attachment only the path is stored; onStart loads it.
		if (isAdded()) {
			reloadList(false);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		MusicItem item = (MusicItem) displayedList.get(position);
		if (item.isFolder) {
			listener.onPathChanged(this, item.path);
		} else {
			listener.onFileOpened(this, item.path);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// Only in filter or search mode does a long press open the folder that contains the item.
		if (displayedList == fullList) {
			return false;
		} else {
			final MusicItem item = (MusicItem) displayedList.get(position);
			listener.onPathChanged(this, TextFormat.getParentPath(item.path));
			return true;
		}
	}

	public void enterFolder(String path) {
		clearFilter();
		int anim;
		// A subfolder of the current path slides in from the left and any other path from the top;
		// for example, /music to /music/rock slides left.
		if (path.startsWith(currentPath + "/")) {
			anim = AnimRes.slide_left_in;
		} else {
			anim = AnimRes.slide_top_in;
		}
		openPathWith(path, null, false, true, anim);
	}

	public void goUp() {
		clearFilter();
		final String parentPath = TextFormat.getParentPath(currentPath);
		// At the top level the host is told instead; otherwise the parent opens scrolled to the
		// folder just left.
		if (parentPath.equals("/")) {
			listener.onRootReached(this);
		} else {
			openPathWith(parentPath, currentPath, false, false, AnimRes.slide_right_in);
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
		// Cached lists were sorted by the old order, so the cache is dropped and the folder
		// refetched.
		listCache.clear();
		reloadList(true);
	}

	@Override
	public void onTrackChanged(PlayerController pc, int state) {
		// State 0 counts as playing.
		setPlaying(state == 0);
	}

	@Override
	public void onPlayerError(PlayerController pc, int what, int extra) {
		listener.onPlayingChanged(this, -1);
	}

	@Override
	public void onBufferingUpdate(PlayerController pc, int progress) {
	}

	@Override
	public void onPlaylistUpdated(PlayerController pc) {
	}

	@Override
	public void onPlayStateChanged(PlayerController pc, boolean playing,
			int repeat) {
		if (this.playing != playing)
			setPlaying(playing);
	}

	@Override
	public void onPlayerReleased(PlayerController pc) {
		setPlaying(false);
	}

	void setPlaying(boolean playing) {
		this.playing = playing;
		// Reads the current track from the player so the adapter can highlight its row.
		playingPath = player == null ? null : player.getCurrentName();
		adapter.notifyDataSetChanged();
		listener.onPlayingChanged(this, playing ? 1 : 0);
	}

	public void reloadList(boolean reload) {
		if (currentPath != null) {
			clearFilter();

			// Remembers the first visible item so the list returns to it after loading.
			final int pos = listView.getFirstVisiblePosition();
			String targetPath;
			if (pos >= 0 && pos < displayedList.size()) {
				final MusicItem item = (MusicItem) displayedList.get(pos);
				targetPath = item.path;
			} else {
				targetPath = null;
			}
			openPathWith(currentPath, targetPath, reload, true,
					AnimRes.transition_in);
		}
	}

	void scrollToItem(String targetPath, boolean immediately) {
		listView.requestFocus();
		// A null or empty target scrolls to the top.
		if (targetPath == null || targetPath.length() == 0) {
			listView.setSelection(0);
		} else {
			int pos = 0;
			// Linear search by path; if nothing matches, pos ends at the list size and falls back
			// to 0 once it is past the list view's count. The list moves only when the target is
			// off screen, and places it 100 pixels from the top unless immediately is set.
			for (Iterator it = displayedList.iterator(); it.hasNext(); pos++) {
				MusicItem item = (MusicItem) it.next();
				if (item.path.equals(targetPath))
					break;
			}
			if (pos < listView.getFirstVisiblePosition()
					|| pos > listView.getLastVisiblePosition()) {
				if (pos >= listView.getCount())
					pos = 0;
				listView.setSelectionFromTop(pos, immediately ? 0 : 100);
			}
		}

		if (animationRes != 0) {
			listView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					animationRes));
			animationRes = 0;
		}
	}

	/**
	 * Opens path by the cheapest route: nothing is fetched when the same folder is shown with
	 * every item described, then a listCache hit is used, and otherwise a LoadMusicTask runs.
	 */
	private void openPathWith(String path, String targetPath, boolean reload,
			boolean immediately, int animationRes) {
		this.animationRes = animationRes;

		VegaClient client = prefs.getActiveServer();
		// No server, an empty path or / means there is no folder to show, so the host handles the
		// root.
		if (client == null || path == null || path.length() == 0
				|| path.equals("/")) {
			listener.onRootReached(this);
			return;
		}

		final boolean sameFolder = path.equals(currentPath);
		listener.onFolderOpened(this, path);

		// Folders built by LoadMusicTask have an empty description unless the server sent extra
		// data, so lists with such folders fall through to the cache or a load.
		if (!reload && sameFolder && !displayedList.isEmpty()) {
			boolean valid = true;
			for (Iterator it = displayedList.iterator(); it.hasNext();) {
				MusicItem item = (MusicItem) it.next();
				if (!item.hasDescription()) {
					valid = false;
					break;
				}
			}
			if (valid) {
				scrollToItem(targetPath, immediately);
				listener.onLoadStateChanged(this, 1);
				return;
			}
		}

		cancelLoad();

		currentPath = path;

		if (!reload) {
			ArrayList list = (ArrayList) listCache.get(path);
			if (list != null) {
				fullList = list;
				displayedList = list;
				adapter.notifyDataSetChanged();
				scrollToItem(targetPath, immediately);
				listener.onLoadStateChanged(this, 1);
				return;
			}
		}

		// A different folder always refetches; the same folder without reload lets the task reuse
		// displayedList and fetch only missing metadata.
		reload = reload || !sameFolder;
		startLoad(null, targetPath, reload);
	}

	public void openPlayingFolder() {
		if (player != null) {
			String name = player.getCurrentName();
			String path = TextFormat.getParentPath(name);
			if (!path.equals("/")) {
				openPathWith(path, name, false, false,
						AnimRes.slide_left_in);
			}
		}
	}

	/**
	 * Posts a startLoad for later; clearFilter removes pending posts through the handler.
	 */
	void loadDelayed(String searchText, String targetPath, boolean reload) {
		final DelayedLoad delayed = new DelayedLoad(this, searchText,
				targetPath, reload);
		handler.postDelayed(delayed, 500);
	}

	void startLoad(String searchText, String targetPath, boolean reload) {
		// Only one task runs at a time, and a request made while a task runs is dropped, so
		// callers that replace a load call cancelLoad first.
		if (loadTask == null
				|| loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask = new LoadMusicTask(this);
			loadTask.execute(searchText, targetPath, reload);
		}
	}

	private void cancelLoad() {
		if (loadTask != null) {
			// cancel(false) does not interrupt; the task checks isCancelled between items, and its
			// results are not installed.
			loadTask.cancel(false);
			loadTask = null;
		}
	}

	/**
	 * Enters filter mode with a copy, so filter and search edits never touch fullList.
	 */
	public void showAllFiles() {
		displayedList = new ArrayList(fullList);
	}

	public void clearFilter() {
		if (displayedList != fullList) {
			// Pending delayed search pages are dropped along with the mode.
			handler.removeCallbacksAndMessages(null);
			displayedList = fullList;
			adapter.notifyDataSetChanged();
		}
	}

	public void filter(String filter) {
		if (displayedList != fullList) {
			displayedList.clear();
			// Empty text restores every item; otherwise a title must match the wildcard pattern in
			// full.
			if (filter.length() == 0) {
				displayedList.addAll(fullList);
			} else {
				final Pattern pattern = TextFormat.toWildcardPattern(filter);
				for (Iterator it = fullList.iterator(); it.hasNext();) {
					final MusicItem item = (MusicItem) it.next();
					if (pattern.matcher(item.title).matches()) {
						displayedList.add(item);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void search(String searchText) {
		if (displayedList != fullList) {
			// Empty text shows all folder items again; other text starts a fresh search whose
			// results replace displayedList.
			if (searchText.length() == 0) {
				filter(searchText);
			} else {
				cancelLoad();
				startLoad(searchText, null, true);
			}
		}
	}
}
