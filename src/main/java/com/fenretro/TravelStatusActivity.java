package com.fenretro;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * TODO(issue 5/6): completed by its issue.
 */
public class TravelStatusActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
