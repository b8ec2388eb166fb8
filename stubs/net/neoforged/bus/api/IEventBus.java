// Stand-in for the host's mod loader (NeoForge), written from the mod's calls; not NeoForge's code.
package net.neoforged.bus.api;

import java.util.function.Consumer;

/** Listeners by event type; posting an event calls those whose type it is. */
public interface IEventBus {
    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    /** The host fires the event; returns it as the listeners left it. */
    <T extends Event> T post(T event);
}
