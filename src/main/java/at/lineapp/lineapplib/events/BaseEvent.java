/*
 * An immutable holder of one payload, which subscribers read with get().
 */
package at.lineapp.lineapplib.events;

/**
 * An event carrying one value.
 */
public class BaseEvent<T> {

	private final T data;

	public BaseEvent(T data) {
		this.data = data;
	}

	public T get() {
		return data;
	}
}
