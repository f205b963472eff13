/*
 * Simple alert fragment whose icon, title, message, button text and optional completion Message
 * live in its arguments bundle. newInstance and its three shortcuts fill that bundle; putArgument
 * stores text as either a resource id or a CharSequence. getText resolves either form back into
 * text in onCreateDialog. The single button cancels the dialog, and onCancel then sends a copy of
 * the action Message or, for a fatal dialog with no action, finishes the activity.
 */
package mobi.mivino.vega.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.DialogFragment;

import mobi.mivino.vega.StringIds;

public class MessageDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(args.getInt("icon", android.R.drawable.ic_dialog_info));
		// With no "ok" argument, the button falls back to the btn_ok string.
		CharSequence ok = getText(args, "ok");
		builder.setPositiveButton(ok == null ? getString(StringIds.btn_ok) : ok, new CancelClickListener(this));
		CharSequence title = getText(args, "title");
		// The title is optional and left unset when absent; the message was required by
		// newInstance.
		if (title != null) builder.setTitle(title);
		builder.setMessage(getText(args, "message"));
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dismisses the fragment first, then runs the completion step.
		onDismiss(dialog);
		Bundle args = getArguments();
		Message action = (Message)args.getParcelable("action");
		if (action != null) {
			// The stored Message is copied before sending, so the one in the arguments stays
			// unsent.
			action = Message.obtain(action);
			action.sendToTarget();
		} else {
			// The fatal flag only matters when there is no action Message.
			if (args.getBoolean("fatal")) {
				getActivity().finish();
			}
		}
	}

	private CharSequence getText(Bundle args, String name) {
		// An Integer is treated as a string resource id. A CharSequence is returned as is.
		// Anything else, including absence, gives null.
		Object val = args.get(name);
		if (val instanceof Integer) {
			return getString(((Integer)val).intValue());
		} else if (val instanceof CharSequence) {
			return (CharSequence)val;
		}
		return null;
	}

	/**
	 * A null val throws only when required is true, and any other type always
	 * throws.
	 */
	static private void putArgument(Bundle args, String name, Object val, boolean required) {
		if (val instanceof Integer) {
			args.putInt(name, ((Integer)val).intValue());
		} else if (val instanceof CharSequence) {
			args.putCharSequence(name, (CharSequence)val);
		} else if (val != null) {
			throw new IllegalArgumentException("invalid argument type for " + name);
		} else if (required) {
			throw new IllegalArgumentException("no " + name + "argument");
		}
	}

	/**
	 * An icon of -1 means fatal. Example: newFatal passes -1, which stores fatal=true and swaps in
	 * the alert icon, so cancelling finishes the activity. The "cancel" argument becomes the
	 * button text under the key "ok".
	 */
	static public MessageDialog newInstance(int icon, Object title, Object message, Object cancel, Message action) {
		Bundle args = new Bundle();
		args.putBoolean("fatal", icon == -1);
		if (icon == -1) {
			icon = android.R.drawable.ic_dialog_alert;
		}
		args.putInt("icon", icon);
		putArgument(args, "title", title, false);
		putArgument(args, "message", message, true);
		putArgument(args, "ok", cancel, false);
		if (action != null) args.putParcelable("action", action);
		MessageDialog dialog = new MessageDialog();
		dialog.setArguments(args);
		return dialog;
	}

	static public MessageDialog newInfo(Object title, Object message) {
		return newInstance(android.R.drawable.ic_dialog_info, title, message, null, null);
	}

	static public MessageDialog newError(Object title, Object message) {
		return newInstance(android.R.drawable.ic_dialog_alert, title, message, null, null);
	}

	static public MessageDialog newFatal(Object title, Object message) {
		return newInstance(-1, title, message, null, null);
	}

}
