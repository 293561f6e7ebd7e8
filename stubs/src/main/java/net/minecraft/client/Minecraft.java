// Stand-in for Minecraft's client (Minecraft is not rebuilt here): the local player, the client's level, the font and the Gui.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
	private static Minecraft instance;
	public Player player;
	public final Level level = new Level(true);
	public final Font font = new Font();
	public final Gui gui = new Gui(this);

	public Minecraft() {
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}
}
