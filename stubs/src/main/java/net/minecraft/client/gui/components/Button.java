// Stand-in for Minecraft's Button (Minecraft is not rebuilt here).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
	private final OnPress onPress;

	protected Button(Component message, OnPress onPress) {
		super(message);
		this.onPress = onPress;
	}

	public static Builder builder(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	@Override
	public void onPress() {
		onPress.onPress(this);
	}

	@FunctionalInterface
	public interface OnPress {
		void onPress(Button button);
	}

	public static class Builder {
		private final Component message;
		private final OnPress onPress;

		Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		/** Nothing is rendered, so the bounds are not kept. */
		public Builder bounds(int x, int y, int width, int height) {
			return this;
		}

		/**
		 * Minecraft's builder also sets a tooltip and narration here; this one passes on only the
		 * message and the handler.
		 */
		public Button build() {
			return new Button(message, onPress);
		}
	}
}
