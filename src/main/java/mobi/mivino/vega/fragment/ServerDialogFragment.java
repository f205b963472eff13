/*
 * Shows an AlertDialog for entering a server host and port and, on Save, sends a copy of a
 * caller-supplied Message carrying the entered values. newInstance stores the initial values and
 * the required Message in the arguments. onActivityCreated loads host and port from saved state or
 * the arguments, and onStart writes them into the fields. getHostText and getPort read the fields
 * back into cached values, and both onSaveInstanceState and ServerDialogClickListener use them.
 */
package mobi.mivino.vega.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.ViewResIds;

public class ServerDialogFragment extends DialogFragment {
  public static final String KEY_HOST = "host";
  public static final String KEY_PORT = "port";

  private String host;
  private String port;

  ///////////////////////////////////////////////////////////////////////////
  // Lifecycle
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Saved state wins over getArguments(), and getArguments() wins over an empty Bundle. With an empty Bundle, host and
    // port stay null.
    Bundle state = savedInstanceState;
    if (state == null) {
      state = getArguments();
    }
    if (state == null) {
      state = new Bundle();
    }
    host = state.getString(KEY_HOST);
    port = state.getString(KEY_PORT);
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    // Reading through the getters refreshes the cached values from the live fields, so edits
    // survive a recreation.
    state.putString(KEY_HOST, getHostText());
    state.putString(KEY_PORT, getPort());
    super.onSaveInstanceState(state);
  }

  /**
   * Builds the dialog for editing the static server's host and port.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View dialogView = inflater.inflate(LayoutRes.info_static_server, null);

    EditText hostEdit = (EditText) dialogView.findViewById(ViewResIds.edit_host);
    EditText portEdit = (EditText) dialogView.findViewById(ViewResIds.edit_port);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setIcon(android.R.drawable.ic_dialog_info);
    builder.setTitle(StringIds.title_edit_static_server);
    builder.setView(dialogView);

    ServerDialogClickListener clickListener = new ServerDialogClickListener(this);
    // One listener serves both buttons: it dismisses in every case and sends the Message only for
    // the positive button.
    builder.setPositiveButton(StringIds.btn_save_server, clickListener);
    builder.setNegativeButton(StringIds.btn_cancel, clickListener);

    AlertDialog dialog = builder.create();

    // The watcher needs the created dialog to reach its positive button, which is why it is built
    // after create().
    RequiredFieldsWatcher requiredFieldsWatcher =
        new RequiredFieldsWatcher(this, hostEdit, portEdit, dialog);
    HostPortFilter hostPortFilter = new HostPortFilter(this);

    hostEdit.addTextChangedListener(requiredFieldsWatcher);
    portEdit.addTextChangedListener(requiredFieldsWatcher);
    // Only the host field gets the character filter; the port field keeps just its own filters.
    addFilter(hostEdit, hostPortFilter);

    return dialog;
  }

  @Override
  public void onStart() {
    // super.onStart shows the dialog, so the setText calls below run with the buttons in place.
    // Their text-change events let RequiredFieldsWatcher set Save from the initial values; a null
    // host or port leaves its field empty and Save disabled.
    super.onStart();

    ((EditText) getDialog().findViewById(ViewResIds.edit_host)).setText(host);
    ((EditText) getDialog().findViewById(ViewResIds.edit_port)).setText(port);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    // Cancelling is routed to onDismiss so that a cancel takes the same path as a dismissal.
    onDismiss(dialog);
  }

  public String getHostText() {
    // When getDialog() is null, the value cached on the last read is returned.
    if (getDialog() != null) {
      host = ((EditText) getDialog().findViewById(ViewResIds.edit_host)).getText().toString();
    }
    return host;
  }

  public String getPort() {
    // Follows the same caching rule as getHostText: the field is read only while the dialog
    // exists.
    if (getDialog() != null) {
      port = ((EditText) getDialog().findViewById(ViewResIds.edit_port)).getText().toString();
    }
    return port;
  }

  private static void addFilter(EditText edit, InputFilter filter) {
    InputFilter[] filters = edit.getFilters();

    InputFilter[] result;

    // Appending rather than replacing keeps every filter already set on the field.
    if (filters == null) {
      result = new InputFilter[1];
    } else {
      result = new InputFilter[filters.length + 1];
      System.arraycopy(filters, 0, result, 0, filters.length);
    }

    result[result.length - 1] = filter;

    edit.setFilters(result);
  }

  public static ServerDialogFragment newInstance(String host, String port, Message action) {
    Bundle args = new Bundle();
    // Null values are left out of the Bundle, so onActivityCreated reads them back as null.
    if (host != null) {
      args.putString(KEY_HOST, host);
    }
    if (port != null) {
      args.putString(KEY_PORT, port);
    }
    // The Message is mandatory because ServerDialogClickListener sends a copy of it on Save;
    // failing here reports the error before any dialog is created.
    if (action == null) {
      throw new IllegalArgumentException("no action argument");
    }
    args.putParcelable("action", action);

    ServerDialogFragment fragment = new ServerDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }
}
