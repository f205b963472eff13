/*
 * Fallback provider that creates no feature, so VegaFeature.forActivity finishes the activity.
 */
package mobi.mivino.vega;

import android.app.Activity;

final class NoopFeatureProvider extends FeatureProvider
{
    @Override
    public VegaFeature createFeature(final Activity activity) {
        return null;
    }
}
