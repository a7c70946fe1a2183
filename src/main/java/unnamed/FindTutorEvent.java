package unnamed;

/**
 * Posted when the start-up chain opens the find-a-tutor screen.
 */
public class FindTutorEvent {
}
