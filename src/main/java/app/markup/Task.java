package app.markup;

/**
 * Work run by TaskScheduler when its delay is over; value is the key it was scheduled under.
 */
public interface Task {
	public void execute(Object value);
}
