// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client;

import net.minecraft.resources.Identifier;

/**
 * A named key with its default key (an SDL scancode, 14 = K). Presses queue until the mod drains
 * them; a host presses and releases keys with {@link #set}. Only keys in the game's options
 * (registered with the loader) hear the keyboard.
 */
public class KeyMapping {
    private final int defaultKey;
    private int clicks;
    private boolean down;

    public KeyMapping(String name, int defaultKey, Category category) {
        this.defaultKey = defaultKey;
    }

    /** Takes one queued press; false once none is left. */
    public synchronized boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** The host's keyboard: the key goes down (queuing one press) or up, on every mapping it is bound to. */
    public static void set(int key, boolean isDown) {
        for (KeyMapping m : Minecraft.getInstance().options.keyMappings) {
            // Matches the default key only; the game's class goes by the key the player bound.
            if (m.defaultKey != key) continue;
            synchronized (m) {
                if (isDown && !m.down) m.clicks++;
                m.down = isDown;
            }
        }
    }

    /** A group of keys in the controls screen, named key.category.<namespace>.<path>. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
