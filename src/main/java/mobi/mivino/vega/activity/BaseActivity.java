package mobi.mivino.vega.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.StyleIds;
import mobi.mivino.vega.VegaFeature;
import mobi.mivino.vega.DrawableRes;
import mobi.mivino.vega.fragment.MessageDialog;

/**
 * Base Activity with action bar, built on the appcompat library.
 */
public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Evaluated once, when the class loads.
	 */
	protected static final boolean honeycombOrLater = VegaFeature.isFeatureEnabled(12);

	private boolean showPrefsMenu;

	/**
	 * Constructor. The preferences menu item is shown by default.
	 */
	public BaseActivity() {
		this(1);
	}

	/**
	 * Constructor.
	 * 
	 * @param flags Specifies display options for the Activity.
	 */
	public BaseActivity(int flags) {
		// Only bit 1 of flags is read; the no-argument constructor passes 1.
		showPrefsMenu = (flags & 1) != 0;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The action bar options are set only when honeycombOrLater is false.
		if (!honeycombOrLater) {
			androidx.appcompat.app.ActionBar bar = getSupportActionBar();

			if (bar != null) {
				bar.setDisplayHomeAsUpEnabled(true);
				bar.setHomeButtonEnabled(true);
			}
		}
	}

	@Override
	public boolean onSupportNavigateUp() {

		// If onBackPressed throws IllegalStateException, the superclass handling is used instead.
		try {
			onBackPressed();
			return true;
		} catch (IllegalStateException e) {
			return super.onSupportNavigateUp();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (showPrefsMenu) {
			MenuItem item = menu.add(Menu.NONE, Menu.NONE, 80, StringIds.menu_prefs);

			item.setIcon(DrawableRes.op_prefs);
			// setPackage keeps the intent inside this app.
			item.setIntent(new Intent("mobi.mivino.vega.action.PREFERENCES").setPackage(getPackageName()));
			androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Start help screen.
	 */
	protected void showHelp() {
		Intent intent = new Intent("mobi.mivino.vega.action.HELP").setPackage(getPackageName());
		startActivity(intent);
	}

	/**
	 * Start About screen.
	 */
	protected void showAbout() {
		Intent intent = new Intent("mobi.mivino.vega.action.ABOUT").setPackage(getPackageName());
		startActivity(intent);
	}

	/**
	 * Start preferences screen.
	 */
	protected void showPreferences() {
		Intent intent = new Intent("mobi.mivino.vega.action.PREFERENCES").setPackage(getPackageName());
		startActivity(intent);
	}

	/**
	 * Display connection error dialog.
	 */
	protected void showConnectError() {
		// If showing the dialog throws IllegalStateException, the error is dropped and no dialog
		// appears.
		try {
			MessageDialog dialog = MessageDialog.newFatal(StringIds.title_server_error, StringIds.msg_server_unreachable);
			dialog.show(getSupportFragmentManager(), "connect-failed");
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * Resolves the specified theme attribute.
	 * 
	 * @param attrId Theme attribute id.
	 * @return Resolved value.
	 */
	protected final TypedValue resolveThemeAttr(int attrId) {
		TypedValue value = new TypedValue();

		// Passing true resolves references through to their final value.
		getTheme().resolveAttribute(attrId, value, true);
		return value;
	}

	/**
	 * Resolves the specified theme attribute.
	 * 
	 * @param attrId Theme attribute id.
	 * @return Resolved id.
	 */
	protected final int resolveThemeResId(int attrId) {
		return resolveThemeAttr(attrId).resourceId;
	}

	/**
	 * Apply theme for the Activity.
	 * 
	 * @param themeName Theme name.
	 */
	protected final void applyTheme(String themeName) {

		// An unknown name keeps the current theme and a null name throws. "*" is also the default
		// in loadTheme.
		if (themeName.equals("*")) {
			setTheme(StyleIds.QloudTheme_UserPaper);
		} else if (themeName.equals("dark")) {
			setTheme(StyleIds.QloudTheme_UserDark);
		} else if (themeName.equals("light")) {
			setTheme(StyleIds.QloudTheme_UserLight);
		}
	}

	/**
	 * Loads theme setting from preferences.
	 */
	protected final void loadTheme() {
		SharedPreferences prefs = SettingsManager.getMainPreferences(this);
		applyTheme(prefs.getString("theme", "*"));
	}
}
