/*
 * Declares an empty package-private class with no fields or methods.
 */
package mobi.mivino.vega.activity;

class UnusedPlaceholder {
}
