package app.markup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * A task to handle a period of time elapsing
 */
public class ExpiryTask extends TimerTask
{
	private TaskScheduler scheduler;
	public ExpiryTask (TaskScheduler scheduler)
	{
		this.scheduler = scheduler;
	}
	
	@Override
	public void run ()
	{
		// Runs on the timer thread holding the scheduler's lock, so schedule and cancel wait until
		// every due task has run.
		synchronized (scheduler)
		{
			// Rebuild the set
			TreeSet newSet = new TreeSet(new EntryComparator());
			Date now = new Date();
			int delta = (int)(now.getTime() - scheduler.lastUpdate.getTime());
			List<ScheduledEntry> readyList = new ArrayList<ScheduledEntry>();
			for (Object o: scheduler.tasks)
			{
				ScheduledEntry entry = (ScheduledEntry)o;
				// An entry is due when its delay is within the time since lastUpdate; due entries
				// with a null task are dropped.
				if (entry.delay <= delta)
				{
					// This entry is ready to be sent so copy it to the readyList
					if (entry.task != null)
						readyList.add(entry);
				}
				else
				{
					// This isn't ready yet, adjust the delay then
					// reschedule it
					entry.delay -= delta;
					newSet.add(entry);
				}
			}
			
			// Clear out all the old nodes and set up for the new set.
			scheduler.tasks.clear();
			scheduler.tasks = newSet;
			// Re-arming happens before any task runs, so a task calling schedule or cancel sees
			// the rebuilt set and a live timer.
			if (scheduler.tasks.size() > 0)
			{
				// We've got new nodes so we've got to reschedule ourselves.
				scheduler.lastUpdate = new Date();
				scheduler.timer.schedule(new ExpiryTask(scheduler), ((ScheduledEntry)scheduler.tasks.first()).delay);
			}
			// Now send all the events for nodes which have timed out
			for (ScheduledEntry entry: readyList)
			{
				entry.task.execute(entry.value);
			}
		}
	}
}
