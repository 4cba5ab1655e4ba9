/*
 * Builds the rows of a spinner's drop-down list of SimpleGeofence entries, showing each entry's
 * address name. The framework calls getDropDownView, which delegates to getCustomDropDownView.
 * That method inflates the drop-down layout, marks the row matching the spinner's current
 * selection with a checked radio icon and red text, and then calls handlePadding. Paddings depend
 * only on the row's position and the list size.
 */
package com.fenretro.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenretro.R;
import com.fenretro.bean.SimpleGeofence;

import java.util.List;

public class SpinnerGeofenceAdapter extends ArrayAdapter<SimpleGeofence>{
	
	int resource;
	List<SimpleGeofence> dataList;
	Spinner spinner;
	int selectedIdx = -1;
	int dropdownResource;
	
	/**
	 * The list is kept as dataList so text lookups and size checks read the same list ArrayAdapter
	 * uses.
	 */
	public SpinnerGeofenceAdapter(Context context, int resource, int dropDownResource, List<SimpleGeofence> objects, Spinner spinner) {
		super(context, resource, objects);
		this.dataList = objects;
		this.resource = resource;
		this.dropdownResource = dropDownResource;
		this.spinner = spinner;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomDropDownView(position, convertView, parent);
	}
	
	public void setSelectedIdx(int selectedIdx) {
		this.selectedIdx = selectedIdx;
	}
	
	/**
	 * Inflates the layout given as resource and shows the entry's address name in R.id.address.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row=inflater.inflate(this.resource, parent, false);
		// Set the address
		TextView sub = (TextView)row.findViewById(R.id.address);
		
		sub.setText(dataList.get(position).getAddressName());
		
		return row;
	}
	
	/**
	 * Inflates a new row every call instead of reusing convertView. The layout must contain
	 * R.id.address and R.id.selectedAddress.
	 */
	public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row=inflater.inflate(this.dropdownResource, parent, false);
		// Set the address
		TextView sub = (TextView)row.findViewById(R.id.address);
		
		sub.setText(dataList.get(position).getAddressName());
		
		ImageView imageSelected = (ImageView) row.findViewById(R.id.selectedAddress);
		
		// Selection is read live from the spinner, so exactly the spinner's current row is
		// checked. Every other row gets the unchecked icon and grey text.
		if (position == spinner.getSelectedItemPosition()) {
			imageSelected.setImageResource(R.drawable.ic_radio_checked);
			sub.setTextColor(this.getContext().getResources().getColor(R.color.red_backhome));
		} else {
			imageSelected.setImageResource(R.drawable.ic_radio_unchecked);
			sub.setTextColor(parent.getResources().getColor(R.color.grey_text_spinner_backhome));
		}
		
		handlePadding(position, sub, imageSelected, row);
		
		return row;
	}
	
	/** Handling each row padding */
	private void handlePadding(int position, TextView sub, ImageView imageSelected, View row) {
		// These values go to View.setPadding, which takes pixels.
		int textLeftDpPadding = 10;
		int textRightDpPadding = 10;
		int rowDpPadding = 10;
		int textTopDpPadding = 5;
		int textBottomDpPadding = 5;
		int rowTopDpPadding = 20;
		int rowBottomDpPadding = 10;
		// With one entry, the else branch gives an even padding of 10 on all sides.
		if(dataList.size() > 1) {
			// Position 0 is tested before the last position, so in a two-item list row 0 gets a
			// top of 20 and a bottom of 10, and row 1 gets the last-row padding.
			if(position == 0) {
				sub.setPadding(textLeftDpPadding, rowTopDpPadding, textRightDpPadding, rowBottomDpPadding);
				imageSelected.setPadding(textLeftDpPadding, rowTopDpPadding, textRightDpPadding, rowBottomDpPadding);
				row.setPadding(rowDpPadding, rowTopDpPadding, rowDpPadding, rowBottomDpPadding);
			} else if(dataList.size()-1 == position) {
				// The last row swaps the first row's values, giving a top of 10 and a bottom of
				// 20, so the list has extra space at both ends.
				sub.setPadding(textLeftDpPadding, rowBottomDpPadding, textRightDpPadding, rowTopDpPadding);
				imageSelected.setPadding(textLeftDpPadding, rowBottomDpPadding, textRightDpPadding, rowTopDpPadding);
				row.setPadding(rowDpPadding, rowBottomDpPadding, rowDpPadding, rowTopDpPadding);
			} else {
				// Middle rows get a tighter vertical padding of 5 above and below.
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
