/*
 * Shows an alert whose texts and result actions travel in the fragment arguments. newInstance
 * checks and packs them, onCreateDialog reads them back with default button labels, and every
 * answer, cancel included, ends in sendResultMessage.
 */
package mobi.mivino.vega.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.DialogFragment;

import mobi.mivino.vega.StringIds;

/**
 * Alert dialog whose texts come from arguments holding a CharSequence or an Integer, which is
 * passed through getString(). A button press sends a copy of the Message stored under that button's action
 * key.
 */
public class MessageDialogFragment extends DialogFragment {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(args.getInt("icon"));
		CharSequence title = getArgumentText(args, "title");
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(getArgumentText(args, "message"));
		DialogClickListener listener = new DialogClickListener(this);
		CharSequence yes = getArgumentText(args, "yes");
		// A null text means the argument was omitted, so the button gets the default OK label; the
		// negative button likewise falls back to Cancel.
		builder.setPositiveButton(yes != null ? yes : getString(StringIds.btn_ok), listener);
		CharSequence no = getArgumentText(args, "no");
		builder.setNegativeButton(no != null ? no : getString(StringIds.btn_cancel), listener);
		return builder.create();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling, for example with the back key, counts as a negative answer.
		onDismiss(dialog);
		sendResultMessage("action_no");
	}
	
	private CharSequence getArgumentText(Bundle args, String key) {
		Object value = args.get(key);
		if (value instanceof Integer) {
			return getString((Integer) value);
		}
		else if (value instanceof CharSequence) {
			return (CharSequence) value;
		}
		return null;
	}
	
	/**
	 * A null optional value stores nothing, which later makes getArgumentText return null; a value
	 * that is neither Integer nor CharSequence throws.
	 */
	private static void putArgument(Bundle args, String key, Object value, boolean required) {
		if (value instanceof Integer) {
			args.putInt(key, (Integer) value);
		}
		else if (value instanceof CharSequence) {
			args.putCharSequence(key, (CharSequence) value);
		}
		else {
			if (value != null)
				throw new IllegalArgumentException("invalid argument type for " + key);
			else if (required)
				throw new IllegalArgumentException("no " + key + "argument");
		}
	}
	
	void sendResultMessage(String key) {
		// Nothing is sent when no Message was stored for the key; the copy from Message.obtain
		// leaves the stored one untouched so it can be sent again.
		Message msg = (Message) getArguments().getParcelable(key);
		if (msg != null) {
			Message.obtain(msg).sendToTarget();
		}
	}
	
	public static MessageDialogFragment newInstance(int icon, Object title, Object message,
			Object yes, Message action_yes, Object no, Message action_no) {
		Bundle args = new Bundle();
		// An icon of -1 sets the fatal flag and falls back to the platform alert icon.
		args.putBoolean("fatal", icon == -1);
		args.putInt("icon", icon != -1 ? icon : android.R.drawable.ic_dialog_alert);
		putArgument(args, "title", title, false);
		putArgument(args, "message", message, true);
		putArgument(args, "yes", yes, false);
		putArgument(args, "no", no, false);
		if (action_yes != null)
			args.putParcelable("action_yes", action_yes);
		if (action_no != null)
			args.putParcelable("action_no", action_no);
		MessageDialogFragment fragment = new MessageDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
