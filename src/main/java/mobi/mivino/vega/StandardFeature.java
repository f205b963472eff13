/*
 * Feature object that keeps a reference to the provider that created it and otherwise uses
 * VegaFeature defaults.
 */
package mobi.mivino.vega;

class StandardFeature extends VegaFeature
{
    final u provider2;
    
    StandardFeature(final u provider) {
        this.provider2 = provider;
    }
}
