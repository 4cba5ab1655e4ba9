/*
 * Lists contact rows and section headers for a ListView, and narrows them with a text filter. The
 * constructor marks each GuiContact whose display name is shared by another one, so that its row
 * also shows the phone number. getCount, getItem and getView all read filteredData, while data
 * keeps the full set. The Filter builds a new list from data in performFiltering, and
 * publishResults swaps that list into filteredData and notifies the view.
 */
package com.fenretro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomItemAdapter extends ArrayAdapter<Item> {

	int layoutResourceId;
	Context context;

	LinearLayout linearMain;
	private LayoutInflater vi;
	private boolean section = false;

	/**
	 * Every item given to the constructor. filteredData starts as this same list object and is
	 * replaced only when a filter result is published.
	 */
	List<Item> data = new ArrayList<Item>();
	List<Item> filteredData = new ArrayList<Item>();
	/**
	 * Maps each display name to the number of GuiContact items carrying it. initAdapter fills it
	 * once, and neither remove nor filtering updates it.
	 */
	Map<String, Integer> mapOfNameToOccurrence = new HashMap<String, Integer>();

	/**
	 * Constructor for the adapter
	 * 
	 * @param context
	 * @param layoutResourceId
	 * @param data
	 */
	public CustomItemAdapter(final Context context, final int layoutResourceId,
			final List<Item> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.filteredData = data;
		this.vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initAdapter();
	}

	/**
	 * Two passes are needed because a contact can only know its name is shared once all names are
	 * counted. For example, two "Anna" contacts and one "Ben" give Anna→2 and Ben→1, so both Anna
	 * rows show their number and Ben's row does not. Items that are not GuiContact are skipped in
	 * both passes.
	 */
	private void initAdapter() {
		// first loop to count contact with same name
		for (Item item : data) {
			if (item instanceof GuiContact) {
				GuiContact guiContact = (GuiContact) item;
				Integer occurrence = mapOfNameToOccurrence.get(guiContact
						.getDisplayName());
				occurrence = occurrence == null ? 1 : occurrence + 1;
				mapOfNameToOccurrence.put(guiContact.getDisplayName(),
						occurrence);
			}
		}
		// second loop to set display phone number if necessary
		for (Item item : data) {
			if (item instanceof GuiContact) {
				GuiContact guiContact = (GuiContact) item;
				guiContact
						.setDisplayPhoneNumber(mapOfNameToOccurrence.get(guiContact
								.getDisplayName()) > 1);
			}

		}

	}

	@Override
	public int getCount() {
		return filteredData.size();
	}

	public boolean hasSection() {
		return this.section;
	}

	public void setSection(final boolean section) {
		this.section = section;
	}

	/**
	 * Section headers are never removed. Removal matches through GuiContact.equals, which ignores
	 * the id. While filteredData is still the same list object as data, both calls act on that one
	 * list.
	 */
	@Override
	public void remove(final Item object) {
        if (!object.isSection()) {
            data.remove(object);
            filteredData.remove(object);
        }
	}

	@Override
	public Item getItem(final int position) {
		return filteredData.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is the position in filteredData, so it changes whenever the filter result
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// convertView is not reused: a non-null item always gets a newly inflated row, and
		// convertView is returned only when the item at this position is null.
		View row = convertView;

		final Item i = filteredData.get(position);

		if (i != null) {
			if (i.isSection()) {

				final SectionItem si = (SectionItem) i;
				// Section rows are inflated without a parent and lose click and long-click
				// handling, so a header cannot be selected.
				row = vi.inflate(R.layout.list_item_section, null);

				row.setOnClickListener(null);
				row.setOnLongClickListener(null);
				row.setLongClickable(false);

			} else {
				// Requires the constructor's context to be an Activity, or the cast throws
				// ClassCastException. Every non-section item must be a GuiContact.
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				linearMain = (LinearLayout) row.findViewById(R.id.lineraMain);
				final GuiContact guiContact = (GuiContact) filteredData
						.get(position);
				// The name always goes in a new TextView. The number is added below it only when
				// it exists and initAdapter flagged the name as shared.
				TextView tv = new TextView(context);
				tv.setText(guiContact.getDisplayName());
				linearMain.addView(tv);
				if (guiContact.getPhoneNumber() != null
						&& guiContact.isDisplayPhoneNumber()) {
					TextView tv_num = new TextView(context);
					tv_num.setText(guiContact.getPhoneNumber());
					linearMain.addView(tv_num);
				}
			}
		}
		return row;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(final CharSequence charSequence,
					final FilterResults filterResults) {
				filteredData = (ArrayList<Item>) filterResults.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(
					final CharSequence charSequence) {
				FilterResults results = new FilterResults();
				// Lets only the first matching favourite insert the section header.
				boolean hasFavori = false;
				if (charSequence != null && charSequence.length() != 0) {
					ArrayList<Item> filterResultsData = new ArrayList<Item>();
					// Section items in data are skipped. Each other item must be a GuiContact,
					// matched case-insensitively on display name or phone number.
					for (final Item it : data) {
                        if (!it.isSection()) {
                            GuiContact item = (GuiContact) it;
                            if (item.getDisplayName().toUpperCase()
                                    .contains(charSequence.toString().toUpperCase())
                                    || (item.getPhoneNumber() != null && item.getPhoneNumber()
                                    .toUpperCase()
                                    .contains(charSequence.toString().toUpperCase()))) {
                                // The first favourite goes to index 0 with an empty-titled header
                                // after it, and each later favourite is inserted at index 1.
                                // Favourites A, B, C in data order therefore end as A, C, B,
                                // header, then the non-favourites in data order.
                                if (item.isFavori()) {
                                    if (!hasFavori) {
                                        hasFavori = true;
                                        // The section flag is only ever set to true here, so
                                        // hasSection stays true after any filter that found a
                                        // favourite.
                                        setSection(hasFavori);
                                        filterResultsData.add(0, new SectionItem(""));
                                        filterResultsData.add(0, item);
                                    } else {
                                        filterResultsData.add(1, item);
                                    }
                                } else {
                                    filterResultsData.add(item);
                                }
                            }
                        }
					}
					results.values = filterResultsData;
					results.count = filterResultsData.size();
				} else {
					// A null or empty query publishes the full data list, which restores the
					// unfiltered view.
					results.values = data;
					results.count = data.size();
				}
				return results;
			}
		};

	}
}
