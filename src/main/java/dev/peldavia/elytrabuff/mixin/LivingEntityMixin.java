package dev.peldavia.elytrabuff.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.peldavia.elytrabuff.ElytraBuff;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * This targets LivingEntity, so every gliding living entity passes through this hook, not only
 * players.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    // Gravity currently acting on this entity, taken from vanilla.
    @Shadow
    protected abstract double getEffectiveGravity();

    /**
     * Intercepts the movement vector returned by {@code updateFallFlyingMovement} and lets
     * {@link ElytraBuff} adjust the normal elytra-flight behavior.
     */
    @ModifyReturnValue(
            method = "updateFallFlyingMovement",
            at = @At("RETURN")
    )
    private Vec3 elytrabuff$flightBuffs(Vec3 movement) {
        // The double cast compiles because the mixin is not a LivingEntity subtype, and it holds
        // at runtime because this code is merged into LivingEntity.
        return ElytraBuff.applyFlightBuffs((LivingEntity) (Object) this, movement, this.getEffectiveGravity());
    }
}
