package dev.peldavia.elytrabuff;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The wing-flap state machine. A player flaps while sneaking in elytra flight (not in water or lava)
 * with wing flaps enabled. Flapping drains stamina over {@code flapTicks}; when it runs out the wings are
 * tired until stamina has fully refilled, which takes {@code cooldownTicks}.
 *
 * <p>Server and client run the same logic but own their own state: the client ticks its local wings,
 * plays the flap sound and drives {@link WingAnimation}; the server ticks each player, plays the beat
 * sound and sends flap-state changes to other players.
 */
public final class WingFlaps {

    /** Ticks between beat sounds (flapping ticks % this == 1). */
    static final int BEAT_INTERVAL = 8;

    /** Look-aligned speed (blocks/tick) at which the flap impulse in {@link #applyFlap(Player, Vec3, FlightSettings)} fades to nothing. */
    private static final double MAX_SPEED = 1.5;

    private static final class Wings {
        double stamina = 1.0;
        int flapped;
        boolean flapping, tired;

        /** The per-tick flap step shared by client + server: flap, drain stamina, or recover and clear the tired state. */
        boolean tick(Player p, FlightSettings s) {
            flapping = s.wingFlaps() && !tired && p.isShiftKeyDown() && p.isFallFlying() && !p.isInWater() && !p.isInLava();
            if (flapping) {
                flapped++;

                // This is floating-point division. flapTicks 40 empties stamina in 40 flapping
                // ticks; zero gives infinity and tires at once.
                stamina -= 1.0 / s.flapTicks();

                if (stamina <= 0) {
                    stamina = 0.0;
                    tired = true;
                }
            } else {
                // Reset so the next flap starts at flapped 1, which beats at once (1 % 8 == 1),
                // then at 9, 17 and so on.
                flapped = 0;

                stamina = Math.min(1.0, stamina + 1.0 / s.cooldownTicks());

                // Exact equality holds because Math.min caps the refill at 1.0. Tired stays set
                // until then.
                if (stamina == 1.0) tired = false;
            }
            return flapping;
        }
    }

    /** Per-player server wing state, weakly keyed to the player. */
    private static final Map<ServerPlayer, Wings> SERVER_WINGS = new WeakHashMap<>();

    /** The local client player's wings. */
    private static final Wings CLIENT_WINGS = new Wings();

    private WingFlaps() {}

    /** Updates one player's wing state on the server, plays the beat sound and sends flap-state changes. */
    public static void tick(ServerPlayer player, FlightSettings s) {
        Wings w = SERVER_WINGS.computeIfAbsent(player, p -> new Wings());

        boolean was = w.flapping;

        if (w.tick(player, s) && w.flapped % BEAT_INTERVAL == 1) beat(player);

        // Sent only on change and only to others, since the local client computes its own
        // flapping.
        if (w.flapping != was) ElytraBuff.sendToOthers(player, new FlapPayload(player.getId(), w.flapping));
    }

    /** Updates the local player's wing state and advances the wing animation. */
    public static void tickClient(Player local, FlightSettings s) {
        // The server's beat sound skips this player, so the client plays its own copy.
        if (CLIENT_WINGS.tick(local, s) && CLIENT_WINGS.flapped % BEAT_INTERVAL == 1)
            local.level().playSound(local, local.getX(), local.getY(), local.getZ(), SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.8f, pitch(local));

        WingAnimation.tick(local, CLIENT_WINGS.flapping);
    }

    /** Resets the local wings and all wing animation state. */
    public static void resetClient() {
        CLIENT_WINGS.stamina = 1.0;
        CLIENT_WINGS.flapped = 0;
        CLIENT_WINGS.flapping = false;
        CLIENT_WINGS.tired = false;
        WingAnimation.reset();
    }

    private static void beat(ServerPlayer player) {
        player.level().playSound(player, player.getX(), player.getY(), player.getZ(), SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 0.8f, pitch(player));
    }

    /** A small random pitch in {@code [0.9, 1.1)} so successive beats don't sound identical. */
    private static float pitch(Player player) {
        return 0.9f + player.getRandom().nextFloat() * 0.2f;
    }

    /**
     * Adds a flap impulse along the look vector while the player's wings are flapping. The push is
     * {@code flapStrength} scaled by {@code max(0, 1 - (base · look) / MAX_SPEED)}, so it fades out as the
     * speed along the look vector approaches {@link #MAX_SPEED}.
     */
    public static Vec3 applyFlap(Player player, Vec3 base, FlightSettings s) {
        // On the client only the local player has wing state. Other players, and players without a
        // server entry yet, get no impulse.
        Wings wings = player.level().isClientSide()
                ? player.isLocalPlayer() ? CLIENT_WINGS : null
                : SERVER_WINGS.get(player);
        if (wings == null || !wings.flapping || s.flapStrength() <= 0.0) return base;

        Vec3 look = player.getLookAngle();

        // Example: a speed along the look of 0.75 gives factor 0.5, and at 1.5 or more it is 0.
        // Moving against the look raises it above 1.
        double push = Math.max(0.0, 1.0 - base.dot(look) / MAX_SPEED) * s.flapStrength();

        return base.add(look.scale(push));
    }
}
