/*
 * Empty package-private class with no members, state or behavior.
 */
package mobi.mivino.vega.fragment;

class FragmentHelper {
}
