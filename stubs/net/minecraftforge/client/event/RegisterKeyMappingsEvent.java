// Stand-in for the host's mod loader (Forge), written from the mod's calls; not Forge's code.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Fired once as the game sets up its key options: the mods register their keys. */
public final class RegisterKeyMappingsEvent {
    public static final EventBus<RegisterKeyMappingsEvent> BUS = new EventBus<>();

    private final List<KeyMapping> keys = new ArrayList<>();

    public void register(KeyMapping key) {
        keys.add(key);
    }

    /** What the listeners registered, for the host's key options. */
    public List<KeyMapping> keyMappings() {
        return keys;
    }
}
