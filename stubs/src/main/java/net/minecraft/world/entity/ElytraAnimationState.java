// Stand-in for Minecraft's ElytraAnimationState (Minecraft is not rebuilt here), the target of the mod's ElytraAnimationStateMixin: a plain resting pose.
package net.minecraft.world.entity;

public class ElytraAnimationState {
	/** Read by the mod's mixin. */
	private final LivingEntity entity;

	public ElytraAnimationState(LivingEntity entity) {
		this.entity = entity;
	}

	/** The wings' resting pitch, 15 degrees. */
	public float getRotX(float partialTicks) {
		// partialTicks is ignored; Minecraft's state blends the last pose and the current one with
		// it.
		return 0.2617994F;
	}

	/** The wings' resting spread, -15 degrees. */
	public float getRotZ(float partialTicks) {
		return -0.2617994F;
	}
}
