// Stand-in for the host's mod loader (NeoForge), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Fired on the mod bus as the game sets up its HUD: the mods add their layers. */
public final class RegisterGuiLayersEvent extends Event {
    private record Entry(Identifier id, GuiLayer layer) {
    }

    private final List<Entry> above = new ArrayList<>();

    /** A layer drawn over all the game's own. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        above.add(new Entry(id, layer));
    }

    /** The host draws the HUD of one frame with the layers registered. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        above.forEach(e -> e.layer().render(graphics, deltaTracker));
    }
}
