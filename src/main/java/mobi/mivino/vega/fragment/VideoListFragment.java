/*
 * Shows the recent videos of the active server and opens them. Each onStart reloads through a
 * fresh VideoListLoader, onStop cancels it, and the loader writes items and notifies adapter while
 * reporting to the host activity through VideoListCallbacks. Layouts come from the layout and
 * item_layout arguments.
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

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.activity.VideoPlayRequest;

public class VideoListFragment extends ThemedFragment implements AdapterView.OnItemClickListener {
	
	SettingsManager manager;

	VideoListCallbacks listener;

	/**
	 * Replaced wholesale by the loader, first with the quick list and then with the filtered
	 * result; adapter reads it by position.
	 */
	ArrayList items;

	VideoListAdapter adapter;
	
	private ListView listView;
	
	private int layoutId;

	int itemLayoutId;
	
	private VideoListLoader loadTask;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement VideoListCallbacks or attaching throws
		// ClassCastException.
		listener = (VideoListCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = SettingsManager.getInstance();
		items = new ArrayList();
		adapter = new VideoListAdapter(this);
		Bundle args = getArguments();
		if (args == null)
			args = new Bundle();
		layoutId = args.getInt("layout", LayoutRes.list_video_recent);
		itemLayoutId = args.getInt("item_layout", LayoutRes.item_video_recent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layoutId, container, false);
		listView = (ListView) view.findViewById(ViewResIds.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		cancelLoad();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		VideoItem item = (VideoItem) items.get(position);
		listener.onVideoSelected(this, item.path);
	}
	
	public void refresh() {
		reload(false, null);
	}
	
	public void refreshPath(String path) {
		reload(true, path);
	}
	
	private void reload(boolean refreshed, String path) {
		if (manager.getActiveServer() == null) {
			// Without an active server no task starts and the host is told the load failed.
			listener.onLoadFinished(this, -1);
		}
		else {
			cancelLoad();
			startLoad(refreshed, path);
		}
	}
	
	private void startLoad(boolean refreshed, String path) {
		// A running task is left alone; reload avoids that by cancelling first, which nulls
		// loadTask.
		if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask = new VideoListLoader(this);
			if (refreshed) {
				// With a path the loader only clears that path's stored progress on the server and
				// publishes an empty list.
				loadTask.execute(new String[] { path });
			}
			else {
				loadTask.execute(new String[0]);
			}
		}
	}
	
	private void cancelLoad() {
		if (loadTask != null) {
			// cancel(false) lets the background work finish its current call; onCancelled then
			// runs instead of onPostExecute, reporting status 0.
			loadTask.cancel(false);
			loadTask = null;
		}
	}
	
	public ArrayList getPaths() {
		ArrayList list = new ArrayList();
		int count = items.size();
		for (int i = 0; i < count; i++) {
			VideoItem item = (VideoItem) items.get(i);
			list.add(item.path);
		}
		return list;
	}
	
	public void openVideo(String path) {
		int count = items.size();
		for (int i = 0; i < count; i++) {
			VideoItem item = (VideoItem) items.get(i);
			if (item.path.equals(path)) {
				VideoPlayRequest request = new VideoPlayRequest(getActivity(), path);
				// Progress is a percentage of duration, e.g. 25 of 600 gives a seek of 150.
				request.seek = item.progress * item.duration / 100;
				request.launchPlayer(getActivity(), item.landscape);
				break;
			}
		}
	}
	
}
