/*
 * Lets the user choose how to add a server and hands the choice back to the caller through
 * setResult before finishing. The action list offers entry 1 (by PIN) and entry 2 (by address);
 * each opens a dialog that reports back to resultHandler with the same what code, and
 * handleMessage builds the result intent. A server picked directly from a list fragment is
 * returned with its name, type, uri and optional local address. Back returns RESULT_CANCELED.
 */
package mobi.mivino.vega.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.Window;

import mobi.mivino.vega.AttrResIds;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.api.ServerInfo;
import mobi.mivino.vega.fragment.PinDialogFragment;
import mobi.mivino.vega.fragment.ProgressListener;
import mobi.mivino.vega.fragment.ServerActionListener;
import mobi.mivino.vega.fragment.ServerDialogFragment;
import mobi.mivino.vega.fragment.VegaActionList;

public class VegaServerCreateActivity extends BaseActivity implements
		Handler.Callback, ServerActionListener, ProgressListener {

	private Handler resultHandler;
	private VegaFeature settingsController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadTheme();
		super.onCreate(savedInstanceState);

		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(LayoutRes.view_create);

		// With this activity as the callback, dialog results are delivered to handleMessage on the
		// thread that ran onCreate.
		resultHandler = new Handler(this);

		VegaActionList actionList = (VegaActionList) getSupportFragmentManager().findFragmentById(
				ViewResIds.frag_action_list);

		// If the layout holds no action list fragment, no actions are offered.
		if (actionList != null) {
			// These ids must match the codes checked in onActionSelected.
			actionList.addAction(1,
					resolveThemeResId(AttrResIds.q_act_add_by_pin), StringIds.item_enter_server_pin,
					StringIds.desc_enter_server_pin);
			actionList.addAction(2,
					resolveThemeResId(AttrResIds.q_act_add_by_addr),
					StringIds.item_enter_server_info,
					StringIds.desc_enter_server_info);
		}
		settingsController = VegaFeature.forActivity(this);
		settingsController.setActive(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		settingsController.setActive(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		if (settingsController != null)
			settingsController.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		settingsController.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		settingsController.onStop();
	}

	@Override
	public void onBackPressed() {
		// Cancels explicitly, so the caller can tell a back press apart from a chosen server.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	protected void addRemoteServer() {
		try {
			// The PIN dialog starts empty and replies with message 1.
			PinDialogFragment.newInstance("",
					resultHandler.obtainMessage(1)).show(getSupportFragmentManager(),
					"add-remote-server");
		} catch (IllegalStateException imse) {
		}
	}

	protected void addStaticServer() {
		try {
			ServerDialogFragment.newInstance("", "",
					resultHandler.obtainMessage(2)).show(getSupportFragmentManager(),
					"add-static-server");
		} catch (IllegalStateException imse) {
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		if (msg.what == 1) {
			Intent data = new Intent();
			data.putExtra("type", "remote");
			data.putExtra("uri", msg.getData().getString("pin"));
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if (msg.what == 2) {
			Bundle bundle = msg.getData();
			Intent data = new Intent();
			data.putExtra("type", "static");
			data.putExtra("uri", bundle.getString("host") + ":"
					+ bundle.getString("port"));
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void onServerSelected(Fragment fragment, ServerInfo server) {
		Intent data = new Intent();
		data.putExtra("name", server.name);
		data.putExtra("type", server.host);
		data.putExtra("uri", server.key);

		// The local address and port are only added when present, and a port of 0 counts as
		// absent.
		if (server.localAddress != null && server.localAddress.length() > 0)
			data.putExtra("local-address", server.localAddress);
		if (server.localPort != 0)
			data.putExtra("local-port", server.localPort);

		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void onActionSelected(Fragment fragment, int op) {
		if (op == 1) {
			addRemoteServer();
		} else if (op == 2) {
			addStaticServer();
		}
	}

	@Override
	public void onLoadStarted(Fragment fragment) {
		// Uses the indeterminate progress feature requested in onCreate.
		setSupportProgressBarIndeterminateVisibility(true);
	}

	@Override
	public void onLoadFinished(Fragment fragment, int op) {
		setSupportProgressBarIndeterminateVisibility(false);
	}

}
