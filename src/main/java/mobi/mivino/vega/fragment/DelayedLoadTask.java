/*
 * Deferred load request that ImageGridFragment.loadDelayed posts with a 500 ms delay; when run, it
 * hands the keywords, selection and reload flag to startLoadTask.
 */
package mobi.mivino.vega.fragment;

class DelayedLoadTask implements Runnable
{
  final ImageGridFragment owner;
  final String keywords;
  final String selectPath;
  final boolean reload;

  DelayedLoadTask(ImageGridFragment owner, String keywords, String selectPath, boolean reload)
  {
    this.owner = owner;
    this.keywords = keywords;
    this.selectPath = selectPath;
    this.reload = reload;
  }

  @Override
  public void run()
  {
    // Nothing starts if a load is already running.
    owner.startLoadTask(keywords, selectPath, reload);
  }
}
