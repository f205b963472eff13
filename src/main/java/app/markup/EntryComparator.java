package app.markup;

import java.util.Comparator;

/**
 * Orders ScheduledEntry by delay, then by creation; 0 only for the same entry, so a TreeSet keeps
 * entries of equal delay.
 */
public class EntryComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		ScheduledEntry a = (ScheduledEntry) o1;
		ScheduledEntry b = (ScheduledEntry) o2;
		if (a.delay != b.delay)
			return a.delay < b.delay ? -1 : 1;
		return Integer.compare(a.sequence, b.sequence);
	}
}
