package mobi.mivino.vega.fragment;

/**
 * Posted by postLoad. Its path field is passed as the search term of startLoad.
 */
class DelayedReload implements Runnable {
	final VideoFolderListFragment owner;
	final String path;
	final String targetPath;
	final boolean refresh;

	DelayedReload(VideoFolderListFragment owner, String path, String targetPath, boolean refresh) {
		this.owner = owner;
		this.path = path;
		this.targetPath = targetPath;
		this.refresh = refresh;
	}

	public void run() {
		owner.startLoad(path, targetPath, refresh);
	}

}
