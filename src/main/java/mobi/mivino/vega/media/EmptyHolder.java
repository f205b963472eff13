/*
 * An empty package-private class with no fields or methods.
 */
package mobi.mivino.vega.media;

class EmptyHolder {
}
