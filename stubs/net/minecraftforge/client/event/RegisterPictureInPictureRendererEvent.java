// Stand-in for the host's mod loader (Forge), written from the mod's calls; not Forge's code.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Fired as the game's GUI renderer is made: the mods add their picture-in-picture renderers. */
public final class RegisterPictureInPictureRendererEvent {
    public static final EventBus<RegisterPictureInPictureRendererEvent> BUS = new EventBus<>();

    private final List<PictureInPictureRenderer<?>> renderers = new ArrayList<>();

    public void register(PictureInPictureRenderer<?> renderer) {
        renderers.add(renderer);
    }

    /** What the listeners registered, for the host's GUI renderer. */
    public List<PictureInPictureRenderer<?>> renderers() {
        return renderers;
    }
}
