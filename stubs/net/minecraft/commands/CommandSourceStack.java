// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** Where, as whom and with which rights a command runs, and who hears its output. */
public class CommandSourceStack {
    final CommandSource source;
    final Vec3 position;
    final Vec2 rotation;
    final ServerLevel level;
    final PermissionSet permissions;
    final Component name;
    final MinecraftServer server;
    final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level,
            PermissionSet permissions, Component name, MinecraftServer server) {
        this(source, position, rotation, level, permissions, name, server, null);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level,
            PermissionSet permissions, Component name, MinecraftServer server, Entity entity) {
        this.source = source;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissions = permissions;
        this.name = name;
        this.server = server;
        this.entity = entity;
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(source, position, rotation, level, permissions, name, server, entity);
    }

    /**
     * The broadcast flag is ignored in this stub: only the source itself may hear the message,
     * whereas the game also relays a broadcast success to operators when the source informs
     * admins.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        if (source.acceptsSuccess()) source.sendSystemMessage(message.get());
    }
}
