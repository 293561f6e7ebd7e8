// Stand-in for Minecraft's StreamMemberEncoder (Minecraft is not rebuilt here).
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
	void encode(T value, O buffer);
}
