// Stand-in for the host's mod loader (NeoForge), written from the mod's calls; not NeoForge's code.
package net.neoforged.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

/** The host's bus: listeners are called in the order they were added. */
public final class EventBus implements IEventBus {
    private record Listener<T extends Event>(Class<T> type, Consumer<T> action) {
        void offer(Event event) {
            if (type.isInstance(event)) action.accept(type.cast(event));
        }
    }

    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener<>(type, listener));
    }

    @Override
    public <T extends Event> T post(T event) {
        // Cancelled events still reach later listeners, unlike NeoForge.
        listeners.forEach(l -> l.offer(event));
        return event;
    }
}
