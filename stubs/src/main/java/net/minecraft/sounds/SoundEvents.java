// Stand-in for Minecraft's SoundEvents (Minecraft is not rebuilt here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
	/**
	 * value() builds a new SoundEvent per call; Minecraft's holder returns one instance.
	 */
	public static final Holder<SoundEvent> ARMOR_EQUIP_ELYTRA = () -> new SoundEvent("item.armor.equip_elytra");
	public static final Holder<SoundEvent> WIND_CHARGE_BURST = () -> new SoundEvent("entity.wind_charge.wind_burst");
	public static final SoundEvent ENDER_DRAGON_FLAP = new SoundEvent("entity.ender_dragon.flap");
	public static final SoundEvent PHANTOM_FLAP = new SoundEvent("entity.phantom.flap");

	private SoundEvents() {
	}
}
