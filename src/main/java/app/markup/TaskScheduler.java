package app.markup;

import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TreeSet;

/**
 * Runs tasks after a given delay
 */
public class TaskScheduler extends Object
{
	/**
	 * Entry delays count from lastUpdate, so every change re-bases them and resets it.
	 */
	Date lastUpdate;
	protected Timer timer = null;
	TreeSet tasks = new TreeSet(new EntryComparator());

	public void cancelAll ()
	{
		synchronized (this)
		{
			// Tasks are cleared only while a timer exists; the cancelled Timer stays in the field.
			if (timer != null)
			{
				timer.cancel();
				tasks.clear();
			}
		}
	}
	/**
	 * Subtracts the time since lastUpdate from every delay, floored at 0. It leaves lastUpdate as
	 * it is, so callers reset it. The int cast wraps for gaps beyond Integer.MAX_VALUE ms.
	 */
	private void advanceDelays ()
	{
		synchronized (this)
		{
			Date now = new Date();
			int delta = (int)(now.getTime() - lastUpdate.getTime());
			for (Object object: tasks)
			{
				ScheduledEntry entry = (ScheduledEntry)object;
				entry.delay -= delta;
				if (entry.delay < 0)
					entry.delay = 0;
			}
		}
	}
	/**
	 * Schedule a task to be run after the given number of milliseconds.
	 * A task already scheduled under a key with the same hash code is
	 * cancelled first.
	 * 
	 * @param key An object identifying this task; its hash code is used to
	 *     match tasks for cancellation.
	 * @param timeDelay The delay in milliseconds, at least 1.
	 * @param task The task to run.
	 */
	public void schedule (Object key, int timeDelay, Task task)
	{
		synchronized (this)
		{
			if (timeDelay <= 0)
				timeDelay = 1;
			cancel(key);
			// One Timer fires for the earliest entry; it is stopped and the delays re-based before
			// the new entry joins.
			if (timer != null)
			{
				timer.cancel();
				advanceDelays();
			}
			ScheduledEntry entry = new ScheduledEntry(key, timeDelay, task);
			tasks.add(entry);
			timer = new Timer();
			lastUpdate = new Date();
			timer.schedule(new ExpiryTask(this), ((ScheduledEntry)tasks.first()).delay);
		}
	}
	/**
	 * Cancels the scheduled task for the given object
	 * @param key
	 */
	public void cancel (Object key)
	{
		synchronized (this)
		{
			
			if (tasks.size() != 0)
			{
				ScheduledEntry entry = (ScheduledEntry)tasks.first();
				// Removing the first entry needs the timer re-armed for the next one; other
				// entries are removed without touching it.
				if (entry.hashCode() == key.hashCode())
				{
					timer.cancel();
					entry = (ScheduledEntry)tasks.first();
					tasks.remove(entry);
					advanceDelays();
					if (tasks.size() > 0)
					{
						timer = new Timer();
						lastUpdate = new Date();
						timer.schedule(new ExpiryTask(this), ((ScheduledEntry)tasks.first()).delay);
					}
					else
						timer = null;
				}
				else
				{
					Iterator iterator = tasks.iterator();
					while (iterator.hasNext())
					{
						entry = (ScheduledEntry)iterator.next();
						if (entry.hashCode() == key.hashCode())
						{
							tasks.remove(entry);
							break;
						}
					}
				}
			}
		}
	}
}
