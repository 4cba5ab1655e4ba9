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
		resetDexter();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Dexter keeps the first test's Application and any request left open: a new one each test. */
	static void resetDexter() throws Exception {
		setStatic(com.karumi.dexter.Dexter.class, "instance", null);
		com.karumi.dexter.Dexter.initialize(org.robolectric.RuntimeEnvironment.getApplication());
	}
}
