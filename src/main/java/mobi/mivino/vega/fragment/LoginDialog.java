/*
 * Login prompt fragment that collects user name, password and a remember flag, then reports the
 * result through one of two Messages supplied to newInstance. The fields cache the three values.
 * onActivityCreated fills them from saved state or the arguments, onStart copies them into the
 * widgets, and the getters read them back from the widgets whenever the dialog exists.
 * LoginClickListener uses those getters when a button is pressed.
 */
package mobi.mivino.vega.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.ViewResIds;

public class LoginDialog extends DialogFragment {

	/**
	 * Cached values; they survive while no dialog exists and are refreshed from the widgets by
	 * each getter.
	 */
	private String userName;
	private String password;
	private boolean remember;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first creation there is no saved state, so the newInstance arguments seed the fields;
		// a missing user or pass then reads as null.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}
		userName = savedInstanceState.getString("user");
		password = savedInstanceState.getString("pass");
		remember = savedInstanceState.getBoolean("remember");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Goes through the getters so that text typed into the widgets is saved, not just the
		// cached values.
		outState.putString("user", getUserName());
		outState.putString("pass", getPassword());
		outState.putBoolean("remember", isRemember());
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialog = getActivity().getLayoutInflater().inflate(LayoutRes.info_login, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(StringIds.title_login);
		builder.setView(dialog);
		// Not cancelable, so the dialog only closes through one of the two buttons, each of which
		// sends a Message.
		builder.setCancelable(false);
		DialogInterface.OnClickListener listener = new LoginClickListener(this);
		builder.setPositiveButton(StringIds.btn_login, listener);
		builder.setNegativeButton(StringIds.btn_cancel, listener);
		return builder.create();
	}

	@Override
	public void onStart() {
		// super.onStart shows the dialog and installs its view, so the findViewById calls below
		// must come after it.
		super.onStart();
		((EditText)getDialog().findViewById(ViewResIds.edit_user)).setText(userName);
		((EditText)getDialog().findViewById(ViewResIds.edit_pass)).setText(password);
		((CheckBox)getDialog().findViewById(ViewResIds.toggle_remember)).setChecked(remember);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling is routed to onDismiss only; no action Message is sent here.
		onDismiss(dialog);
	}


	public String getUserName() {
		if (getDialog() != null) {
			userName = ((EditText)getDialog().findViewById(ViewResIds.edit_user)).getText().toString();
		}
		return userName;
	}

	public String getPassword() {
		if (getDialog() != null) {
			password = ((EditText)getDialog().findViewById(ViewResIds.edit_pass)).getText().toString();
		}
		return password;
	}

	public boolean isRemember() {
		if (getDialog() != null) {
			remember = ((CheckBox)getDialog().findViewById(ViewResIds.toggle_remember)).isChecked();
		}
		return remember;
	}

	/**
	 * User and pass are stored only when non-null. Both Messages are required: if either is null
	 * this throws IllegalArgumentException before any fragment is created.
	 */
	static public LoginDialog newInstance(String user, String pass, boolean remember, Message loginAction, Message cancelAction) {
		Bundle args = new Bundle();
		if (user != null) args.putString("user", user);
		if (pass != null) args.putString("pass", pass);
		args.putBoolean("remember", remember);
		if (loginAction == null || cancelAction == null)
			throw new IllegalArgumentException("no action argument");
		args.putParcelable("action_login", loginAction);
		args.putParcelable("action_cancel", cancelAction);
		LoginDialog dialog = new LoginDialog();
		dialog.setArguments(args);
		return dialog;
	}

}
