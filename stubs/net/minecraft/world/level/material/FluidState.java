// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.material;

/** The fluid in a cell: none, water or lava. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    public static final FluidState WATER = new FluidState("water");
    public static final FluidState LAVA = new FluidState("lava");

    private final String fluid;

    private FluidState(String fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == null;
    }
}
