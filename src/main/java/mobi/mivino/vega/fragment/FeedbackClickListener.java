/*
 * Handles both buttons of the feedback dialog. Every click dismisses the dialog, and only the
 * positive button goes on to build an email send intent. That intent carries the feedback address
 * as recipient and the typed text as body. Its subject holds the app name, device model, OS
 * release and app version, plus the server version when a server is active. A chooser then lets
 * the user pick the sending app.
 */
package mobi.mivino.vega.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.api.VegaClient;
import mobi.mivino.vega.util.AppVersion;

class FeedbackClickListener implements DialogInterface.OnClickListener {
  final FeedbackDialogFragment fragment;

  FeedbackClickListener(FeedbackDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    if (which == DialogInterface.BUTTON_POSITIVE) {
      String deviceInfo = Build.MODEL + " " + Build.VERSION.RELEASE;
      try {
        // If the version lookup throws NameNotFoundException, the subject simply lacks the /QM
        // part and sending goes on.
        deviceInfo = deviceInfo + "/QM " + AppVersion.getVersionName(fragment.getActivity(), true);
      } 
      catch (PackageManager.NameNotFoundException exception) {
      } 

      VegaClient server = SettingsManager.getInstance().getActiveServer();
      // With no active server, the /QS part is left out.
      if (server != null) {
        deviceInfo = deviceInfo + "/QS " + server.getServerVersion();
      } 

      // Shape of the result: "[<app name>] <feedback label> (<model> <release>/QM <version>/QS
      // <server version>)".
      String header = "[" + fragment.getString(AppVersion.getAppNameRes()) + "]" + " " + fragment.getString(StringIds.mail_feedback) + " " + "(" + deviceInfo + ")";
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("plain/text");

      intent.putExtra("android.intent.extra.EMAIL", new String[]{fragment.getString(StringIds.mail_feedback_address)});
      intent.putExtra("android.intent.extra.SUBJECT", header);
      // readInput takes the text from the dialog's field while a dialog exists, else the last
      // stored copy.
      intent.putExtra("android.intent.extra.TEXT", fragment.readInput());
      fragment.startActivity(Intent.createChooser(intent, fragment.getText(StringIds.mail_feedback_sending)));
    } 
  }
}
