// Stand-in for Minecraft's Player (Minecraft is not rebuilt here); concrete, as the client's copies of players are plain Players.
package net.minecraft.world.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
	public final String name;
	private final Abilities abilities = new Abilities();

	public Player(Level level, int id, String name) {
		super(level, id);
		this.name = name;
	}

	public Abilities getAbilities() {
		return abilities;
	}

	/** Every player in this host plays in survival. */
	public boolean isSpectator() {
		return false;
	}

	public boolean isLocalPlayer() {
		return this == Minecraft.getInstance().player;
	}
}
