/*
 * Wraps AlertDialog.Builder so the title, message, icon, divider and extra content go into the
 * views of one inflated layout instead of the platform's own dialog parts. The constructor
 * inflates that layout, installs it with setView and caches its child views. Each setter then
 * writes straight to a cached view and returns this, so calls chain before show or create. show
 * hides the title bar when no title text was set.
 */
package com.fenretro.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenretro.R;

/**
 * Customize a dialog using the dialog_backhome_builder_layout
 *
 *         Custom AlertDialog with understandable API
 */
public class BackHomeDialogBuilder extends AlertDialog.Builder {
    /**
     * Root of the inflated layout; later lookups such as customPanel, topPanel and titleLayout
     * search inside it.
     */
    private View mDialogView;
    private TextView mTitle;
    private TextView mMessage;
    private ImageView mIcon;
    private View mDivider;

    public BackHomeDialogBuilder(Context context) {
        super(context);
        mDialogView = View.inflate(context, R.layout.dialog_backhome_builder_layout, null);
        setView(mDialogView);

        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        mMessage = (TextView) mDialogView.findViewById(R.id.message);
        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mDivider = mDialogView.findViewById(R.id.titleDivider);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as an
     * unknown color name.
     */
    public BackHomeDialogBuilder setDividerColor(String colorString) {
        mDivider.setBackgroundColor(Color.parseColor(colorString));
        return this;
    }

    public BackHomeDialogBuilder setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
        return this;
    }

    @Override
    public BackHomeDialogBuilder setTitle(CharSequence text){
        mTitle.setText(text);
        return this;
    }

    public BackHomeDialogBuilder setTitleColor(String colorString) {
        mTitle.setTextColor(Color.parseColor(colorString));
        return this;
    }

    public BackHomeDialogBuilder setTitleColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * The message view is made visible only when the resolved text is non-empty; otherwise it
     * keeps whatever visibility it already has.
     */
    @Override
    public BackHomeDialogBuilder setMessage(int textResId){
        mMessage.setText(textResId);
        if (!TextUtils.isEmpty(mMessage.getText())) {
            mMessage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public BackHomeDialogBuilder setMessage(CharSequence text){
        mMessage.setText(text);
        if (!TextUtils.isEmpty(mMessage.getText())) {
            mMessage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public BackHomeDialogBuilder setIcon(int drawableResId){
    	// A zero id, which callers pass to mean no icon, leaves the icon view untouched.
    	if (drawableResId != 0) {
    		mIcon.setImageResource(drawableResId);
    	}
        return this;
    }

    /**
     * Padding goes on all four sides, and only together with a non-zero icon, so setIcon(0, 9)
     * changes neither the padding nor the image.
     */
    public BackHomeDialogBuilder setIcon(int drawableResId, int padding){
    	if (drawableResId != 0) {
    		mIcon.setPadding(padding, padding, padding, padding);
    		mIcon.setImageResource(drawableResId);
    	}
        return this;
    }

    
    @Override
    public BackHomeDialogBuilder setIcon(Drawable icon){
        if (icon != null) {
        	mIcon.setImageDrawable(icon);
        }
        return this;
    }
    
    /**
     * Each call adds one more child to customPanel, so two calls show both views.
     */
    public BackHomeDialogBuilder setCustomView(int resId, Context context){
    	View customView = View.inflate(context, resId, null);
    	
    	FrameLayout frameLayout = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
    	
    	frameLayout.addView(customView);
    	
    	return this;
    }
    
    public BackHomeDialogBuilder setCustomView(View customView){
    	FrameLayout frameLayout = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
    	
    	frameLayout.addView(customView);
    	
    	return this;
    }

    /**
     * When the title is empty, the whole top panel is hidden so a dialog without setTitle shows no
     * blank header. Only this show path runs the check; a dialog obtained through create() keeps
     * the panel.
     */
    @Override
    public AlertDialog show() {
        if (mTitle.getText().equals(""))
            mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);
        return super.show();
    }

    /**
     * Centers the title of the dialog
     */
    public void setTitleCentered(){
        // Returns nothing, so it cannot be chained and is called as its own statement.
        RelativeLayout relativeLayout = (RelativeLayout) mDialogView.findViewById(R.id.titleLayout);
        relativeLayout.setGravity(Gravity.CENTER);
    }
}
