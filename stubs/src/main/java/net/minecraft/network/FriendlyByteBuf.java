// Stand-in for Minecraft's FriendlyByteBuf (Minecraft is not rebuilt here): a growable byte buffer with var-ints, booleans and doubles.
package net.minecraft.network;

import java.util.Arrays;

public class FriendlyByteBuf {
	private byte[] bytes = new byte[32];
	private int writerIndex, readerIndex;

	private void put(int b) {
		if (writerIndex == bytes.length) {
			bytes = Arrays.copyOf(bytes, writerIndex * 2);
		}
		bytes[writerIndex++] = (byte) b;
	}

	private int get() {
		if (readerIndex >= writerIndex) {
			throw new IndexOutOfBoundsException("read past the end of the buffer");
		}
		return bytes[readerIndex++] & 0xFF;
	}

	public int readableBytes() {
		return writerIndex - readerIndex;
	}

	/** Seven bits a byte, lowest first; the high bit says another byte follows. */
	public FriendlyByteBuf writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			put(value & 0x7F | 0x80);
			value >>>= 7;
		}
		put(value);
		return this;
	}

	public int readVarInt() {
		int value = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			int b = get();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return value;
			}
		}
		throw new IllegalStateException("VarInt too big");
	}

	public FriendlyByteBuf writeBoolean(boolean value) {
		put(value ? 1 : 0);
		return this;
	}

	public boolean readBoolean() {
		return get() != 0;
	}

	public FriendlyByteBuf writeDouble(double value) {
		long bits = Double.doubleToLongBits(value);
		for (int shift = 56; shift >= 0; shift -= 8) {
			put((int) (bits >>> shift));
		}
		return this;
	}

	public double readDouble() {
		long bits = 0;
		for (int i = 0; i < 8; i++) {
			bits = bits << 8 | get();
		}
		return Double.longBitsToDouble(bits);
	}
}
