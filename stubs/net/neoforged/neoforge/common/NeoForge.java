// Stand-in for the host's mod loader (NeoForge), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game's bus, for what happens while it runs (the mod bus carries the registrations). */
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {
    }
}
