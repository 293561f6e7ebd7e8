// Stand-in for Minecraft's Level (Minecraft is not rebuilt here); used as it is for the client's level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import standin.Game;

public class Level {
	private final boolean clientSide;
	/** The players in the client's level. */
	public final List<Player> players = new ArrayList<>();

	public Level(boolean clientSide) {
		this.clientSide = clientSide;
	}

	public boolean isClientSide() {
		return clientSide;
	}

	public List<? extends Player> players() {
		return players;
	}

	public Entity getEntity(int id) {
		// Finds only players, where Minecraft's level looks the id up among all its entities.
		for (Player player : players()) {
			if (player.getId() == id) {
				return player;
			}
		}
		return null;
	}

	/** On a client, only a sound that the local player makes plays (the server sends the others). */
	public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		if (player != null && player.isLocalPlayer()) {
			Game.record("client sound " + sound.name());
		}
	}
}
