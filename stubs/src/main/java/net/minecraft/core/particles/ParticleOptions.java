// Stand-in for Minecraft's ParticleOptions (Minecraft is not rebuilt here).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
