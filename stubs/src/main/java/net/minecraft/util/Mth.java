// Stand-in for Minecraft's Mth (Minecraft is not rebuilt here).
package net.minecraft.util;

public final class Mth {
	private Mth() {
	}

	public static float lerp(float delta, float start, float end) {
		return start + delta * (end - start);
	}

	public static float cos(float value) {
		// Exact here, unlike Minecraft's table lookup.
		return (float) Math.cos(value);
	}
}
