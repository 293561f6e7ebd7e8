package dev.peldavia.elytrabuff;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Cold start: crouch on the ground with a glider equipped to charge the
 * take-off, release crouch to be thrown straight up. Runs on the server;
 * clients are told about the state through {@link ColdStartPayload}.
 */
public final class ColdStart {
	static final int TICKS_PER_SECOND = 20;
	/** After this many ticks crouching the air starts to stir (at most the charge time). */
	private static final int WIND_DELAY = TICKS_PER_SECOND;
	/** Ticks between the elytra rustling once charged. */
	private static final int RUSTLE_INTERVAL = TICKS_PER_SECOND;
	/** Ticks between drifting feathers once charged. */
	private static final int FEATHER_INTERVAL = 4;
	/** Amount of directions in the launch gust. */
	private static final int GUST_DIRECTIONS = 16;
	/** Vanilla vertical air drag per tick. */
	private static final double AIR_DRAG = 0.98;

	/**
	 * Ticks crouched so far, per player. Weak keys let players who are gone be collected without
	 * explicit cleanup.
	 */
	private static final Map<ServerPlayer, Integer> CHARGE = new WeakHashMap<>();

	private ColdStart() {}

	/** Advances the cold start of one player by a tick. */
	public static void tick(ServerPlayer player, BuffConfig config) {
		boolean ready = config.coldStart && canColdStart(player);
		int charge = CHARGE.getOrDefault(player, 0);
		// At least one tick. For example, 3 s gives 60 ticks and 0.5 s gives 10.
		int chargeTicks = Math.max(1, (int) Math.round(config.chargeTime * TICKS_PER_SECOND));

		if (ready && player.isShiftKeyDown()) {
			// Keeps counting past chargeTicks while held, which times the feathers and rustling.
			CHARGE.put(player, ++charge);
			if (charge == 1) {
				// Tell clients that a charge has begun.
				ElytraBuff.sendToAll(player,
						new ColdStartPayload(player.getId(), ColdStartPayload.Phase.CHARGE, chargeTicks));
			}
			showCharge(player, charge, chargeTicks);
			return;
		}

		// Any tick that is not both ready and crouching ends the charge. Losing readiness while
		// charged therefore cancels instead of launching.
		CHARGE.remove(player);
		if (ready && charge >= chargeTicks) {
			launch(player, config.launchHeight);
		} else if (charge > 0) {
			ElytraBuff.sendToAll(player, new ColdStartPayload(player.getId(), ColdStartPayload.Phase.CANCEL, 0));
		}
	}

	/** On the ground, not flying, no vehicle, a glider and no liquid. */
	private static boolean canColdStart(ServerPlayer player) {
		return player.isAlive() && !player.isSpectator()
				&& player.onGround() && !player.isPassenger()
				&& !player.isFallFlying()
				&& !player.getAbilities().flying
				&& !player.isInWater() && !player.isInLava()
				&& hasGlider(player);
	}

	private static boolean hasGlider(ServerPlayer player) {
		for (EquipmentSlot slot : EquipmentSlot.VALUES) {
			// Every slot is checked, so any item that allows gliding in its slot counts, not only
			// an elytra in the chest slot.
			if (LivingEntity.canGlideUsing(player.getItemBySlot(slot), slot)) {
				return true;
			}
		}
		return false;
	}

	/** Particles around the feet: gusts after a second, feathers and rustling once charged. */
	private static void showCharge(ServerPlayer player, int charge, int chargeTicks) {
		ServerLevel level = player.level();
		double x = player.getX();
		double y = player.getY() + 0.1;
		double z = player.getZ();
		if (charge >= Math.min(WIND_DELAY, chargeTicks)) {
			int progress = Math.min(charge, chargeTicks);
			// Gusts get more frequent the closer the charge is to being ready.
			int interval = 4 - 3 * progress / chargeTicks;
			if (charge % interval == 0) {
				level.sendParticles(ParticleTypes.CLOUD, x, y, z, 1, 0.4, 0.02, 0.4, 0.02);
			}
		}
		if (charge >= chargeTicks) {
			// Charged: feathers drift up, the elytra rustles.
			if ((charge - chargeTicks) % FEATHER_INTERVAL == 0) {
				level.sendParticles(feather(), x, player.getY() + 1.2, z, 1, 0.3, 0.2, 0.3, 0.02);
			}
			if ((charge - chargeTicks) % RUSTLE_INTERVAL == 0) {
				level.playSound(null, x, y, z, SoundEvents.ARMOR_EQUIP_ELYTRA.value(), SoundSource.PLAYERS,
						0.8F, 0.8F);
			}
		}
	}

	private static void launch(ServerPlayer player, double height) {
		// Straight up, drifting players keep their horizontal speed.
		Vec3 movement = player.getDeltaMovement();
		player.setDeltaMovement(movement.x, launchSpeed(height, player.getGravity()), movement.z);
		// The player's own client moves the player, so it must be sent the new motion for the
		// launch to take effect.
		player.connection.send(new ClientboundSetEntityMotionPacket(player));
		// Tells clients about the launch.
		ElytraBuff.sendToAll(player, new ColdStartPayload(player.getId(), ColdStartPayload.Phase.LAUNCH, 0));
		// A cloud ring, a shower of feathers and a wing flap.
		ServerLevel level = player.level();
		double x = player.getX();
		double y = player.getY() + 0.1;
		double z = player.getZ();
		for (int i = 0; i < GUST_DIRECTIONS; i++) {
			double angle = 2 * Math.PI * i / GUST_DIRECTIONS;
			// With a count of 0, the offsets act as a direction and the last value as speed,
			// giving an outward ring.
			level.sendParticles(ParticleTypes.CLOUD, x, y, z, 0,
					Math.cos(angle), 0.05, Math.sin(angle), 0.35);
		}
		level.sendParticles(ParticleTypes.CLOUD, x, y, z, 8, 0.4, 0.1, 0.4, 0.05);
		level.sendParticles(feather(), x, player.getY() + 1.2, z, 12, 0.4, 0.3, 0.4, 0.15);
		level.playSound(null, x, y, z, SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.0F, 1.2F);
		level.playSound(null, x, y, z, SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 0.5F, 1.0F);
	}

	private static ItemParticleOption feather() {
		return new ItemParticleOption(ParticleTypes.ITEM, Items.FEATHER);
	}

	/**
	 * Upward speed whose throw peaks at the wanted height, found by bisection
	 * against the player's gravity and air drag.
	 */
	static double launchSpeed(double height, double gravity) {
		// Negative gravity would let the speed grow so the loop in peak() never ends; the floor
		// also keeps it from running long near zero.
		gravity = Math.max(gravity, 0.001);
		double low = 0;
		// Searches 0 to 10 blocks per tick. Forty halvings narrow it to about 1e-11, and returning
		// high guarantees the peak reaches at least the height.
		double high = 10;
		for (int i = 0; i < 40; i++) {
			double speed = (low + high) / 2;
			if (peak(speed, gravity) < height) {
				low = speed;
			} else {
				high = speed;
			}
		}
		return high;
	}

	/** Highest point of a throw with the given speed (first tick at full speed, then gravity and drag). */
	private static double peak(double speed, double gravity) {
		double y = 0;
		while (speed > 0) {
			y += speed;
			speed = (speed - gravity) * AIR_DRAG;
		}
		return y;
	}
}
