// Stand-in for Minecraft's Items (Minecraft is not rebuilt here).
package net.minecraft.world.item;

public final class Items {
	public static final Item ELYTRA = new Item("elytra");
	public static final Item FEATHER = new Item("feather");

	private Items() {
	}
}
