// Stand-in for Minecraft's StateDefinition: builds every combination of property values up front, so equal states are one instance.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
	private final List<Property<?>> properties;
	private final Map<List<Object>, BlockState> states = new HashMap<>();
	private final BlockState first;

	private StateDefinition(Block owner, List<Property<?>> properties) {
		// Add order is kept; the game sorts properties by name, which sets toString order and the
		// state any() returns.
		this.properties = List.copyOf(properties);
		List<List<Object>> combos = new ArrayList<>();
		combos.add(List.of());
		for (Property<?> property : properties) {
			List<List<Object>> next = new ArrayList<>();
			for (List<Object> combo : combos) {
				for (Object value : property.getPossibleValues()) {
					List<Object> extended = new ArrayList<>(combo);
					extended.add(value);
					next.add(extended);
				}
			}
			combos = next;
		}
		BlockState firstState = null;
		for (List<Object> combo : combos) {
			BlockState state = new BlockState(owner, this, combo);
			states.put(combo, state);
			if (firstState == null)
				firstState = state;
		}
		this.first = firstState;
	}

	public List<Property<?>> getProperties() {
		return properties;
	}

	@SuppressWarnings("unchecked")
	public S any() {
		return (S) first;
	}

	int indexOf(Property<?> property) {
		return properties.indexOf(property);
	}

	BlockState with(List<Object> values) {
		return states.get(values);
	}

	public static class Builder<O, S> {
		private final O owner;
		private final List<Property<?>> properties = new ArrayList<>();

		public Builder(O owner) {
			this.owner = owner;
		}

		public Builder<O, S> add(Property<?>... added) {
			// Repeats pass here; the game's builder throws on a duplicate property name.
			properties.addAll(Arrays.asList(added));
			return this;
		}

		public StateDefinition<O, S> create() {
			return new StateDefinition<>((Block) owner, properties);
		}
	}
}
