// Stand-in for the device's OpenGL ES 1.x (GL10) that Robolectric's GL surface never hands to the renderer: answers defaults, hands out fresh ids.
package com.aldebex.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class GlStandIn {

	private GlStandIn() {
	}

	/** A GL10 whose calls do nothing and return 0/false/null; glGen* writes fresh increasing ids. */
	public static GL10 create() {
		final AtomicInteger nextId = new AtomicInteger(1);
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (method.getDeclaringClass() == Object.class) {
						return objectMethod(proxy, method, args);
					}
					if (name.startsWith("glGen") && args != null && args.length >= 2) {
						int count = (Integer) args[0];
						if (args[1] instanceof int[]) {
							int[] ids = (int[]) args[1];
							int offset = args.length > 2 ? (Integer) args[2] : 0;
							for (int i = 0; i < count; i++) {
								ids[offset + i] = nextId.getAndIncrement();
							}
						} else if (args[1] instanceof IntBuffer) {
							IntBuffer ids = (IntBuffer) args[1];
							for (int i = 0; i < count; i++) {
								ids.put(ids.position() + i, nextId.getAndIncrement());
							}
						}
						return null;
					}
					// glGetString gives null here, and glGetIntegerv leaves its array untouched,
					// where a device's GL returns driver strings and fills the array.
					return defaultValue(method.getReturnType());
				});
	}

	private static Object objectMethod(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return "GlStandIn";
		}
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		if (type == long.class) return 0L;
		if (type == double.class) return 0d;
		if (type == short.class) return (short) 0;
		if (type == byte.class) return (byte) 0;
		if (type == char.class) return (char) 0;
		return null;
	}
}
