package dev.peldavia.elytrabuff;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server-authoritative values, sent to each client when they first differ from what it has.
 * The client drops them again when it disconnects.
 */
public record FlightSettings(double energyBonus, boolean wingFlaps, double flapStrength,
                             int flapTicks, int cooldownTicks) implements CustomPacketPayload {
    public static final Type<FlightSettings> TYPE = new Type<>(ElytraBuff.id("flight_settings"));

    /**
     * Record equality drives syncSettings: a change to any field resends the whole payload.
     */
    public static final StreamCodec<FriendlyByteBuf, FlightSettings> CODEC = StreamCodec.ofMember(
        FlightSettings::write,
        FlightSettings::new
    );

    /** Everything off — what a client uses when the server didn't send settings. */
    public static final FlightSettings VANILLA = new FlightSettings(0.0, false, 0.0, 1, 1);

    /**
     * Fields are read in the order write() puts them.
     */
    private FlightSettings(FriendlyByteBuf buf) {
        this(buf.readDouble(), buf.readBoolean(), buf.readDouble(), buf.readVarInt(), buf.readVarInt());
    }

    public static FlightSettings of(BuffConfig config) {
        // Seconds become ticks at 20 per second, rounded, never below 1. So 0.25 s gives 5 ticks,
        // and 0.01 s rounds to 0 and becomes 1.
        return new FlightSettings(config.energyBonus, config.wingFlaps, config.flapStrength,
            Math.max(1, (int) Math.round(config.flapTime * ColdStart.TICKS_PER_SECOND)),
            Math.max(1, (int) Math.round(config.flapCooldown * ColdStart.TICKS_PER_SECOND)));
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeDouble(energyBonus);
        buf.writeBoolean(wingFlaps);
        buf.writeDouble(flapStrength);
        buf.writeVarInt(flapTicks);
        buf.writeVarInt(cooldownTicks);
    }

    @Override
    public Type<FlightSettings> type() {
        return TYPE;
    }
}
