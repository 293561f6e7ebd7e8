// Stand-in for Minecraft's CycleButton (Minecraft is not rebuilt here): a click moves to the next value.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
	private final Builder<T> builder;
	private final Component name;
	private final OnValueChange<T> onValueChange;
	private T value;

	private CycleButton(Builder<T> builder, Component name, OnValueChange<T> onValueChange) {
		super(name);
		this.builder = builder;
		this.name = name;
		this.onValueChange = onValueChange;
		setValue(builder.initialValue);
	}

	public static Builder<Boolean> onOffBuilder(boolean initialValue) {
		return new Builder<>(List.of(true, false), initialValue, on -> on ? "ON" : "OFF");
	}

	private void setValue(T value) {
		this.value = value;
		String text = builder.text.apply(value);
		setMessage(Component.literal(builder.onlyValue ? text : name.getString() + ": " + text));
	}

	@Override
	public void onPress() {
		// Always steps forward here, wrapping from the last value to the first. Minecraft steps
		// back when Shift is held.
		setValue(builder.values.get((builder.values.indexOf(value) + 1) % builder.values.size()));
		onValueChange.onValueChange(this, value);
	}

	@FunctionalInterface
	public interface OnValueChange<T> {
		void onValueChange(CycleButton<T> button, T value);
	}

	public static class Builder<T> {
		private final List<T> values;
		private final T initialValue;
		private final Function<T, String> text;
		private boolean onlyValue;

		Builder(List<T> values, T initialValue, Function<T, String> text) {
			this.values = values;
			this.initialValue = initialValue;
			this.text = text;
		}

		public Builder<T> displayOnlyValue() {
			onlyValue = true;
			return this;
		}

		/**
		 * Position and size are dropped here. Minecraft's CycleButton keeps them.
		 */
		public CycleButton<T> create(int x, int y, int width, int height, Component message, OnValueChange<T> onValueChange) {
			return new CycleButton<>(this, message, onValueChange);
		}
	}
}
