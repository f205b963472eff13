package app.markup;

/**
 * Marks a handler bound to one object (a device or a service) at construction.
 */
public interface Handler {
}
