package app.markup;

/**
 * A runnable that PoolThreadFactory cancels when its thread is interrupted.
 */
public interface Cancelable {
	public void cancel();
}
