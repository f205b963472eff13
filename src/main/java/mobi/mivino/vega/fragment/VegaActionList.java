/*
 * Fragment that shows a grid of actions and reports clicks to its host activity, which must
 * implement ProgressListener. Each action is stored as a Rect used as a record of four ints: left
 * is the action id, top the icon, right the title and bottom the description resource. addAction
 * appends one action and refreshes the adapter. A click passes the clicked row's action id to
 * onActionSelected.
 */
package mobi.mivino.vega.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.ViewResIds;

public class VegaActionList extends ThemedFragment implements AdapterView.OnItemClickListener {
   private ActionListAdapter adapter;
   ArrayList items;
   private ProgressListener listener;
   private GridView gridView;

   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // The cast throws ClassCastException if the host activity does not implement
      // ProgressListener.
      this.listener = (ProgressListener)activity;
   }

   public void onDetach() {
      super.onDetach();
      this.listener = null;
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // items and adapter are created here, so addAction must not be called before onCreate.
      this.items = new ArrayList();
      this.adapter = new ActionListAdapter(this);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(LayoutRes.list_action, container, false);
      this.gridView = (GridView)view.findViewById(ViewResIds.list);
      this.gridView.setAdapter(this.adapter);
      this.gridView.setOnItemClickListener(this);
      return view;
   }

   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.gridView.focusableViewAvailable(this.gridView);
      this.registerForContextMenu(this.gridView);
   }

   public void onItemClick(AdapterView parent, View view, int position, long id) {
      // The position indexes items directly, and only the action id in left is reported.
      this.listener.onActionSelected(this, ((Rect)this.items.get(position)).left);
   }

   public void addAction(int action, int iconRes, int titleRes, int descriptionRes) {
      Rect item = new Rect();
      item.left = action;
      item.top = iconRes;
      item.right = titleRes;
      item.bottom = descriptionRes;
      this.items.add(item);
      this.adapter.notifyDataSetChanged();
   }
}
