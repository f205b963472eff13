/*
 * Static front for feature switches and per-activity feature objects, backed by one lazily created
 * FeatureProvider, plus overridable lifecycle and licensing hooks that do nothing by default.
 * isFeatureEnabled asks the provider first and falls back to built-in manufacturer and model
 * rules. forActivity asks the provider for a feature object and finishes the activity when none is
 * given. showUpgradeDialog uses feature 13, through isFullVersion, to decide whether to block a
 * feature with a purchase prompt.
 */
package mobi.mivino.vega;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Locale;
import java.util.Map;

public abstract class VegaFeature
{
    private String label;
    /**
     * Shared by all callers; getProvider creates it once while holding the class lock.
     */
    private static FeatureProvider provider;
    // Device rules are written as "manufacturer|model", where "*" matches any model
    private static final String[] oldDeviceRules;
    private static final String[] internetTvRules;
    /**
     * Has the same contents as internetTvRules and is checked for feature 11.
     */
    private static final String[] internetTvRulesFallback;
    
    static {
        oldDeviceRules = new String[] { "samsung|*", "motorola|mb525" };
        internetTvRules = new String[] { "sony|internet tv" };
        internetTvRulesFallback = new String[] { "sony|internet tv" };
    }
    
    public VegaFeature() {
        this.label = "";
    }
    
    /**
     * Loads the provider class by name through reflection. Any failure, such as a missing class,
     * no usable constructor or a class that is not a FeatureProvider, installs
     * NoopFeatureProvider, so the lookup is not tried again.
     */
    private static synchronized FeatureProvider getProvider() {
        if (VegaFeature.provider == null) {
            try {
                final Class fp = Class.forName("mobi.mivino.vega.u");
                VegaFeature.provider = (FeatureProvider)fp.newInstance();
            }
            catch (Exception e) {
                Log.i("vega", "no VegaFeatureProvider found");
                VegaFeature.provider = new NoopFeatureProvider();
            }
        }
        return VegaFeature.provider;
    }
    
    private static boolean matchesDevice(final String[] rules) {
        // Locale.ENGLISH keeps lowercasing independent of the device language, so comparisons with
        // the lowercase rule text stay reliable.
        final String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
        final String model = Build.MODEL.toLowerCase(Locale.ENGLISH);
        for (final String rule : rules) {
            // split takes a regex, so the pipe is escaped, and each rule must contain one or
            // parts[1] would not exist. For example, manufacturer "Samsung" with any model
            // lowercases to "samsung" and matches "samsung|*".
            final String[] parts = rule.split("\\|");
            if (parts[0].equals(manufacturer) && (parts[1].equals("*") || parts[1].equals(model))) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean isDeviceFeature(final int feature) {
        switch (feature) {
            case 10: {
                return matchesDevice(VegaFeature.internetTvRules);
            }
            case 11: {
                return matchesDevice(VegaFeature.internetTvRulesFallback);
            }
            case 8: {
                // Feature 8 also requires an SDK level below 11.
                return Build.VERSION.SDK_INT < 11 && matchesDevice(VegaFeature.oldDeviceRules);
            }
            default: {
                return false;
            }
        }
    }
    
    public static void applyConfig(final Map config) {
        getProvider().applyConfig(config);
    }
    
    public static boolean isFeatureEnabled(final int feature) {
        // -1 means the provider has no opinion, so fall back to the device rules
        final int state = getProvider().getFeatureState(feature);
        // Apart from -1, only 0 means disabled. For example, with provider u, feature 13 gives 1
        // and is enabled, while feature 10 gives -1 and depends on internetTvRules.
        return (state == -1) ? isDeviceFeature(feature) : (state != 0);
    }
    
    public static VegaFeature forActivity(final Activity activity) {
        VegaFeature feature = getProvider().createFeature(activity);
        // NoopFeatureProvider always returns null, which finishes the activity here; the default
        // object still gives the caller a non-null result.
        if (feature == null) {
            activity.finish();
            feature = new DefaultVegaFeature();
        }
        return feature;
    }
    
    public void onCreate() {
    }
    
    public void onResume() {
    }
    
    public void onPause() {
    }
    
    public void onStop() {
    }
    
    public void onDestroy() {
    }
    
    public void setActive(final boolean active) {
    }
    
    public boolean isLicensed() {
        return false;
    }
    
    public boolean canUpgrade() {
        return false;
    }
    
    public boolean isRestricted() {
        return false;
    }
    
    public void onConfigChanged() {
    }
    
    public void onClose() {
    }
    
    public void hide() {
    }
    
    public void show() {
    }
    
    public void setLabel(final String label) {
        // Null becomes the empty string, and the feature is then marked inactive through
        // setActive, which subclasses may override.
        this.label = ((label == null) ? "" : label);
        this.setActive(false);
    }
    
    public static boolean isFullVersion() {
        return isFeatureEnabled(13);
    }
    
    public static boolean showUpgradeDialog(final Context context, final int nameId) {
        // Returns true when the prompt was shown, meaning the caller should not run the feature;
        // false means the full version is present and no dialog appears.
        if (!isFullVersion()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog cannot be cancelled, so it closes only through the buy or OK button.
            builder.setCancelable(false);
            builder.setIcon(17301543);
            builder.setTitle(StringIds.title_not_for_free);
            // The message is formatted with the feature's name, looked up from nameId.
            builder.setMessage(context.getString(StringIds.msg_not_for_free, context.getString(nameId)));
            builder.setPositiveButton(StringIds.btn_buy, new UpgradeClickListener(context));
            builder.setNegativeButton(StringIds.btn_ok, new DismissClickListener());
            builder.show();
            return true;
        }
        return false;
    }
}
