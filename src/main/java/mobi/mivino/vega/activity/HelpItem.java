package mobi.mivino.vega.activity;

/**
 * An item with a null body is a section header and is disabled in HelpAdapter.
 */
class HelpItem {
	public String title;
	public String body;
}
