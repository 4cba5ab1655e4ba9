/*
 * Holds permission name strings as constants for code to reference by name.
 */
package com.fenretro;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.fenretro.permission.C2D_MESSAGE";

		public static final String MAPS_RECEIVE = "com.example.android.location.permission.MAPS_RECEIVE";

	}
}
