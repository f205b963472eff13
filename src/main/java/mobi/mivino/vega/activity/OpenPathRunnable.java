package mobi.mivino.vega.activity;

/**
 * <p>
 * The Class OpenPathRunnable opens the requested path.
 */
class OpenPathRunnable implements Runnable
{
	
	final VegaVideoListActivity activity;
	final String path;

	OpenPathRunnable(VegaVideoListActivity activity, String path)
	{
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run()
	{
		// Opens the path when the runnable is run rather than when it is built.
		activity.openPath(path);
	}

}
