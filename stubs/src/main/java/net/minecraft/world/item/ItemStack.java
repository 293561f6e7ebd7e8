// Stand-in for Minecraft's ItemStack (Minecraft is not rebuilt here).
package net.minecraft.world.item;

public record ItemStack(Item item) {
	/**
	 * Its item is null; Minecraft's reports air.
	 */
	public static final ItemStack EMPTY = new ItemStack(null);
}
