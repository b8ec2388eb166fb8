// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.level;

/** A kind of hold that keeps chunks loaded. */
public class TicketType {
    /**
     * Both arguments ignored.
     */
    public TicketType(long timeout, int flags) {
    }
}
