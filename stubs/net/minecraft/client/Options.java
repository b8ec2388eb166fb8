// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The player's game options. */
public final class Options {
    /** The keys the game knows: its own and those the mods registered with their loader. */
    public final List<KeyMapping> keyMappings = new CopyOnWriteArrayList<>();
    /** The game's language, such as "en_us". */
    public String languageCode = "en_us";
}
