// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.server.permissions;

/** What a command source may do. */
public final class PermissionSet {
    public static final PermissionSet ALL_PERMISSIONS = new PermissionSet();

    private PermissionSet() {
    }
}
