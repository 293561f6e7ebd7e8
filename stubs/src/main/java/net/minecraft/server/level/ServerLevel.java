// Stand-in for Minecraft's ServerLevel (Minecraft is not rebuilt here): sounds and particles are recorded for the host.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import standin.Game;

public class ServerLevel extends Level {
	private final MinecraftServer server;

	public ServerLevel(MinecraftServer server) {
		super(false);
		this.server = server;
	}

	@Override
	public List<ServerPlayer> players() {
		return server.getPlayerList().getPlayers();
	}

	/** Sent to every player in the level but the one given, who makes the sound on its own client. */
	@Override
	public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		// Ignores distance, so every other player hears it; Minecraft sends only to players in
		// range.
		Game.record("sound " + sound.name() + " to " + players().stream().filter(p -> p != except).map(p -> p.name).toList());
	}

	public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
			double xDist, double yDist, double zDist, double speed) {
		Game.record("particles " + particle + " x" + count);
		// Counts every player, where Minecraft counts only those near enough to be sent them.
		return players().size();
	}
}
