// Stand-in for Minecraft's AbstractWidget (Minecraft is not rebuilt here): a plain widget with its message, active flag and tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
	private Component message;
	public boolean active = true;
	private Tooltip tooltip;

	protected AbstractWidget(Component message) {
		this.message = message;
	}

	public Component getMessage() {
		return message;
	}

	/**
	 * Protected here. Minecraft's setMessage is public.
	 */
	protected void setMessage(Component message) {
		this.message = message;
	}

	public Tooltip getTooltip() {
		return tooltip;
	}

	public void setTooltip(Tooltip tooltip) {
		this.tooltip = tooltip;
	}

	/** A click on the widget; a plain one does nothing. */
	public void onPress() {
	}
}
