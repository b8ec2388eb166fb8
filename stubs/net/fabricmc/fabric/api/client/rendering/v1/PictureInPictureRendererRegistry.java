// Stand-in for the host's mod loader (Fabric Loader and Fabric API), written from the mod's calls; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

/** The mods' picture-in-picture renderers; the game's GUI renderer makes one set for itself. */
public final class PictureInPictureRendererRegistry {
    private static final List<Factory> FACTORIES = new CopyOnWriteArrayList<>();

    private PictureInPictureRendererRegistry() {
    }

    public static void register(Factory factory) {
        FACTORIES.add(factory);
    }

    /** The host's GUI renderer makes its renderers. */
    public static List<PictureInPictureRenderer<?>> create(Context context) {
        return FACTORIES.stream().<PictureInPictureRenderer<?>>map(f -> f.create(context)).toList();
    }

    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> create(Context context);
    }

    /** What the GUI renderer hands each factory; the mod's factory reads none of it. */
    public record Context() {
    }
}
