// Stand-in for the host game (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** Every state of one block, made once: one shared state per combination of property values. */
public final class StateDefinition<O, S> {
    final List<Property<?>> properties;
    /** How far apart in the state list two neighbouring values of each property are. */
    final int[] strides;
    private final List<S> states;

    @SuppressWarnings("unchecked")
    public StateDefinition(O owner, List<Property<?>> properties) {
        List<Property<?>> sorted = new ArrayList<>(properties);
        sorted.sort(Comparator.comparing(Property::getName));
        this.properties = List.copyOf(sorted);
        int n = sorted.size();
        strides = new int[n];
        int total = 1;
        for (int i = n - 1; i >= 0; i--) {
            strides[i] = total;
            total *= sorted.get(i).getPossibleValues().size();
        }
        List<S> all = new ArrayList<>(total);
        for (int index = 0; index < total; index++) {
            int[] values = new int[n];
            for (int i = 0; i < n; i++)
                values[i] = index / strides[i] % sorted.get(i).getPossibleValues().size();
            all.add((S) new BlockState((Block) owner, (StateDefinition<Block, BlockState>) (StateDefinition<?, ?>) this, index, values));
        }
        states = List.copyOf(all);
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    public List<S> getPossibleStates() {
        return states;
    }

    Property<?> byName(String name) {
        for (Property<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }
}
