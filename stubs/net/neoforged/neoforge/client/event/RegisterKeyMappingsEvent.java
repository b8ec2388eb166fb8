// Stand-in for the host's mod loader (NeoForge), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/** Fired on the mod bus as the game sets up its key options: the mods register their keys. */
public final class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keys = new ArrayList<>();

    public void register(KeyMapping key) {
        keys.add(key);
    }

    /** What the listeners registered, for the host's key options. */
    public List<KeyMapping> keyMappings() {
        return keys;
    }
}
