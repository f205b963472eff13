/*
 * Builds the about screen: app name, version, an optional translator line and a list of rows whose
 * titles and actions come from three string arrays. onCreate pairs each action key with its
 * "key|action" value and the title at the same index, then initViews lays out the views and
 * attaches the adapter. A tap runs the stored action for that row. It can open the feedback or
 * demo flow, help, or a URI, or show a message dialog titled with the row's title.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import mobi.mivino.vega.ArrayResIds;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.RawRes;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.fragment.FeedbackDialogFragment;
import mobi.mivino.vega.fragment.MessageDialog;
import mobi.mivino.vega.util.AppVersion;

/**
 * This shows about version information and other help stuff.
 */
public class VegaAboutActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private AboutAdapter adapter;

    /**
     * titles and actions are parallel lists, so index i of each belongs to the same row;
     * onItemClick reads both by the tapped position.
     */
    ArrayList titles;
    ArrayList actions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in place before initViews
        // inflates any view.
        loadTheme();
        super.onCreate(savedInstanceState);
        
        titles = new ArrayList();
        actions = new ArrayList();
        
        adapter = new AboutAdapter(this);

        // titleArray[j] labels pairs[j], so these two arrays must share one order, while the keys
        // array alone decides the order of the rows.
        String[] titleArray = getResources().getStringArray(ArrayResIds.about_items);
        String[] pairs = getResources().getStringArray(ArrayResIds.about_items_value);
        String[] keys = getResources().getStringArray(ArrayResIds.about_actions);

        // Feature flag 2 decides whether the "upgrade" key is kept; every other key is always
        // considered.
        boolean showUpgrade = VegaFeature.isFeatureEnabled(2);

        // each value is "<action key>|<action>"; the upgrade entry is only listed when enabled
        for (int i = 0; i < keys.length; ++i) { 
            if (showUpgrade || !keys[i].equals("upgrade")) {
                final String prefix = keys[i] + "|";
                // For key "faq" the prefix is "faq|", so a value "faq|do:faq" adds the action
                // "do:faq". The trailing "|" stops "faq" from matching a value like "faqs|...".
                // Only the first match is taken, and a key with no matching value adds no row.
                for (int j = 0; j < pairs.length; ++j) {
                    if (pairs[j].startsWith(prefix)) {
                        titles.add(titleArray[j]);
                        actions.add(pairs[j].substring(prefix.length()));
                        break;
                    }
                }
            }
        }

        initViews();
    }
 
    /**
     * Runs from onCreate and again on each configuration change; it re-inflates the layout and
     * reattaches the same adapter without rebuilding the lists.
     */
    protected void initViews() {
        setContentView(LayoutRes.view_about);

        TextView nameText = (TextView)findViewById(ViewResIds.about_name);
        nameText.setText(AppVersion.getAppNameRes());

        // Any exception from the version lookup is swallowed, leaving the version view with
        // whatever text the layout gives it.
        try {
            TextView versionText = (TextView)findViewById(ViewResIds.about_verison);
            versionText.setText(AppVersion.getVersionName(this, true));
        } catch (Exception ex) {}

        TextView translator = (TextView)findViewById(ViewResIds.about_translator);
        // The translator line is hidden when its text from the layout is empty.
        translator.setVisibility(translator.getText().length() == 0 ? View.GONE : View.VISIBLE);

        listView = (ListView)findViewById(ViewResIds.list);
        listView.setOnItemClickListener(this);

        listView.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means this screen shows no options menu.
        return false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // "do:" actions are built-in commands, "uri:X" opens X in a view intent, and "dialog:X"
        // shows X as the message under the row's title. Any other action does nothing.
        final String action = (String)actions.get(position);

        if (action.equals("do:feedback")) { // send feedback
            showFeedback();
        } else if (action.equals("do:demo")) {
            showDemo();
        } else if (action.equals("do:faq")) {
            showHelp();
        } else if (action.equals("do:upgrade")) {
            String uri = getString(StringIds.about_uri_upgrade);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } else if (action.startsWith("uri:")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            action.substring(4))));
        } else if (action.startsWith("dialog:")) {
            showDialogFragment((String)titles.get(position),
                    action.substring(7));
        }
    }

    /**
     * FragmentManager throws IllegalStateException when showing a dialog after state is saved; the
     * tap is then ignored.
     */
    private void showDialogFragment(String title, String message) {
        try {
            MessageDialog dialog = MessageDialog.newInfo(title, message);
            dialog.show(getSupportFragmentManager(), "message");
        } catch (IllegalStateException ex) {}
    }

    private void showFeedback() {
        try {
            FeedbackDialogFragment dialog = FeedbackDialogFragment.newInstance("");
            dialog.show(getSupportFragmentManager(), "feedback");
        } catch (IllegalStateException ex) {}
    }

    /**
     * The demo JSON must hold "name", "type" and "uri", since getString throws when one is
     * missing, while "user" and "pass" default to "". Any failure while reading the resource or
     * starting the viewer shows the connect error instead.
     */
    private void showDemo() {
        try {
            // read server info from resource.
            JSONObject server = AppVersion.readJsonResource(this, RawRes.demo_server);
            Intent intent = new Intent("mobi.mivino.vega.action.VIEW_SERVER").setPackage(getPackageName());
            intent.putExtra("name", server.getString("name"));
            intent.putExtra("type", server.getString("type"));
            intent.putExtra("uri", server.getString("uri"));
            intent.putExtra("user", server.optString("user", ""));
            intent.putExtra("pass", server.optString("pass", ""));
            startActivity(intent);
        } catch (Exception ex) {
            showConnectError();
        }
    }
}
