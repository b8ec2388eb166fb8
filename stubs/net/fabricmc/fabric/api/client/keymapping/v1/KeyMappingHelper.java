// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;

/** The mods' own keys, which the game adds to its key options when it starts. */
public final class KeyMappingHelper {
    private static final List<KeyMapping> KEYS = new CopyOnWriteArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping key) {
        // Keeps repeats; Fabric throws on a repeat.
        KEYS.add(key);
        return key;
    }

    /** The keys registered so far, for the host's key options. */
    public static List<KeyMapping> keyMappings() {
        return List.copyOf(KEYS);
    }
}
