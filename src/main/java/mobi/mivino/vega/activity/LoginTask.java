/*
 * Connects to and logs into a media server on a background thread, reports three progress steps to
 * a cancelable progress dialog, and passes the outcome to the server activity. login reuses the
 * store's active client when it matches the activity's serverType and serverUri. Otherwise it
 * looks up or builds a ServerInfo, connects, and makes the new client active. The result is an
 * integer code: 1 for success, 0 for a connect error, -1 when credentials are needed, -2 for
 * failed authentication, and -3 or -4 for protocol mismatches. handleResult maps each code to a
 * dialog on the activity; on success it records the server and sends message 13 to the activity's
 * handler.
 */
package mobi.mivino.vega.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.api.ServerInfo;
import mobi.mivino.vega.api.ServerLocator;
import mobi.mivino.vega.api.VegaClient;
import mobi.mivino.vega.util.AppVersion;

class LoginTask extends AsyncTask<Boolean, Integer, Integer> {
    /**
     * Created lazily by the first progress update, so it stays null when no new connection was
     * made; handleResult checks for this.
     */
    ProgressDialog progressDialog;
    final VegaServerActivity server;

    LoginTask(VegaServerActivity server) {
        this.server = server;
    }

    @Override
    protected Integer doInBackground(Boolean... interactive) {
        return login(interactive);
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showProgress(values);
    }

    protected Integer login(Boolean... interactive) {
        // First execute argument; when true, an auth error or missing remembered credentials
        // yields -1 (ask for login) instead of -2.
        boolean noLogin = interactive[0];
        try {
            VegaClient vega = server.serverStore.getActiveServer();
            // A new connection is made only when there is no active client, or when the active
            // client points at a different host or key than this activity.
            if (vega == null || !vega.getServerHost().equals(server.serverType)
                    || !vega.getServerKey().equals(server.serverUri)) {
                publishProgress(0);
                ServerInfo info = server.serverStore.findServer(server, server.serverType, server.serverUri);
                if (info == null) {
                    info = new ServerInfo();
                    info.name = server.serverName;
                    info.host = server.serverType;
                    info.key = server.serverUri;
                }
                vega = ServerLocator.connectTo(server, info, VegaFeature.isFeatureEnabled(6));
                publishProgress(1);
                vega.connect(server.skipVersionCheck);
                server.serverStore.setActiveServer(vega);
                // Credentials are reloaded once the new client is active, before the username
                // check below reads them.
                server.loadCredentials();
                publishProgress(2);
            }

            // Public servers skip credentials; otherwise an empty username, or a non-interactive
            // run without remembered credentials, stops here with -1.
            if (!vega.isPublic()
                    && (noLogin && !server.remember || server.username.length() == 0)) {
                return -1;
            }

            String suffix = VegaFeature.isFeatureEnabled(2) ? "free" : "normal";
            vega.login(server, server.username, server.password, suffix, server.skipVersionCheck);
        } catch (IOException e) {
            String message = e.getMessage();
            // Error kinds travel in the exception message; an err.auth prefix keeps the connection
            // open, while any other error closes the active server.
            if (message != null && message.startsWith("err.auth")) {
                return noLogin ? -1 : -2;
            } else {
                server.serverStore.closeActiveServer();
                // Other IO errors map to 0, except the two protocol messages, which get their own
                // codes.
                return (message != null && message.equals("err.protocol.old"))
                        ? -4
                        : (message != null && message.equals("err.protocol.new"))
                        ? -3
                        : 0;
            }
        } catch (Exception e) {
            server.serverStore.closeActiveServer();
            Log.d("vega", "fail to login", e);
            return 0;
        }
        return 1;
    }

    protected void showProgress(Integer... values) {
        if (!server.isFinishing()) {
            // Step 0 only creates the dialog with the resolving message; steps 1 and 2 swap in the
            // connecting and logging-in messages.
            int step = values[0];
            if (progressDialog == null) {
                // The dialog is indeterminate and cancelable; cancelling it runs
                // LoginCancelListener, which finishes the activity.
                progressDialog = ProgressDialog.show(server, server.serverName,
                        server.getString(StringIds.msg_resolving), true, true,
                        new LoginCancelListener(this));
            }
            if (step == 1) {
                progressDialog.setMessage(server.getString(StringIds.msg_connecting));
            } else if (step == 2) {
                progressDialog.setMessage(server.getString(StringIds.msg_logging_in));
            }
        }
    }

    protected void handleResult(Integer result) {
        if (progressDialog != null && !server.isFinishing()) {
            progressDialog.dismiss();
        }
        if (result == 0) {
            server.showConnectError();
        } else if (result == -1) {
            server.showLoginDialog();
        } else if (result == -2) {
            // login failed
            server.showLoginFailedDialog();
        } else if (result == -3) {
            server.showServerTooOldDialog();
        } else if (result == -4) {
            server.showServerTooNewDialog();
        } else if (server.serverStore.getActiveServer() == null) {
            server.showConnectError();
        } else {
            VegaClient vega = server.serverStore.getActiveServer();
            // Saves the connected client's server record back into the store.
            server.serverStore.updateServer(server, vega.getServer());
            if (!server.skipVersionCheck) {
                JSONObject version = AppVersion.loadServerVersion(server);
                // The deprecation dialog appears when the server version compares lower than the
                // loaded version record; a missing version field is compared as an empty string.
                if (AppVersion.compareVersions(vega.getServerVersion(),
                        version.optString("version", "")) < 0) {
                    server.showServerDeprecatedDialog(version);
                }
            }
            // Success is signalled by sending empty message 13 to the activity's handler, after
            // any deprecation dialog has been shown.
            server.getHandler().sendEmptyMessage(13);
        }
    }
}
