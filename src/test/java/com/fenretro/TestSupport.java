package com.fenretro;

import com.karumi.dexter.Dexter;

import org.robolectric.RuntimeEnvironment;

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

	/**
	 * Dexter keeps its instance for the whole sandbox: bound to the first test's application (whose
	 * started activities the next tests don't see) and possibly left inside a request.
	 */
	static void resetDexter() throws Exception {
		setStatic(Dexter.class, "instance", null);
		Dexter.initialize(RuntimeEnvironment.getApplication());
	}
}
