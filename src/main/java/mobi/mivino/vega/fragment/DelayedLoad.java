package mobi.mivino.vega.fragment;

/**
 * Posted by loadDelayed to fetch the next search page. The path field carries the search text.
 */
class DelayedLoad implements Runnable {

	final MusicListFragment fragment;
	final String path, targetPath;
	final boolean reload;

	DelayedLoad(MusicListFragment fragment, String path, String targetPath,
			boolean reload) {
		this.fragment = fragment;
		this.path = path;
		this.targetPath = targetPath;
		this.reload = reload;
	}

	@Override
	public void run() {
		fragment.startLoad(path, targetPath, reload);
	}

}
