// Stand-in for Minecraft's ParticleTypes (Minecraft is not rebuilt here).
package net.minecraft.core.particles;

public final class ParticleTypes {
	public static final ParticleOptions CLOUD = new ParticleOptions() {
		@Override
		public String toString() {
			return "cloud";
		}
	};
	public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>("item");

	private ParticleTypes() {
	}
}
