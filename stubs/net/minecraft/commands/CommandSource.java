// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Who hears what a command says. */
public interface CommandSource {
    void sendSystemMessage(Component message);

    boolean acceptsSuccess();

    boolean acceptsFailure();

    boolean shouldInformAdmins();
}
