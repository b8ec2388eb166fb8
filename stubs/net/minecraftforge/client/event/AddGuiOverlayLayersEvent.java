// Stand-in for the host's mod loader (Forge), written from the mod's calls; not Forge's code.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Fired once as the game sets up its HUD: the mods add their layers. */
public final class AddGuiOverlayLayersEvent {
    public static final EventBus<AddGuiOverlayLayersEvent> BUS = new EventBus<>();

    private final ForgeLayeredDraw layers;

    public AddGuiOverlayLayersEvent(ForgeLayeredDraw layers) {
        this.layers = layers;
    }

    public ForgeLayeredDraw getLayeredDraw() {
        return layers;
    }
}
