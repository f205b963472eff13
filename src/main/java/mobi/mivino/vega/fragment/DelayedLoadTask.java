package mobi.mivino.vega.fragment;

class DelayedLoadTask implements Runnable
{
  final ImageGridFragment owner;
  final String path;
  final String selectPath;
  final boolean reload;

  DelayedLoadTask(ImageGridFragment owner, String path, String selectPath, boolean reload)
  {
    this.owner = owner;
    this.path = path;
    this.selectPath = selectPath;
    this.reload = reload;
  }

  @Override
  public void run()
  {
    // The stored path goes into the keywords slot. Nothing starts if a load is already running.
    owner.startLoadTask(path, selectPath, reload);
  }
}
