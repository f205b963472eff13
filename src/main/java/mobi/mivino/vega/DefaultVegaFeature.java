/*
 * Concrete feature that keeps every VegaFeature default, returned when the provider supplies no
 * feature.
 */
package mobi.mivino.vega;

final class DefaultVegaFeature extends VegaFeature
{
}
