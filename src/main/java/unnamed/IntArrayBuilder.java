package unnamed;

import java.util.Arrays;

import kotlinx.serialization.internal.PrimitiveArrayBuilder;

public final class IntArrayBuilder extends PrimitiveArrayBuilder<int[]> {
	public int[] buffer;
	public int position;

	@Override
	public final int[] build$kotlinx_serialization_core() {
		// Trims the result to the written length.
		return Arrays.copyOf(this.buffer, this.position);
	}

	@Override
	public final void ensureCapacity$kotlinx_serialization_core(int requiredCapacity) {
		int[] current = this.buffer;
		if (current.length < requiredCapacity) {
			// Capacity doubles, or grows to exactly requiredCapacity if that is larger. For example, length 4
			// asked for 10 gives 10, and asked for 5 gives 8.
			int length = current.length * 2;
			if (requiredCapacity >= length) {
				length = requiredCapacity;
			}
			this.buffer = Arrays.copyOf(current, length);
		}
	}

	@Override
	public final int getPosition$kotlinx_serialization_core() {
		return this.position;
	}
}
