package unnamed;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's event bus. Registering twice, or unregistering an object that was never registered,
 * does nothing.
 */
@Singleton
public class EventBusHelper {
    private final EventBus bus;

    @Inject
    public EventBusHelper() {
        this.bus = EventBus.getDefault();
    }

    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
