package app.markup;

/**
 * One task of a TaskScheduler: delay counts from the scheduler's lastUpdate; value (the key) is
 * handed to the task.
 */
public class ScheduledEntry {
	private static int count;
	public Object key;
	public int delay;
	public Task task;
	public Object value;
	/** Order of creation, which tells apart entries of equal delay. */
	final int sequence;

	public ScheduledEntry(Object key, int delay, Task task) {
		this.key = key;
		this.delay = delay;
		this.task = task;
		this.value = key;
		synchronized (ScheduledEntry.class) {
			sequence = count++;
		}
	}

	/** The key's hash code, which TaskScheduler.cancel matches. */
	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
