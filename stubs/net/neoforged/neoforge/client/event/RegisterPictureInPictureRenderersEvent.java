// Stand-in for the host's mod loader (NeoForge), written from the mod's calls; not NeoForge's code.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.neoforged.bus.api.Event;

/** Fired on the mod bus as the game's GUI renderer is made: renderers by the state type they draw. */
public final class RegisterPictureInPictureRenderersEvent extends Event {
    private final Map<Class<?>, Supplier<? extends PictureInPictureRenderer<?>>> factories = new LinkedHashMap<>();

    public <S extends PictureInPictureRenderState> void register(Class<S> type, Supplier<PictureInPictureRenderer<S>> factory) {
        factories.put(type, factory);
    }

    /** The host's GUI renderer makes one renderer of each state type registered. */
    public List<PictureInPictureRenderer<?>> renderers() {
        return factories.values().stream().<PictureInPictureRenderer<?>>map(Supplier::get).toList();
    }
}
