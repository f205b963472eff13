package app.markup;

/**
 * A thread created by PoolThreadFactory. When interrupted, it removes its
 * runnable from the factory, which cancels the runnable if it is Cancelable.
 */
public class PoolThread extends Thread
{
	private PoolThreadFactory factory;
	public PoolThread (PoolThreadFactory factory, Runnable run)
	{
		super(run);
		this.factory = factory;
	}
	
	/**
	 * Untracking comes first, so a Cancelable runnable is cancelled before the interrupt flag is
	 * set.
	 */
	@Override
	public void interrupt ()
	{
		// Remove the runnable from the factory's set of runnables
		factory.untrack(this);
		super.interrupt();
	}
}
