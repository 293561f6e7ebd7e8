// Stand-in for Minecraft's LivingEntity (Minecraft is not rebuilt here), the target of the mod's LivingEntityMixin: plain movement, not vanilla's.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
	private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
	private final ElytraAnimationState elytraAnimationState = new ElytraAnimationState(this);
	public boolean fallFlying;

	public LivingEntity(Level level, int id) {
		super(level, id);
	}

	/** An elytra glides from the chest slot. */
	public static boolean canGlideUsing(ItemStack stack, EquipmentSlot slot) {
		// Minecraft also refuses a stack whose next damage would break it; this stub checks only
		// the item and the slot.
		return stack.item() == Items.ELYTRA && slot == EquipmentSlot.CHEST;
	}

	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return equipment.getOrDefault(slot, ItemStack.EMPTY);
	}

	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		equipment.put(slot, stack);
	}

	public boolean isFallFlying() {
		return fallFlying;
	}

	public double getGravity() {
		// Fixed at 0.08 here; Minecraft reads it from the gravity attribute, whose default is
		// 0.08.
		return 0.08;
	}

	protected double getEffectiveGravity() {
		// Slow falling is ignored here; in Minecraft it caps gravity at 0.01 while the entity
		// descends.
		return getGravity();
	}

	public ElytraAnimationState getElytraAnimationState() {
		return elytraAnimationState;
	}

	/**
	 * Host: one tick of movement. The position moves by the motion first, then gravity and drag
	 * act; flat ground at y = 0 stops a fall and ends fall flying.
	 */
	public void travel() {
		x += motion.x;
		y += motion.y;
		z += motion.z;
		onGround = y <= 0;
		if (onGround) {
			y = 0;
			fallFlying = false;
			motion = new Vec3(motion.x * 0.91, 0, motion.z * 0.91);
		} else if (fallFlying) {
			motion = updateFallFlyingMovement(motion);
		} else {
			motion = new Vec3(motion.x * 0.91, (motion.y - getGravity()) * 0.98, motion.z * 0.91);
		}
	}

	/** Plain gravity and air drag while gliding. */
	private Vec3 updateFallFlyingMovement(Vec3 motion) {
		// The look direction plays no part here, unlike Minecraft's glide, which turns pitch into
		// lift and speed.
		return new Vec3(motion.x * 0.99, (motion.y - getEffectiveGravity()) * 0.98, motion.z * 0.99);
	}

	@Override
	public void copyState(Entity from) {
		super.copyState(from);
		LivingEntity living = (LivingEntity) from;
		fallFlying = living.fallFlying;
		equipment.clear();
		equipment.putAll(living.equipment);
	}
}
