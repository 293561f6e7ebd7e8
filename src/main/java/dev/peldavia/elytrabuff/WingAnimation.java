package dev.peldavia.elytrabuff;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The wing-dynamics half of the wing flaps feature: layers a beat cycle onto the elytra's pose while a
 * player flaps, and blends in a held pose while a cold launch charges, easing back out on launch or cancel.
 *
 * <p>A new {@link ColdStartPayload} re-targets an existing pose in place rather than rebuilding it.
 */
public final class WingAnimation {

    /** Peak Z sweep of the wing beat. */
    private static final float BEAT_SWING_Z = 0.7F;
    /** Small X pitch that follows the wing beat. */
    private static final float BEAT_SWING_X = 0.15F;
    /** Upper bound for the beat-adjusted Z rotation (-15 degrees), so the downstroke never sweeps the wing past it. */
    private static final float MAX_WING_ROT_Z = -0.2617994F;
    /** Per-tick step of the beat strength and of the hold pose's weight. */
    private static final float BEAT_EASING = 0.25F;

    /** Crouched cold-launch hold pose (-45 and 40 degrees). */
    private static final float CROUCH_ROT_Z = -0.7853982F, CROUCH_ROT_X = 0.6981317F;
    /** Fully charged cold-launch hold pose. */
    private static final float RAISED_ROT_Z = -2.5F, RAISED_ROT_X = 0.35F;
    /** Pose the launch stroke eases toward before the hold fades out. */
    private static final float STROKE_ROT_Z = -0.2F, STROKE_ROT_X = 0.9F;
    /** Amplitude of the alternating quiver once the hold is fully charged, in radians. */
    private static final float QUIVER = 0.04F;

    /** Ticks the launch stroke takes to reach its pose. */
    private static final int STROKE_TICKS = 3;
    /** Ticks for the hold to fade out after the stroke. */
    private static final int SETTLE_TICKS = 6;
    private static final int EASE_TICKS = 4;

    /** Entity ids of players reported as flapping. */
    private static final Set<Integer> FLAPPING = new HashSet<>();
    /** Per-player wing-beat state. */
    private static final Map<Player, WingBeat> BEATS = new WeakHashMap<>();
    /** Per-entity cold-start hold pose, keyed by entity id (see {@link ColdStartPose}). */
    private static final Map<Integer, ColdStartPose> COLD_STARTS = new HashMap<>();

    private WingAnimation() {}

