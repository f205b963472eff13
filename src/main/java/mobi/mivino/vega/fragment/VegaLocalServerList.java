/*
 * Fragment that lists discovered servers and reports the user's pick to a host implementing
 * ServerActionListener. The server list and the DiscoveryManager are kept in SettingsManager
 * between instances: read in onCreate, saved in onPause, and the registry is removed and stopped
 * in onDestroy. A LocalServerLoadTask starts on each onStart unless one is running, and is
 * cancelled in onStop. handleMessage, fed through the fragment's handler, treats what 1 as adding
 * or updating a server and what 2 as removing one.
 */
package mobi.mivino.vega.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.api.DiscoveryManager;
import mobi.mivino.vega.api.ServerInfo;

public class VegaLocalServerList extends ThemedFragment implements Handler.Callback, AdapterView.OnItemClickListener {
   LocalServerAdapter adapter;
   private ListView listView;
   DiscoveryManager localRegistry;
   Handler handler;
   private LocalServerLoadTask scanTask;
   private SettingsManager serviceManager;
   ArrayList servers;
   ServerActionListener listener;
   ServerEventRelay registryListener;

   public void onAttach(Activity activity) {
      super.onAttach(activity);
      this.listener = (ServerActionListener)activity;
   }

   public void onDetach() {
      super.onDetach();
      this.listener = null;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.handler = new Handler(this);
      this.registryListener = new ServerEventRelay(this);
      this.serviceManager = SettingsManager.getInstance();
      this.adapter = new LocalServerAdapter(this);
      this.localRegistry = (DiscoveryManager)this.serviceManager.getValue("registry.local");
      this.servers = (ArrayList)this.serviceManager.getValue("registry.server.list");
      // A missing saved list starts empty, so servers is not null once onCreate has run.
      if(this.servers == null) {
         this.servers = new ArrayList();
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(LayoutRes.list_server_local, container, false);
      this.listView = (ListView)view.findViewById(ViewResIds.list);
      return view;
   }

   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.listView.focusableViewAvailable(this.listView);
      this.listView.setAdapter(this.adapter);
      this.listView.setOnItemClickListener(this);
   }

   public void onStart() {
      super.onStart();
      // A task that is still running is kept, so no second scan starts while one is in progress.
      if(this.scanTask == null || this.scanTask.getStatus() != AsyncTask.Status.RUNNING) {
         this.scanTask = new LocalServerLoadTask(this);
         this.scanTask.execute(new Void[0]);
      }

   }

   public void onPause() {
      super.onPause();
      this.serviceManager.putValue("registry.server.list", this.servers);
      this.serviceManager.putValue("registry.local", this.localRegistry);
   }

   public void onStop() {
      super.onStop();
      if(this.localRegistry != null) {
         // registryListener is detached from the registry each time the fragment stops.
         this.localRegistry.removeListener(this.registryListener);
      }

      if(this.scanTask != null) {
         // cancel(false) does not interrupt the scan's thread; the task must check for
         // cancellation itself.
         this.scanTask.cancel(false);
         this.scanTask = null;
      }

   }

   public void onDestroy() {
      super.onDestroy();
      // The registry is dropped from the shared store and stopped, while the saved server list
      // stays in SettingsManager for the next instance.
      this.serviceManager.removeValue("registry.local");
      if(this.localRegistry != null) {
         this.localRegistry.stop();
      }

   }

   public void onItemClick(AdapterView parent, View view, int position, long id) {
      this.listener.onServerSelected(this, (ServerInfo)this.servers.get(position));
   }

   public boolean handleMessage(Message message) {
      boolean handled = false;
      // Messages that arrive once the fragment has left its activity, or the activity is finishing,
      // are ignored and reported as unhandled.
      if(this.isAdded() && !this.getActivity().isFinishing()) {
         if(message.what == 1) {
            ServerInfo server = (ServerInfo)message.obj;
            boolean wasEmpty = this.servers.isEmpty();
            // indexOf relies on ServerInfo equality, so a rediscovered server replaces its old
            // entry in place instead of appearing twice.
            int existing = this.servers.indexOf(server);
            if(existing < 0) {
               this.servers.add(server);
            } else {
               this.servers.set(existing, server);
            }

            this.adapter.notifyDataSetChanged();
            // Focus is requested when the first server arrives, so the list takes focus once it
            // has rows.
            if(wasEmpty) {
               this.listView.requestFocus();
            }

            handled = true;
         } else if(message.what == 2) {
            ServerInfo server = (ServerInfo)message.obj;
            // Removing a server that is not in the list leaves the list unchanged, but the adapter
            // is still refreshed.
            this.servers.remove(server);
            this.adapter.notifyDataSetChanged();
            handled = true;
         }
      }

      return handled;
   }
}
