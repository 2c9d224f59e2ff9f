// Stand-in for Minecraft's PacketByteBuf (class_2540): a netty ByteBuf with the packet codecs the mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Wraps a netty ByteBuf instead of extending it like Minecraft's, exposing only these methods.
 */
public class class_2540 {
	private final ByteBuf buf;

	public class_2540(ByteBuf buf) {
		this.buf = buf;
	}

	public class_2540 method_10804(int value) {
		while ((value & ~0x7F) != 0) {
			buf.writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		buf.writeByte(value);
		return this;
	}

	public int method_10816() {
		int value = 0;
		// No length cap here; Minecraft throws when a VarInt runs past five bytes.
		for (int shift = 0; ; shift += 7) {
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return value;
			}
		}
	}

	public <K, V> void method_34063(Map<K, V> map, BiConsumer<class_2540, K> keyWriter, BiConsumer<class_2540, V> valueWriter) {
		method_10804(map.size());
		map.forEach((key, value) -> {
			keyWriter.accept(this, key);
			valueWriter.accept(this, value);
		});
	}

	public <K, V, M extends Map<K, V>> M method_34069(IntFunction<M> mapFactory, Function<class_2540, K> keyReader, Function<class_2540, V> valueReader) {
		int size = method_10816();
		M map = mapFactory.apply(size);
		for (int i = 0; i < size; i++) {
			map.put(keyReader.apply(this), valueReader.apply(this));
		}
		return map;
	}

	public class_2540 method_10817(Enum<?> value) {
		return method_10804(value.ordinal());
	}

	public <T extends Enum<T>> T method_10818(Class<T> type) {
		return type.getEnumConstants()[method_10816()];
	}

	public class_2540 method_52974(long value) {
		buf.writeLong(value);
		return this;
	}

	public long readLong() {
		return buf.readLong();
	}
}
