package com.fenretro.util;

import android.app.Application;
import android.content.Context;

import com.karumi.dexter.Dexter;

/**
 * The application: hands its context to the classes that have none (DAOs, message treatments).
 */
public class ApplicationContextProvider extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		Dexter.initialize(this);
	}

	public static Context getContext() {
		return sContext;
	}
}
