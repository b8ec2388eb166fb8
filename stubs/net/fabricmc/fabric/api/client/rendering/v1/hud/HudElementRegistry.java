// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** The mods' HUD elements, drawn after the game's own HUD in the order they were added. */
public final class HudElementRegistry {
    private record Entry(Identifier id, HudElement element) {
    }

    private static final List<Entry> ELEMENTS = new CopyOnWriteArrayList<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.add(new Entry(id, element));
    }

    /** The host draws the HUD of one frame. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        ELEMENTS.forEach(e -> e.element().extractRenderState(graphics, deltaTracker));
    }
}
