// Stand-in for Minecraft's Abilities (Minecraft is not rebuilt here).
package net.minecraft.world.entity.player;

public class Abilities {
	public boolean flying;
}
