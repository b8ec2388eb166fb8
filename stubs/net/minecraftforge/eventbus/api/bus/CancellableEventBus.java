// Stand-in for the host's mod loader (Forge), written from the mod's calls; not Forge's code.
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** The listeners of an event that a listener can cancel by returning true. */
public final class CancellableEventBus<T> {
    private final List<Predicate<T>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Predicate<T> listener) {
        listeners.add(listener);
    }

    /** The host fires the event; true when a listener cancelled it (the later ones are not called). */
    public boolean post(T event) {
        for (Predicate<T> l : listeners) {
            if (l.test(event)) return true;
        }
        return false;
    }
}
