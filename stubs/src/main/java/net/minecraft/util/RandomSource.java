// Stand-in for Minecraft's RandomSource (Minecraft is not rebuilt here).
package net.minecraft.util;

@FunctionalInterface
public interface RandomSource {
	float nextFloat();
}
