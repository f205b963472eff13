/*
 * Declares an empty package-private class with no members or behavior.
 */
package mobi.mivino.vega.activity;

class EmptyActivityStub {
}
