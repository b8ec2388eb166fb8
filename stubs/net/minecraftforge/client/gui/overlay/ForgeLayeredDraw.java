// Stand-in for the host's mod loader (Forge), written from the mod's calls; not Forge's code.
package net.minecraftforge.client.gui.overlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** The HUD's layers, drawn in the order they were added. */
public final class ForgeLayeredDraw {
    private record Entry(Identifier id, Layer layer, BooleanSupplier condition) {
    }

    private final List<Entry> layers = new CopyOnWriteArrayList<>();

    /** Adds a layer drawn only while the condition holds. */
    public void addWithCondition(Identifier id, Layer layer, BooleanSupplier condition) {
        layers.add(new Entry(id, layer, condition));
    }

    /** The host draws the HUD of one frame. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Entry e : layers) {
            if (e.condition().getAsBoolean()) e.layer().render(graphics, deltaTracker);
        }
    }

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }
}
