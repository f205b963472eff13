package mobi.mivino.vega.fragment;

/**
 * Posted by postLoad. Its search field is passed as the search term of startLoad.
 */
class DelayedReload implements Runnable {
	final VideoFolderListFragment owner;
	final String search;
	final String targetPath;
	final boolean refresh;

	DelayedReload(VideoFolderListFragment owner, String search, String targetPath, boolean refresh) {
		this.owner = owner;
		this.search = search;
		this.targetPath = targetPath;
		this.refresh = refresh;
	}

	public void run() {
		owner.startLoad(search, targetPath, refresh);
	}

}
