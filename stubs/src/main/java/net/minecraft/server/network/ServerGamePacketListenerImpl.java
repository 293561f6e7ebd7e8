// Stand-in for Minecraft's ServerGamePacketListenerImpl with NeoForge's additions (neither is rebuilt here): a player's connection.
package net.minecraft.server.network;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import standin.Game;

public class ServerGamePacketListenerImpl {
	/** Host: each payload type's codec, and the client's receiver for it, as the loader registered them. */
	public static final Map<CustomPacketPayload.Type<?>, StreamCodec<? super FriendlyByteBuf, ?>> CODECS = new HashMap<>();
	public static final Map<CustomPacketPayload.Type<?>, Consumer<CustomPacketPayload>> RECEIVERS = new HashMap<>();

	private final ServerPlayer player;
	private final boolean modded;
	/** The player's copy on the client that runs here, or null: no client runs for a remote player. */
	private final Player client;

	public ServerGamePacketListenerImpl(ServerPlayer player, boolean modded, Player client) {
		this.player = player;
		this.modded = modded;
		this.client = client;
	}

	public void send(Packet<?> packet) {
		// Only the motion packet is handled; any other packet is dropped, where Minecraft's
		// listener sends every packet to the client.
		if (packet instanceof ClientboundSetEntityMotionPacket motion) {
			Game.record("-> " + player.name + " motion " + motion.movement());
			if (client != null) {
				client.motion = motion.movement();
			}
		}
	}

	/** A modded client has every channel the mod registered; an unmodded one has none. */
	public boolean hasChannel(CustomPacketPayload.Type<?> type) {
		return modded && RECEIVERS.containsKey(type);
	}

	/** Encodes the payload with its codec and decodes it again, as the client does. */
	@SuppressWarnings("unchecked")
	public void send(CustomPacketPayload payload) {
		if (!hasChannel(payload.type())) {
			throw new IllegalStateException(player.name + " has no channel " + payload.type().id());
		}
		StreamCodec<FriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>)
				Objects.requireNonNull(CODECS.get(payload.type()), () -> "no codec for " + payload.type().id());
		FriendlyByteBuf buf = new FriendlyByteBuf();
		codec.encode(buf, payload);
		CustomPacketPayload received = codec.decode(buf);
		if (buf.readableBytes() > 0) {
			throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + payload.type().id());
		}
		Game.record("-> " + player.name + " " + received);
		if (client != null) {
			RECEIVERS.get(payload.type()).accept(received);
		}
	}
}