    /** Advances every player's wing beat and every active cold-start pose by one tick. */
    static void tick(Player owner, boolean localFlapping) {
        // Every player in the level is visited. The local player's flag comes from its own wings;
        // other players use server-sent flap states, and only while fall flying.
        for (Player p : owner.level().players()) {
            boolean flapping = p == owner ? localFlapping : FLAPPING.contains(p.getId()) && p.isFallFlying();
            WingBeat beat = BEATS.get(p);
            // A beat entry is created only when flapping starts, so idle players hold no state.
            if (beat == null && flapping) BEATS.put(p, beat = new WingBeat());
            // The entry is dropped once tick returns false, after the strength has eased to zero.
            if (beat != null && !beat.tick(flapping)) BEATS.remove(p);
        }

        // Drop poses of entities that are gone, no longer players, in water, or fully faded out.
        Iterator<Map.Entry<Integer, ColdStartPose>> it = COLD_STARTS.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Integer, ColdStartPose> e = it.next();
            Entity entity = owner.level().getEntity(e.getKey());
            // A missing or non-player entity fails the pattern and is removed. A player in water
            // is removed without ticking the pose.
            if (entity instanceof Player p && (!p.isInWater() && e.getValue().tick())) continue;
            it.remove();
        }
    }

    /** Server sent a flap state - remember whether the player is beating their wings. */
    public static void onFlap(FlapPayload payload) {
        if (payload.flapping()) FLAPPING.add(payload.entityId());
        else FLAPPING.remove(payload.entityId());
    }

    /**
     * Server sent a cold-start state - record a cold-start pose ({@code CHARGE} begins it,
     * {@code LAUNCH} releases it through the stroke, {@code CANCEL} fades it out). An existing pose is
     * re-targeted rather than rebuilt.
     */
    public static void onColdStart(ColdStartPayload payload) {
        // A CANCEL or LAUNCH with no existing pose creates one at zero weight, which the next tick
        // removes.
        ColdStartPose pose = COLD_STARTS.computeIfAbsent(payload.entityId(), id -> new ColdStartPose());

        switch (payload.phase()) {
            case CHARGE -> pose.charge(payload.chargeTicks());
            case CANCEL -> pose.cancel();
            case LAUNCH -> pose.launch();
        }
    }

    static void reset() {
        FLAPPING.clear();
        BEATS.clear();
        COLD_STARTS.clear();
    }

    /** The wing X rotation to apply this frame - blends any cold-start pose and adds a small pitch following the wing beat. */
    public static float wingRotX(LivingEntity entity, float pt, float rest) {
        ColdStartPose pose = COLD_STARTS.get(entity.getId());

        if (pose != null) {
            rest = pose.blend(pt, rest, pose.rotXOld, pose.rotX);
        }

        return rest + BEAT_SWING_X * wingBeat(entity, pt);
    }

    /** The wing Z rotation to apply this frame - adds the stroke's sweep on top of the resting pose. */
    public static float wingRotZ(LivingEntity entity, float pt, float rest) {
        ColdStartPose pose = COLD_STARTS.get(entity.getId());

        if (pose != null) {
            rest = pose.blend(pt, rest, pose.rotZOld, pose.rotZ);
        }

        float beatValue = wingBeat(entity, pt);

        // A zero beat returns the rest value unclamped. Otherwise the sweep is capped at
        // MAX_WING_ROT_Z.
        return beatValue == 0.0F ? rest : Math.min(rest + BEAT_SWING_Z * beatValue, MAX_WING_ROT_Z);
    }

    /** A player's wing-beat curve - {@code 0} without a beat, otherwise a cosine over {@link WingFlaps#BEAT_INTERVAL} ticks scaled by the eased strength. */
    private static float wingBeat(LivingEntity entity, float pt) {
        WingBeat beat = entity instanceof Player p ? BEATS.get(p) : null;

        if (beat == null) return 0.0F;

        float twoPi = (float) (2 * Math.PI);
        // One cycle per BEAT_INTERVAL ticks: with ticks 4 and pt 0 the phase is 4/8 * 2pi = pi.
        float strokePhase = (beat.ticks + pt) / WingFlaps.BEAT_INTERVAL * twoPi;

        // The cycle opens at -strength. At phase 0 and full strength, Z changes by -0.7.
        return -Mth.lerp(pt, beat.strengthOld, beat.strength) * Mth.cos(strokePhase);
    }

    private static final class WingBeat {
        /**
         * Starts at -1 so the first tick brings it to 0 and the cycle opens at phase 0.
         */
        int ticks = -1;
        float strength;
        float strengthOld;

        boolean tick(boolean flapping) {
            ticks++;
            strengthOld = strength;
            strength = flapping ? Math.min(1.0F, strength + BEAT_EASING) : Math.max(0.0F, strength - BEAT_EASING);
            // Stays true for one tick after strength hits 0, so the last interpolated frame
            // reaches zero before removal.
            return flapping || strengthOld > 0.0F;
        }
    }

    /**
     * One player's held wing pose for a cold launch: the current and previous tick's rotations, and the
     * weight with which the pose is blended over the vanilla one.
     */
    private static final class ColdStartPose {
        // Charge length, ticks charged and ticks into the launch stroke (-1 when inactive)
        int chargeTicks = 1, charged = -1, stroke = -1;
        float rotX, rotZ, rotXOld, rotZOld;

        // Blend weight of this pose over the vanilla one, and its previous-tick value
        float weight, weightOld;

        ColdStartPose() {
            // Old and current both start at the crouch, so the first blended frame does not jump.
            rotZ = rotZOld = CROUCH_ROT_Z;
            rotX = rotXOld = CROUCH_ROT_X;
        }

        /** Begins charging from the crouch; the blend weight carries over instead of being reset. */
        void charge(int ticks) {
            // At least 1, so the charge progress never divides by zero.
            this.chargeTicks = Math.max(1, ticks);

            charged = 0;
            stroke = -1;
        }

        void cancel() {
            // Ease back down to resting.
            charged = -1;
        }

        void launch() {
            // Ease back to resting through the stroke, from wherever the hold already was
            charged = -1;
            stroke = 0;
        }

        boolean tick() {
            rotXOld = rotX;
            rotZOld = rotZ;
            weightOld = weight;

            // Charging takes precedence. Launch and cancel set charged to -1 to leave this branch.
            if (charged >= 0) {
                // Charge: move from the crouch toward the raised hold
                charged++;
                // Weight reaches 1 after four charge ticks, however long the charge is.
                weight = Math.min(1.0F, weight + BEAT_EASING); // fixed rate, not dependent on ticks

                // Example: chargeTicks 20 and charged 10 give 0.5, so rotZ = lerp(0.5, -0.785,
                // -2.5), about -1.64.
                float full = Math.min(1.0F, charged / (float) chargeTicks);

                rotX = Mth.lerp(full, CROUCH_ROT_X, RAISED_ROT_X);
                rotZ = Mth.lerp(full, CROUCH_ROT_Z, RAISED_ROT_Z);

                // rotZ is recomputed from the lerp each tick, so the quiver alternates +/-0.04 by
                // parity without accumulating.
                if (charged >= chargeTicks) rotZ = rotZ + (charged % 2 == 0 ? QUIVER : -QUIVER);
            } else if (stroke >= 0) {
                // Stroke: ease in toward the stroke pose.
                stroke++;

                if (stroke <= STROKE_TICKS) {
                    float full = stroke / (float) STROKE_TICKS;

                    // Squared for an ease-in: 1/9, 4/9, 1. Each step lerps from last tick's value,
                    // and at stroke 3 it lands exactly on the stroke pose.
                    full *= full;

                    rotX = Mth.lerp(full, rotXOld, STROKE_ROT_X);
                    rotZ = Mth.lerp(full, rotZOld, STROKE_ROT_Z);
                } else {
                    // Settle - fade the pose out.
                    weight = Math.max(0.0F, weight - 1.0F / SETTLE_TICKS);
                }
            } else {
                // Cancelled or finished - fade the pose out.
                weight = Math.max(0.0F, weight - BEAT_EASING);
            }

            // Live until both weights are zero, so the final frame blends fully back to vanilla.
            return weight > 0.0F || weightOld > 0.0F;
        }

        /** Eased between the vanilla pose and this pose's current target. */
        float blend(float pt, float vanilla, float old, float current) {
            // Weight 0 yields the vanilla value and 1 the pose. Weight and pose are both
            // interpolated by partial ticks.
            return Mth.lerp(Mth.lerp(pt, weightOld, weight), vanilla, Mth.lerp(pt, old, current));
        }
    }
}
