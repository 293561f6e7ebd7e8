/*
 * Carries one cold start state change from server to client: write encodes entity id, phase
 * ordinal and charge ticks as three varints, and the private buffer constructor, joined to it by
 * CODEC, decodes them in that same order.
 */
package dev.peldavia.elytrabuff;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server to client: the cold start state changes (charge begins, canceled or launch). */
public record ColdStartPayload(int entityId, Phase phase, int chargeTicks) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<ColdStartPayload> TYPE =
			new CustomPacketPayload.Type<>(ElytraBuff.id("cold_start"));

	public static final StreamCodec<FriendlyByteBuf, ColdStartPayload> CODEC =
			StreamCodec.ofMember(ColdStartPayload::write, ColdStartPayload::new);

	private ColdStartPayload(FriendlyByteBuf buf) {
		this(buf.readVarInt(), Phase.values()[buf.readVarInt()], buf.readVarInt());
	}

	private void write(FriendlyByteBuf buf) {
		buf.writeVarInt(entityId);
		buf.writeVarInt(phase.ordinal());
		buf.writeVarInt(chargeTicks);
	}

	@Override
	public Type<ColdStartPayload> type() {
		return TYPE;
	}

	/**
	 * Constants travel as their ordinals, so reordering or inserting them changes what clients
	 * decode.
	 */
	public enum Phase {
		CHARGE, CANCEL, LAUNCH
	}
}
