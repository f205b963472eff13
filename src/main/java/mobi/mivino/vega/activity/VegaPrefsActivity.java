/*
 * Builds the app's settings UI from several preference XML resources, either as one combined
 * screen or, when headers are in use, as one PrefsFragment per section. Both paths first run a
 * codec capability check whose results sit in static flags shared by the activity and the
 * fragment. Each path then wires listeners and adjusts entries for the sections it inflated, and
 * finally walks the tree to attach list-summary listeners and scope the app's custom intents to
 * its own package. Bandwidth list summaries read the stored codec choices so they can note when a
 * chosen value exceeds the player's buffer size.
 */
package mobi.mivino.vega.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

import mobi.mivino.vega.LayoutRes;
import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.StringIds;
import mobi.mivino.vega.ViewResIds;
import mobi.mivino.vega.XmlIds;
import mobi.mivino.vega.media.MediaPlayerBase;
import mobi.mivino.vega.media.VegaMediaPlayer;
import mobi.mivino.vega.util.AppVersion;
import mobi.mivino.vega.util.VegaMediaUtils;

public class VegaPrefsActivity extends PreferenceActivity {
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only fragment classes under the app's package may be created from headers; the nested
		// PrefsFragment's class name starts with this prefix, so it passes.
		return fragmentName.startsWith("mobi.mivino.vega.");
	}
	
	/**
	 * Results of detectCodecSupport, each stricter than the one before: audio acceleration needs
	 * video acceleration, which needs the native codec.
	 */
	private static boolean codecSupported;
	static boolean videoAccelSupported;
	static boolean audioAccelSupported;
	/**
	 * Makes detection run once per activity instance; onCreate clears it so the next creation
	 * checks again.
	 */
	private static boolean prefsInitialized;
	
	/**
	 * Synchronized so the check and set of prefsInitialized and the writes to the flags happen as
	 * one step for the activity and the fragment alike.
	 */
	private static synchronized void detectCodecSupport(Context context) {
		if (!prefsInitialized) {
			prefsInitialized = true;
			SharedPreferences prefs = SettingsManager.getMainPreferences(context);
			codecSupported = MediaPlayerBase.isNativeSupported();
			// The && chain short-circuits, so the hardware check, the stored
			// soft_acceleration_disabled flag and the codec query are skipped as soon as an
			// earlier condition fails.
			videoAccelSupported = codecSupported&&
					VegaMediaUtils.checkHwAcceleration(context, null) &&
					!prefs.getBoolean("soft_acceleration_disabled", false) &&
					VegaMediaPlayer.hasHardwareVideoCodec();
			audioAccelSupported = videoAccelSupported&&
					VegaMediaPlayer.hasHardwareAudioCodec();
			// Each unsupported capability is forced off in storage, so updateCodecPreferences and
			// updateBandwidthSummary never read a stale true; commit writes synchronously, before
			// the screen is built.
			if (!codecSupported || !videoAccelSupported || !audioAccelSupported) {
				SharedPreferences.Editor editor = prefs.edit();
				if (!codecSupported) editor.putBoolean("soft_codec", false);
				if (!videoAccelSupported) editor.putBoolean("soft_video_accel", false);
				if (!audioAccelSupported) editor.putBoolean("soft_audio_accel", false);
				editor.commit();
			}
		}
	}

	private static void bindPreferenceListeners(final PreferenceManager manager, Activity activity) {
		// Listeners hold the activity only weakly, so preference objects that outlive it do not
		// keep it alive; each preference is null-checked because the inflated section may not
		// contain it.
		WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
		
		final Preference themePref = manager.findPreference("theme");
		if (themePref != null) {
			themePref.setOnPreferenceChangeListener(
					new ThemePreferenceChangeListener(weakActivity));
		}
		
		final Preference privacyPref = manager.findPreference("enhance_privacy");
		if (privacyPref != null) {
			privacyPref.setOnPreferenceChangeListener(
					new PreferenceRestartListener(weakActivity));
		}
	}

	/**
	 * Drops only the first entry whose value is "!" from the audio language list, copying both
	 * arrays around it. Example: values [a, !, b] give index 1; one element is copied before it
	 * and 3-1-1 = 1 after it, giving [a, b] and the matching labels. Entries and values are
	 * assumed to be the same length.
	 */
	static void removeAutoLanguageEntry(PreferenceManager manager) {
		final ListPreference languageList = (ListPreference)manager.findPreference("lang_audio");
		
		if (languageList != null) {
			final CharSequence entries[] = languageList.getEntries();
			final CharSequence entryValues[] = languageList.getEntryValues();
			
			for (int index=0; index<entryValues.length; index++) {
				if (entryValues[index].equals("!")) {
					CharSequence newEntries[] = new CharSequence[entryValues.length-1];
					CharSequence newValues[] = new CharSequence[entryValues.length-1];
					System.arraycopy(entries, 0, newEntries, 0, index);
					System.arraycopy(entries, index+1, newEntries, index, entryValues.length-index-1);
					System.arraycopy(entryValues, 0, newValues, 0, index);
					System.arraycopy(entryValues, index+1, newValues, index, entryValues.length-index-1);
					languageList.setEntries(newEntries);
					languageList.setEntryValues(newValues);
					break;
				}
			}
		}
	}

	/**
	 * These summaries depend on the stored codec choices through updateBandwidthSummary, so the
	 * three lists are refreshed together.
	 */
	static void updateBandwidthSummaries(PreferenceManager manager) {
		updateListSummary(manager.findPreference("bandwidth_mobile"));
		updateListSummary(manager.findPreference("bandwidth_remote_wifi"));
		updateListSummary(manager.findPreference("bandwidth_local_wifi"));
	}
	
	/**
	 * codec and video are 0/1 flags combining support with the stored value, and each checkbox is
	 * enabled only when the level below it is on. Example: codec supported, soft_codec true,
	 * soft_video_accel false gives codec=1, video=0, so the video box can be enabled but the audio
	 * box stays disabled.
	 */
	static void updateCodecPreferences(PreferenceManager manager) {
		int codec, video;
		SharedPreferences prefs = manager.getSharedPreferences();
		codec = codecSupported&&prefs.getBoolean("soft_codec", false) ? 1 : 0;
		video = codec!=0&&prefs.getBoolean("soft_video_accel", false) ? 1 : 0;
		
		CheckBoxPreference codecPref = (CheckBoxPreference)manager.findPreference("soft_codec");
		if (codecPref!=null) {
			codecPref.setEnabled(codecSupported);
			if (!codecSupported)
				codecPref.setSummaryOff(StringIds.hint_not_supported);
			codecPref.setOnPreferenceChangeListener(new SoftVideoAccelPreferenceListener());
		}
		
		CheckBoxPreference videoPref = (CheckBoxPreference)manager.findPreference("soft_video_accel");
		if (videoPref!=null) {
			videoPref.setEnabled(codec!=0&&videoAccelSupported);
			if (!videoAccelSupported)
				videoPref.setSummaryOff(StringIds.hint_not_supported);
			videoPref.setOnPreferenceChangeListener(new SoftAudioAccelPreferenceListener());
		}

		CheckBoxPreference audioPref = (CheckBoxPreference)manager.findPreference("soft_audio_accel");
		if (audioPref!=null) {
			audioPref.setEnabled(video!=0&&audioAccelSupported);
			if (!audioAccelSupported)
				audioPref.setSummaryOff(StringIds.hint_not_supported);
		}

		CheckBoxPreference rtspPref = (CheckBoxPreference)manager.findPreference("local_rtsp");
		if (rtspPref!=null) {
			// RTSP is selectable only before Honeycomb and only while the soft codec is off; from
			// Honeycomb on it always shows the not-supported summary.
			rtspPref.setEnabled(codec==0&&Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB);
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				rtspPref.setSummaryOff(StringIds.hint_not_supported);
		}
	}

	/**
	 * Visits only the screen's direct children; initPreference descends into categories, but a
	 * nested PreferenceScreen is not a PreferenceCategory and falls into the intent branch.
	 */
	private static void initPreferenceTree(PreferenceScreen screen) {
		for (int index=0; index<screen.getPreferenceCount(); index++) {
			initPreference(screen.getPreference(index));
		}
	}

	private static void initPreference(Preference preference) {
		if (preference instanceof PreferenceCategory) {
			PreferenceCategory cat = (PreferenceCategory)preference;
			for (int index=0; index<cat.getPreferenceCount(); index++) {
				initPreference(cat.getPreference(index));
			}
		} else if (preference instanceof ListPreference) {
			// Listeners bound earlier are kept and only bare lists get the generic one, but every
			// list still has its summary set here.
			if (preference.getOnPreferenceChangeListener()==null) {
				preference.setOnPreferenceChangeListener(new ListPreferenceChangeListener());
			}
			updateListSummary(preference);
		} else {
			Intent intent = preference.getIntent();
			// Pinning actions under the app's prefix to this package makes the intent resolve only
			// to components of this app.
			if (intent!=null&&intent.getAction()!=null&&intent.getAction().startsWith("mobi.mivino.vega.action.")) {
				intent.setPackage(preference.getContext().getPackageName());
				preference.setIntent(intent);
			}
		}
	}

	/**
	 * For bandwidth lists, works out which decoder the stored codec choices imply. If that decoder
	 * is not a hardware one and the value is above MediaPlayerBase.bufferSize, a limit hint naming
	 * the entry whose value equals bufferSize is appended. Otherwise, or on any exception, the
	 * summary is the entry's label, or empty when the value is not in the list.
	 */
	static void updateBandwidthSummary(ListPreference list, String value) {
		final String key = list.getKey();
		if (key.startsWith("bandwidth_")) {
			Context context = list.getContext();
			SharedPreferences prefs = SettingsManager.getMainPreferences(context);
			boolean overrideCodec = !prefs.getBoolean("soft_codec", false);
			boolean videoAccelSoft = !overrideCodec&&prefs.getBoolean("soft_video_accel", false);
			boolean audioAccelSoft = videoAccelSoft&&prefs.getBoolean("soft_audio_accel", false);
			// With soft codec off, "android" is picked when native playback is unsupported, for
			// the local Wi-Fi list, or when isAndroidScheme is true; otherwise "safe", since both
			// soft flags are then false. With soft codec on, the result is "soft-av", "soft-v" or
			// "safe" by the acceleration flags.
			String decoder = overrideCodec&&(!MediaPlayerBase.isNativeSupported()||
					key.equals("bandwidth_local_wifi")||VegaMediaUtils.isAndroidScheme()) ? "android" :
					audioAccelSoft ? "soft-av" : videoAccelSoft ? "soft-v" : "safe";
			if (!MediaPlayerBase.isHardwareDecode(decoder)) {
				try {
					// Example: bufferSize 2000 and value "4000" give that entry's label plus a
					// hint naming the entry whose value is "2000", or the label alone if no entry
					// has it. A non-numeric value or a value not in the list throws, and the plain
					// summary below is used.
					if (Integer.parseInt(value)>MediaPlayerBase.bufferSize) {
						final String bufferSizeValue = String.valueOf(MediaPlayerBase.bufferSize);
						final CharSequence textValues[] = list.getEntries();
						final CharSequence stringValues[] = list.getEntryValues();
						String summary = textValues[list.findIndexOfValue(value)].toString();
						for (int index = 0; index<stringValues.length; index++) {
							if (stringValues[index].equals(bufferSizeValue)) {
								summary += " "+list.getContext().getString(StringIds.hint_bandwidth_limit, textValues[index]);
								break;
							}
						}
						list.setSummary(summary);
						return;
					}
				} catch (Exception e) {}
			}
		}
		
		CharSequence entries[] = list.getEntries();
		int index = list.findIndexOfValue(value);
		if (index>=0)
			list.setSummary(entries[index].toString());
		else
			list.setSummary("");
	}

	/**
	 * Non-list preferences, including null from findPreference, fail instanceof and are ignored.
	 */
	private static void updateListSummary(Preference preference) {
		if (preference instanceof ListPreference) {
			ListPreference list = (ListPreference)preference;
			updateBandwidthSummary(list, list.getValue());
		}
	}

	static void showRestartDialog(Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(StringIds.title_need_restart);
		builder.setMessage(StringIds.msg_need_restart);
		builder.setPositiveButton(StringIds.btn_yes, new MainLaunchDialogListener(context));
		builder.setNegativeButton(StringIds.btn_no, new DialogCancelListener());
		builder.show();
	}
	
	/**
	 * addPreferencesFromResource appends to the existing screen, so the inflated items follow the
	 * category as siblings rather than sitting inside it.
	 */
	private void addPreferenceCategory(int title, int prefsRes) {
		PreferenceCategory category = new PreferenceCategory(this.getApplicationContext());
		category.setTitle(title);
		this.getPreferenceScreen().addPreference(category);
		this.addPreferencesFromResource(prefsRes);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared so that detection and the forced-off writes run again for this new instance.
		prefsInitialized = false;
		// Window features must be requested before super.onCreate sets the content view.
		requestActionBarFeature();
		super.onCreate(savedInstanceState);
		setupActionBar(this);
		// Order matters here. The preferences name is set before inflating. Detection runs before
		// updateCodecPreferences. The tree is initialized last, so listeners bound earlier are
		// kept and summaries see the trimmed language list. On newer APIs hasHeaders() is also false
		// while a section's fragment is shown (as after rotation); only the single screen has a
		// PreferenceManager.
		if (!this.queryHasHeaders() && this.getPreferenceManager() != null) {
			detectCodecSupport(this);
			PreferenceManager manager = this.getPreferenceManager();
			manager.setSharedPreferencesName("vega.prefs");
			this.setPreferenceScreen(manager.createPreferenceScreen(this.getApplicationContext()));
			this.addPreferenceCategory(StringIds.pref_group_ui, XmlIds.prefs_ui);
			this.addPreferenceCategory(StringIds.pref_group_language, XmlIds.prefs_language);
			this.addPreferenceCategory(StringIds.pref_group_bandwidth, XmlIds.prefs_bandwidth);
			this.addPreferenceCategory(StringIds.pref_group_codec, XmlIds.prefs_codec);
			this.addPreferenceCategory(StringIds.about_title, XmlIds.prefs_about);
			bindPreferenceListeners(manager, this);
			removeAutoLanguageEntry(manager);
			updateCodecPreferences(manager);
			initPreferenceTree(this.getPreferenceScreen());
		}
	}
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		try {
			// Called reflectively; any failure is swallowed and leaves target empty.
			Method method = this.getClass().getMethod("loadHeadersFromResource", Integer.TYPE, List.class);
			method.invoke(this, XmlIds.prefs, target);
		} catch (Exception e) {}
	}

	/**
	 * Returns false whenever hasHeaders cannot be found or invoked, which sends creation down the
	 * single-screen path.
	 */
	private boolean queryHasHeaders() {
		boolean res = false;
		try {
			Method method = this.getClass().getMethod("hasHeaders");
			res = (Boolean)method.invoke(this);
		} catch (Exception e) {
		}
		return res;
	}
	
	private void requestActionBarFeature() {
		// Honeycomb and later use the platform action bar; earlier versions get a custom title
		// that setupActionBar fills with a compat layout.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		} else {
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
	}
	
	private static void setupActionBar(Activity context) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			if (!BaseActivity.honeycombOrLater) {
				try {
					// Every call here is reflective, and any failure, including a null action bar,
					// is swallowed, leaving the bar unchanged.
					Object actionBar = context.getClass().getMethod("getActionBar").invoke(context);
					Method setUpEnabled = actionBar.getClass().getMethod("setDisplayHomeAsUpEnabled", Boolean.TYPE);
					Method setEnabled = actionBar.getClass().getMethod("setHomeButtonEnabled", Boolean.TYPE);
					setUpEnabled.invoke(actionBar, true);
					setEnabled.invoke(actionBar, true);
				} catch (Exception e) {}
			}
		} else {
			// Fills the custom title requested before super.onCreate with the app icon, the
			// settings title and an up control that goes back through the weakly held activity.
			context.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, LayoutRes.bar_action_compat);
			((ImageView)context.findViewById(ViewResIds.abc_home)).setImageResource(AppVersion.getAppIconRes());
			((TextView)context.findViewById(ViewResIds.abc_title)).setText(StringIds.title_prefs);
			WeakReference<Activity> weakActivity = new WeakReference<Activity>(context);
			final View home = context.findViewById(ViewResIds.abc_home_up);
			home.setClickable(true);
			home.setOnClickListener(new WeakBackClickListener(weakActivity));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		// Home/up behaves like the back key.
		if (item.getItemId()==android.R.id.home) {
			onBackPressed();
			res = true;
		} else {
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}
	
	@TargetApi(value=Build.VERSION_CODES.HONEYCOMB)
	public static class PrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Activity context = this.getActivity();
			detectCodecSupport(context);
			PreferenceManager manager = this.getPreferenceManager();
			// The "ref" argument names an XML resource that is resolved by name to an id;
			// comparing that id with the XmlIds constants picks the setup for the inflated section
			// only.
			int resId = context.getResources().getIdentifier(this.getArguments().getString("ref"), "xml", context.getPackageName());
			manager.setSharedPreferencesName("vega.prefs");
			this.addPreferencesFromResource(resId);
			if (resId==XmlIds.prefs_ui) {
				bindPreferenceListeners(manager, context);
			} else if (resId==XmlIds.prefs_language) {
				removeAutoLanguageEntry(manager);
			} else if (resId==XmlIds.prefs_codec) {
				updateCodecPreferences(manager);
			}
			initPreferenceTree(this.getPreferenceScreen());
		}
	}
}
