// Stand-in for Google Play services base (no registry serves it): equality, hash and toString helpers.
package com.google.android.gms.common.internal;

import java.util.Arrays;

public final class Objects {

	private Objects() {
	}

	public static boolean equal(Object a, Object b) {
		return java.util.Objects.equals(a, b);
	}

	public static int hashCode(Object... values) {
		return Arrays.hashCode(values);
	}

	public static ToStringHelper toStringHelper(Object instance) {
		return new ToStringHelper(instance);
	}

	public static final class ToStringHelper {

		private final StringBuilder text;
		private boolean first = true;

		ToStringHelper(Object instance) {
			text = new StringBuilder(instance.getClass().getSimpleName()).append('{');
		}

		public ToStringHelper add(String name, Object value) {
			if (!first) {
				text.append(", ");
			}
			first = false;
			text.append(name).append('=').append(value);
			return this;
		}

		@Override
		public String toString() {
			return text.toString() + "}";
		}
	}
}
