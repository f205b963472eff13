package app.markup;

import java.util.Hashtable;
import java.util.concurrent.ThreadFactory;

/**
 * A ThreadFactory that names its threads and keeps track of the runnable
 * each thread is running.
 */
public class PoolThreadFactory implements ThreadFactory
{
	protected String namePrefix;
	private int threadCount;
	/**
	 * Maps each thread to its runnable; Hashtable rejects null, so track(null) throws
	 * NullPointerException.
	 */
	private Hashtable runnables;
	
	/**
	 * cancel() is called only after the lock is released.
	 */
	protected void untrack (Thread thread)
	{
		Runnable runnable;
		synchronized (this)
		{
			runnable = (Runnable)runnables.get(thread);
			runnables.remove(thread);
		}
		if (runnable != null && runnable instanceof Cancelable)
			((Cancelable)runnable).cancel();
	}
	
	public PoolThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
		threadCount = 1;
		runnables = new Hashtable();
	}
	
	/**
	 * Associates the calling thread with the runnable so we can keep track of
	 * it and find it again if it gets interrupted.
	 * @param runnable The runnable that's about to run.
	 */
	public void track (Runnable runnable)
	{
		// The key is the calling thread, so call this from the thread that runs the runnable.
		synchronized (this)
		{
			runnables.put(Thread.currentThread(), runnable);
		}
	}
	
	/**
	 * Remove the thread association so that there is no cleanup if this
	 * thread is interrupted.
	 */
	public void untrackCurrent ()
	{
		synchronized (this)
		{
			runnables.remove(Thread.currentThread());
		}
	}
	
	@Override
	public Thread newThread(Runnable runnable) {
		synchronized (this)
		{
			PoolThread t = new PoolThread(this, runnable);
			// Numbers start at 1 and are taken under the lock, so names are unique within one
			// factory.
			t.setName(String.format("%s - Thread #%d", namePrefix, threadCount++));
			return t;
		}
	}
}
