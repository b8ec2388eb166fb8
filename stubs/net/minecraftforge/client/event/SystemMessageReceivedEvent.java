// Stand-in for the host's mod loader (Forge), written from the mod's calls; not Forge's code.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

/** A system message reached the client; a listener returning true keeps it from the chat. */
public final class SystemMessageReceivedEvent {
    public static final CancellableEventBus<SystemMessageReceivedEvent> BUS = new CancellableEventBus<>();

    private final Component message;

    public SystemMessageReceivedEvent(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }
}
