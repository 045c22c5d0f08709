/*
 * Stand-in for org.eclipse.jface.util.Assert, which GEF 3.2.100 calls and JFace 3.28 (Eclipse 4.26)
 * no longer holds. It is packaged on its own as a fragment of org.eclipse.jface
 * (stubs/jface-assert.MF), so that GEF finds it, and holds only the members GEF calls, checking
 * through org.eclipse.core.runtime.Assert.
 */
package org.eclipse.jface.util;

public final class Assert {

	private Assert() {
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}
}
