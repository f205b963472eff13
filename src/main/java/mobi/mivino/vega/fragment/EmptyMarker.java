/*
 * Declares an empty package-private class with no fields or methods.
 */
package mobi.mivino.vega.fragment;

class EmptyMarker {
}
