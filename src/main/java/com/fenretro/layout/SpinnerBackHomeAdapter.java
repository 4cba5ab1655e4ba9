/*
 * Builds the rows of a spinner's drop-down list of strings, styling the last two entries apart
 * from the rest. The Android framework calls getDropDownView for each row; it delegates to
 * getCustomDropDownView, which inflates the drop-down layout, fills the address text and chooses a
 * style. Which row shows as checked comes from the Spinner given to the constructor, not from the
 * adapter's own state. getCustomDropDownView then calls handlePadding, which sets paddings from
 * the row's position and the list size. getCustomView fills the plain layout with the same text.
 */
package com.fenretro.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenretro.R;

import java.util.List;

public class SpinnerBackHomeAdapter extends ArrayAdapter<String>{
	
	int resource;
	List<String> dataList;
	/**
	 * Read on every drop-down row build, so the checked mark follows whatever the spinner
	 * currently has selected.
	 */
	Spinner spinner;
	int selectedIdx = -1;
	int dropdownResource;
	
	/**
	 * The list passed in is both handed to ArrayAdapter and kept as dataList, so row text and size
	 * checks read that same list.
	 */
	public SpinnerBackHomeAdapter(Context context, int resource, int dropDownResource, List<String> objects, Spinner spinner) {
		super(context, resource, objects);
		this.dataList = objects;
		this.resource = resource;
		this.dropdownResource = dropDownResource;
		this.spinner = spinner;
	}
	
	/**
	 * Every drop-down row is built by the custom method below; convertView is passed on but a new
	 * row is inflated each time.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomDropDownView(position, convertView, parent);
	}
	
	public void setSelectedIdx(int selectedIdx) {
		this.selectedIdx = selectedIdx;
	}
	
	/**
	 * Inflates the layout given as resource and sets its address text from dataList; it expects
	 * that layout to contain R.id.address.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row=inflater.inflate(this.resource, parent, false);
		// Set the address
		TextView sub = (TextView)row.findViewById(R.id.address);
		
		sub.setText(dataList.get(position));

		return row;
	}
	
	/**
	 * The drop-down layout must contain R.id.address, R.id.list_divider and R.id.selectedAddress,
	 * or the calls below fail on null.
	 */
	public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row=inflater.inflate(this.dropdownResource, parent, false);
		// Set the address
		TextView sub = (TextView)row.findViewById(R.id.address);
		// Divider shown above the last two elements
		View divider = row.findViewById(R.id.list_divider);
		
		sub.setText(dataList.get(position));
		
		
		ImageView imageSelected = (ImageView) row.findViewById(R.id.selectedAddress);
		
		// The last-two checks come before the selection check, so those rows never show a radio
		// mark even when selected. For example, with 5 items, positions 3 and 4 take the first two
		// branches. With 1 item, position 0 equals size-1 and takes the last-element branch.
		if(position == dataList.size()-2) {
			// second-to-last element
			imageSelected.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
			// The text fills the whole row so the centred gravity set next applies across its full
			// width and height.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,  android.widget.FrameLayout.LayoutParams.MATCH_PARENT);

			sub.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			sub.setLayoutParams(params);
			sub.setTextColor(this.getContext().getResources().getColor(R.color.grey_text_spinner_backhome));
			sub.setTypeface(sub.getTypeface(), Typeface.ITALIC);
		} else if (position == dataList.size()-1) {
			// last element
			imageSelected.setVisibility(View.GONE);
			divider.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,  android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
			sub.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			sub.setLayoutParams(params);
			sub.setTextColor(this.getContext().getResources().getColor(R.color.grey_text_spinner_backhome));
			sub.setTypeface(sub.getTypeface(), Typeface.BOLD_ITALIC);
		} else if (position == spinner.getSelectedItemPosition()) {
			// selected element
			imageSelected.setImageResource(R.drawable.ic_radio_checked);
			sub.setTextColor(this.getContext().getResources().getColor(R.color.red_backhome));
		} else {
			// not selected elements
			imageSelected.setImageResource(R.drawable.ic_radio_unchecked);
			sub.setTextColor(parent.getResources().getColor(R.color.grey_text_spinner_backhome));
		}
		
		// Paddings are set last and depend only on position and list size, not on which style
		// branch ran.
		handlePadding(position, sub, imageSelected, row);
		
		return row;
	}
	
	/** Handling each row padding */
	private void handlePadding(int position, TextView sub, ImageView imageSelected, View row) {
		// View.setPadding takes pixel values, so these numbers are applied as pixels.
		int textLeftDpPadding = 10;
		int textRightDpPadding = 10;
		int rowDpPadding = 10;
		int textTopDpPadding = 5;
		int textBottomDpPadding = 5;
		int rowTopDpPadding = 20;
		int rowBottomDpPadding = 10;
		// A single-item list skips the position cases and gets an even padding of 10 on every
		// side.
		if(dataList.size() > 1) {
			// Position 0 is checked first, so in a two-item list the first row gets these paddings
			// even though it was styled as the second-to-last row.
			if(position == 0) {
				sub.setPadding(textLeftDpPadding, rowTopDpPadding, textRightDpPadding, rowBottomDpPadding);
				imageSelected.setPadding(textLeftDpPadding, rowTopDpPadding, textRightDpPadding, rowBottomDpPadding);
				row.setPadding(rowDpPadding, rowTopDpPadding, rowDpPadding, rowBottomDpPadding);
			} else if(dataList.size()-1 == position) {
				// The last row keeps a top of 20 and gets a bottom of 15 rather than 10, to end
				// the list.
				sub.setPadding(textLeftDpPadding, rowTopDpPadding, textRightDpPadding, 15);
				imageSelected.setPadding(textLeftDpPadding, rowTopDpPadding, textRightDpPadding, 15);
				row.setPadding(rowDpPadding, rowTopDpPadding, rowDpPadding, 15);
			} else if(dataList.size()-2 == position) {
				// The second-to-last row gets extra text top padding of 25, leaving room below the
				// divider shown above it.
				sub.setPadding(textLeftDpPadding, 25, textRightDpPadding, 5);
				imageSelected.setPadding(rowDpPadding, 5, rowDpPadding, 5);
				row.setPadding(rowDpPadding, 5, rowDpPadding, 5);
			} else {
				sub.setPadding(textLeftDpPadding, textTopDpPadding, textRightDpPadding, textBottomDpPadding);
				imageSelected.setPadding(rowDpPadding, textTopDpPadding, rowDpPadding, textBottomDpPadding);
				row.setPadding(rowDpPadding, textTopDpPadding, rowDpPadding, textBottomDpPadding);
			}
		} else {
			sub.setPadding(textLeftDpPadding, rowDpPadding, textRightDpPadding, rowDpPadding);
			imageSelected.setPadding(rowDpPadding, rowDpPadding, rowDpPadding, rowDpPadding);
			row.setPadding(rowDpPadding, rowDpPadding, rowDpPadding, rowDpPadding);
		}
	}

}
