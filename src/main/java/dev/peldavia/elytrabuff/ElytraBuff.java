package dev.peldavia.elytrabuff;

import java.nio.file.Path;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared code for both sides: the server tick, settings sync and the flight movement hook.
 */
public final class ElytraBuff {
    public static final String MOD_ID = "elytrabuff";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** The settings each player's client has most recently been sent. */
    private static final Map<ServerPlayer, FlightSettings> SENT_SETTINGS = new WeakHashMap<>();

    /**
     * volatile, so a write from another thread is seen by the next read.
     */
    private static volatile FlightSettings clientSettings = FlightSettings.VANILLA;
    private static Network network;

    private ElytraBuff() {
    }

    public static void init(Path configDir, Network network) {
        ElytraBuff.network = network;
        BuffConfig.init(configDir);
        LOGGER.info("Elytra Buff loaded");
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    // --- Server side ---

    public static void onServerTick(MinecraftServer server) {
        // The config and settings are built once per tick and shared by all players.
        BuffConfig config = BuffConfig.get();
        FlightSettings settings = FlightSettings.of(config);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            syncSettings(player, settings);
            ColdStart.tick(player, config);
            // Wing flaps only for players whose client has been sent the settings.
            if (SENT_SETTINGS.containsKey(player)) {
                WingFlaps.tick(player, settings);
            }
        }
    }

    private static void syncSettings(ServerPlayer player, FlightSettings settings) {
        // Sends only when the settings differ from those last sent, so a config change reaches
        // clients on the next tick. Clients that cannot receive are never recorded.
        if (!settings.equals(SENT_SETTINGS.get(player)) && network.canSend(player)) {
            network.send(player, settings);
            SENT_SETTINGS.put(player, settings);
        }
    }

    /** Broadcast an event from this player to the other modded players in the same level. */
    static void sendToOthers(ServerPlayer player, CustomPacketPayload payload) {
        sendToWorld(player, payload, false);
    }

    /** Broadcast an event from this player to the modded players in the same level, them included. */
    static void sendToAll(ServerPlayer player, CustomPacketPayload payload) {
        sendToWorld(player, payload, true);
    }

    private static void sendToWorld(ServerPlayer player, CustomPacketPayload payload, boolean includingPlayer) {
        for (ServerPlayer other : player.level().players()) {
            if ((includingPlayer || other != player) && SENT_SETTINGS.containsKey(other)) {
                network.send(other, payload);
            }
        }
    }

    // --- Client side ---

    public static void setClientSettings(FlightSettings settings) {
        clientSettings = settings;
        // Flap state restarts whenever the settings change, disconnect included.
        WingFlaps.resetClient();
    }

    /** Advances the client-side wing flap state each tick. */
    public static void onClientTick(Player player) {
        WingFlaps.tickClient(player, clientSettings);
    }

    // --- Movement hook, for both sides ---

    private static FlightSettings settings(Player player) {
        // Each side uses the values the server sent this player, so both sides simulate alike. An
        // unsynced player gets VANILLA.
        return player.level().isClientSide()
            ? clientSettings
            : SENT_SETTINGS.getOrDefault(player, FlightSettings.VANILLA);
    }

    /** Applies the energy bonus and wing flaps to a player's flight movement. */
    public static Vec3 applyFlightBuffs(LivingEntity entity, Vec3 movement, double gravity) {
        if (entity instanceof Player player) {
            FlightSettings settings = settings(player);
            return WingFlaps.applyFlap(player,
                applyEnergyBonus(movement, gravity, settings.energyBonus()), settings);
        }
        return movement;
    }

    /**
     * Adds energy to a player diving below the horizon. The mechanic: a body falling into a
     * dive converts potential energy into speed. energyBonus is the fraction of that conversion
     * gained on top of the vanilla curve.
     */
    private static Vec3 applyEnergyBonus(Vec3 movement, double gravity, double bonus) {
        if (movement.y >= 0.0) {
            return movement; // climbing or level: vanilla handles it
        }
        double speedSqr = movement.lengthSqr();
        if (bonus <= 0.0 || speedSqr == 0.0) {
            return movement;
        }
        // Per tick, v^2 gains 2 * gravity * |vy|. Keep the direction, add factor bonus.
        double gained = 2.0 * bonus * gravity * -movement.y;
        // gained is positive here, so the scale is above 1. speedSqr was checked to be non-zero
        // above.
        double scale = Math.sqrt((speedSqr + gained) / speedSqr);
        return movement.scale(scale);
    }

    /** Loader-specific plumbing supplied by the loader entry points. */
    public interface Network {
        boolean canSend(ServerPlayer player);

        void send(ServerPlayer player, CustomPacketPayload payload);
    }
}
