// Stand-in for Minecraft's Screen (Minecraft is not rebuilt here): it holds its widgets; nothing is rendered.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width, height;
	private final List<AbstractWidget> children = new ArrayList<>();

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	public List<AbstractWidget> children() {
		return children;
	}

	/** Called when the screen is shown at a size. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		rebuildWidgets();
	}

	protected void init() {
	}

	protected void rebuildWidgets() {
		children.clear();
		init();
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		children.add(widget);
		return widget;
	}

	public void onClose() {
		minecraft.gui.setScreen(null);
	}
}
