/*
 * Feature provider that turns on feature 13, which VegaFeature.isFullVersion reads, leaves every
 * other feature to the device rules, and gives each activity a StandardFeature.
 */
package mobi.mivino.vega;

import android.app.Activity;

// Loaded by name from VegaFeature
public class u extends FeatureProvider
{
    @Override
    public int getFeatureState(final int feature) {
        switch (feature) {
            case 13: {
                return 1;
            }
            default: {
                return -1;
            }
        }
    }
    
    @Override
    public VegaFeature createFeature(final Activity a) {
        return new StandardFeature(this);
    }
}
