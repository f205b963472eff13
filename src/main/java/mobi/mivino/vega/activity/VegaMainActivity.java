/*
 * Start screen listing saved servers in a VegaSavedServerList fragment, with an optional action
 * list for new server, help, about and preferences, plus a welcome panel showing app name and
 * version. Creating and viewing servers go through package-scoped intents started for result.
 * Request 1 returns the new server's fields for the list to store, and request 2 reloads the list
 * when viewing ends. Every onStart closes the active server and stops the music service, so coming
 * back here ends any session. The welcome panel, the action bar and the options menu follow the
 * saved-server count.
 */
package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import mobi.mivino.vega.AnimRes;
import mobi.mivino.vega.AttrResIds;
import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.VegaMusicPlayService;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.api.ServerInfo;
import mobi.mivino.vega.fragment.ProgressListener;
import mobi.mivino.vega.fragment.ServerListCallbacks;
import mobi.mivino.vega.fragment.VegaActionList;
import mobi.mivino.vega.fragment.VegaSavedServerList;
import mobi.mivino.vega.util.AppVersion;

public class VegaMainActivity extends BaseActivity implements ServerListCallbacks, ProgressListener {
    private SettingsManager preferences;
    private VegaSavedServerList serverList;
    private VegaFeature controller;
    private View panel, welcomeView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        loadTheme();
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.view_main);

        getSupportActionBar().setTitle(AppVersion.getAppNameRes());

        preferences = SettingsManager.getInstance();

        panel = findViewById(ViewResIds.panel);

        welcomeView = findViewById(ViewResIds.welcome);

        serverList = (VegaSavedServerList)getSupportFragmentManager().findFragmentById(ViewResIds.frag_server_list); 

        VegaActionList actionListFragment = (VegaActionList) getSupportFragmentManager()
            .findFragmentById(ViewResIds.frag_action_list);
        // The action ids 1 to 4 must match the cases in onActionSelected; the fragment may be
        // missing from a layout, so it is checked for null.
        if (actionListFragment != null) {
            actionListFragment.addAction(1,
                    resolveThemeResId(AttrResIds.q_act_add),
                    StringIds.menu_new_server,
                    StringIds.desc_new_server);
            actionListFragment.addAction(2, 
                    resolveThemeResId(AttrResIds.q_act_help), 
                    StringIds.menu_help,
                    StringIds.desc_help);
            actionListFragment.addAction(3,
                    resolveThemeResId(AttrResIds.q_act_about),
                    StringIds.menu_about,
                    StringIds.desc_about);
            actionListFragment.addAction(4,
                    resolveThemeResId(AttrResIds.q_act_prefs),
                    StringIds.menu_prefs,
                    StringIds.desc_prefs
                    );
        }

        TextView nameText = (TextView)findViewById(ViewResIds.about_name);
        nameText.setText(AppVersion.getAppNameRes());

        TextView versionText = (TextView)findViewById(ViewResIds.about_verison);
        // When the version lookup throws, a fixed fallback label is shown instead.
        try {
            versionText.setText(AppVersion.getVersionName(this, true));
        } catch (Exception ex) {
            versionText.setText("developer version");
        }

        // The controller starts inactive; configuration changes set it active.
        controller = VegaFeature.forActivity(this);
        controller.onCreate();
        controller.setActive(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // honeycombOrLater comes from the base class; on older platforms the home and up
        // affordances are turned off.
        if (!honeycombOrLater) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // Runs each time this screen becomes visible: the active server is closed and the music
        // service stopped before the panel is matched to the current server count.
        preferences.closeActiveServer();

        stopService(new Intent(this, VegaMusicPlayService.class));
        updatePanelVisibility();

        controller.isRestricted();
    }

    @Override
    protected void onDestroy() {
        // The active server is closed again, then the controller gets onDestroy and onClose in
        // that order.
        preferences.closeActiveServer();
       
        this.controller.onDestroy();
        this.controller.onClose();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.controller.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.controller.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.controller.setActive(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no servers, no item is added and true is returned. When the count changes the
        // panel, onServerListChanged rebuilds the menu so the item appears.
        if (serverList.getServerCount() == 0) {
            return true;
        }
    
        final MenuItem createServer = menu.add(0, 0, 10, 
                StringIds.menu_new_server)
            .setIcon(DrawableRes.op_add)
            .setOnMenuItemClickListener(new MainMenuClickListener(this));

        MenuItemCompat.setShowAsAction(createServer, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    protected void startCreateServer() {
        Intent intent = new Intent("mobi.mivino.vega.action.CREATE_SERVER").setPackage(getPackageName());
        // Request code 1 routes the result to the creation branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void startViewServer(ServerInfo info) {
        // The server's host goes under "type" and its key under "uri", the same extra names the
        // creation result is read with.
        Intent intent = new Intent("mobi.mivino.vega.action.VIEW_SERVER").setPackage(getPackageName());
        intent.putExtra("name", info.name);
        intent.putExtra("type", info.host);
        intent.putExtra("uri", info.key);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            // A result that is not a cancel carries the new server's fields, and "local-port"
            // defaults to 0 when absent.
            if (resultCode != RESULT_CANCELED) {
                // we now receive the parameters of the created server.
                // make the list enytry
                ServerInfo info = new ServerInfo();
                info.name = intent.getStringExtra("name");
                info.host = intent.getStringExtra("type");
                info.key = intent.getStringExtra("uri");
                info.localAddress = intent.getStringExtra("local-address");
                info.localPort = intent.getIntExtra("local-port", 0);

                serverList.submitServer(info);
            } 
        } else if (requestCode == 2) {
            // refresh
            serverList.reloadServers();
        }
    }

    @Override
    public void onServerSelected(Fragment frag, ServerInfo info) {
        startViewServer(info);
    }

    /**
     * Returns true only when the visibility actually flips. The panel and welcome view show only
     * when there are no servers, and the action bar is hidden then. Each flip slides the root view
     * in. For example, adding the first server moves the count from 0 to 1, so the panel goes from
     * VISIBLE to GONE and the action bar is shown. Without a panel in the layout, the result is
     * always false.
     */
    private boolean updatePanelVisibility() {
        if (panel != null && serverList != null) {
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            final boolean hasServer = serverList.getServerCount() > 0;
            final int visibility = hasServer ? View.GONE : View.VISIBLE;

            if (panel.getVisibility() != visibility) {
                View view = findViewById(ViewResIds.root);
                view.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.slide_top_in));
                if (hasServer) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
                panel.setVisibility(visibility);
                welcomeView.setVisibility(visibility);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onServerListChanged(Fragment frag) {
        if (updatePanelVisibility()) {
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onActionSelected(Fragment frag, int action) {
        // Ids other than 1 to 4 are ignored.
        switch (action) {
            case 1:
                startCreateServer(); break;
            case 2:
                showHelp(); break;
            case 3:
                showAbout(); break;
            case 4:
                showPreferences(); break;
        }
    }
}
