package unnamed;

/**
 * Base of the messages the app posts on its event bus.
 */
public class EventMessage {
}
