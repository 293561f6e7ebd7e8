/*
 * Carries a flap event for one entity over the network. write sends the entity id as a VarInt and
 * then the boolean. The private constructor reads them back in that same order, which must stay
 * matched.
 */
package dev.peldavia.elytrabuff;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** "This player just flapped" — broadcast so every viewer can animate the wings. */
public record FlapPayload(int entityId, boolean flapping) implements CustomPacketPayload {
    /**
     * The channel id, under the mod's namespace, that both the server registration and the client
     * receiver use.
     */
    public static final Type<FlapPayload> TYPE = new Type<>(ElytraBuff.id("flap"));

    public static final StreamCodec<FriendlyByteBuf, FlapPayload> CODEC = StreamCodec.ofMember(
        FlapPayload::write,
        FlapPayload::new
    );

    private FlapPayload(FriendlyByteBuf buf) {
        this(buf.readVarInt(), buf.readBoolean());
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeBoolean(flapping);
    }

    @Override
    public Type<FlapPayload> type() {
        return TYPE;
    }
}
