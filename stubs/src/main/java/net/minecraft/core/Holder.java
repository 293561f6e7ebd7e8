// Stand-in for Minecraft's Holder (Minecraft is not rebuilt here).
package net.minecraft.core;

@FunctionalInterface
public interface Holder<T> {
	T value();
}
