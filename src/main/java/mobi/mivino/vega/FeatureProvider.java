/*
 * Pluggable source of feature states, per-activity feature objects and configuration; by default
 * it answers -1 for every feature and ignores config.
 */
package mobi.mivino.vega;

import android.app.Activity;

import java.util.Map;

public abstract class FeatureProvider
{
    public int getFeatureState(final int feature) {
        return -1;
    }
    
    public abstract VegaFeature createFeature(final Activity p0);
    
    public void applyConfig(final Map config) {
    }
}
