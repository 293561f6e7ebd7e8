// Stand-in for Minecraft's ServerPlayer (Minecraft is not rebuilt here).
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
	public ServerGamePacketListenerImpl connection;

	public ServerPlayer(ServerLevel level, int id, String name) {
		super(level, id, name);
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}
}
