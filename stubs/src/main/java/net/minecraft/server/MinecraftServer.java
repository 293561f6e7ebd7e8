// Stand-in for Minecraft's MinecraftServer (Minecraft is not rebuilt here): one level and its players.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
	private final PlayerList playerList = new PlayerList();
	public final ServerLevel level = new ServerLevel(this);

	public PlayerList getPlayerList() {
		return playerList;
	}
}
