package mobi.mivino.vega.fragment;

/**
 * Posted by loadDelayed to fetch the next search page for searchText.
 */
class DelayedLoad implements Runnable {

	final MusicListFragment fragment;
	final String searchText, targetPath;
	final boolean reload;

	DelayedLoad(MusicListFragment fragment, String searchText, String targetPath,
			boolean reload) {
		this.fragment = fragment;
		this.searchText = searchText;
		this.targetPath = targetPath;
		this.reload = reload;
	}

	@Override
	public void run() {
		fragment.startLoad(searchText, targetPath, reload);
	}

}
