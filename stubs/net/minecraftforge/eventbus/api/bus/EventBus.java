// Stand-in for the host's mod loader (Forge), written from the mod's calls; not Forge's code.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The listeners of one event type, called in the order they were added. */
public final class EventBus<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    /** The host fires the event: every listener gets it. */
    public void post(T event) {
        listeners.forEach(l -> l.accept(event));
    }
}
