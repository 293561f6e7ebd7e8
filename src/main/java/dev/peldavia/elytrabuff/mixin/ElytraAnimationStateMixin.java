/*
 * Each rotation the animation state returns is handed, with its entity and partial tick, to
 * WingAnimation, so the result follows whatever state WingAnimation.tick last advanced on the
 * client.
 */
package dev.peldavia.elytrabuff.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.peldavia.elytrabuff.WingAnimation;

import net.minecraft.world.entity.ElytraAnimationState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wing dynamics: layers the cold-start pose and the flap beat on the elytra wings' rotations returned by
 * {@code getRotX}/{@code getRotZ}.
 */
@Mixin(ElytraAnimationState.class)
public abstract class ElytraAnimationStateMixin {

    /**
     * The animated entity keys both lookups: its id for the cold-start pose, the player itself for
     * the beat.
     */
    @Shadow @Final private LivingEntity entity;

    @ModifyReturnValue(method = "getRotX(F)F", at = @At("RETURN"))
    private float elytrabuff$beatWingsX(float rotX, float partialTicks) {
        return WingAnimation.wingRotX(this.entity, partialTicks, rotX);
    }

    @ModifyReturnValue(method = "getRotZ(F)F", at = @At("RETURN"))
    private float elytrabuff$beatWingsZ(float rotZ, float partialTicks) {
        // The cap at MAX_WING_ROT_Z applies only while a beat is nonzero.
        return WingAnimation.wingRotZ(this.entity, partialTicks, rotZ);
    }
}
