package com.fenretro.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenretro.R;
import com.fenretro.dao.DaoSettings;

/**
 * The ad banner of a screen. The first displays of each screen are free of ads; the ad network
 * itself is not part of the app here: loadAd shows a plain placeholder banner.
 */
public class CustomAdView extends LinearLayout {

	/** How many displays of a screen stay free of ads. */
	private static final int NB_MAX_DISPLAY_WITHOUT_AD = 3;

	private final String className;
	private final DaoSettings daoSettings;

	public CustomAdView(Context context, String className) {
		super(context);
		this.className = className;
		this.daoSettings = DaoSettings.getDaoSettings(context);
	}

	/** Whether this screen still has free displays left. */
	public boolean isAdFreeUsing() {
		return daoSettings.getCurrentDisplay(className) < NB_MAX_DISPLAY_WITHOUT_AD;
	}

	public void addOneUsage() {
		daoSettings.setCurrentDisplay(className, daoSettings.getCurrentDisplay(className) + 1);
	}

	public void loadAd() {
		removeAllViews();
		TextView banner = new TextView(getContext());
		banner.setText(R.string.ad_placeholder);
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
		banner.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Puts the banner at the top of the layout, once. */
	public void setInTop(LinearLayout layout) {
		if (layout == null || getParent() == layout) {
			return;
		}
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		layout.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		removeAllViews();
	}
}
