package mobi.mivino.vega.fragment;

/**
 * Holds four edge coordinates with no check on their order.
 */
class Bounds {
	int left;
	int top;
	int right;
	int bottom;
}
