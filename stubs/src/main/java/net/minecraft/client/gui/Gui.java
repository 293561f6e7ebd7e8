// Stand-in for Minecraft's Gui (Minecraft is not rebuilt here): it holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
	/** The size at which a screen opens; nothing is rendered. */
	public static final int WIDTH = 400, HEIGHT = 240;
	private final Minecraft minecraft;
	public Screen screen;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/**
	 * The screen being replaced is not told here. Minecraft's setScreen calls its removed().
	 */
	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(minecraft, WIDTH, HEIGHT);
		}
	}
}
