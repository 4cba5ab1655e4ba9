package com.fenretro;

import java.lang.reflect.Field;

/**
 * Static state that lives on between tests in one sandbox: reset before each test.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void resetStatics() throws Exception {
		setStatic(Class.forName("com.fenretro.database.SqlLiteOpenHelper"), "instance", null);
		setStatic(Class.forName("com.fenretro.login.LoginModule"), "loginProcessing", false);
		// Dexter keeps its first context and its pending request: start it anew for this test's app.
		setStatic(com.karumi.dexter.Dexter.class, "instance", null);
		com.karumi.dexter.Dexter.initialize(org.robolectric.RuntimeEnvironment.getApplication());
	}

	@SuppressWarnings("unchecked")
	static <T> T getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(null);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
