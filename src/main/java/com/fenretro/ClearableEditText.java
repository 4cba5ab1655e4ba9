/*
 * Wraps an AutoCompleteTextView in a layout with a search icon, a clear button and an add button,
 * and forwards the text, hint, IME options and editor actions to the inner field. Address mode
 * installs an adapter whose filter asks the Google Places autocomplete API for predictions of the
 * typed text and shows their descriptions as drop-down suggestions.
 */
package com.fenretro;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field with a search icon, a clear button that empties it, and an add button that its
 * owner shows; in address mode, it suggests addresses while the user types.
 */
public class ClearableEditText extends LinearLayout {

	private final View searchImg;
	private final AutoCompleteTextView editText;
	private final Button btnAdd;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must be inflated into this view first: the findViewById calls below only find
		// the children it adds.
		inflate(context, R.layout.clearable_edit_text, this);
		searchImg = findViewById(R.id.clearable_search_img);
		editText = (AutoCompleteTextView) findViewById(R.id.clearable_edit);
		btnAdd = (Button) findViewById(R.id.clearable_add);
		findViewById(R.id.clearable_clear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the text is emptied; the hint, listeners and adapter stay.
				editText.setText("");
			}
		});
	}

	public EditText getEditText() {
		return editText;
	}

	public Button getBtnAdd() {
		return btnAdd;
	}

	public void setVisibleSearchImg(int visibility) {
		searchImg.setVisibility(visibility);
	}

	public void setImeOptionsEditText(int imeOptions) {
		editText.setImeOptions(imeOptions);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		editText.setOnEditorActionListener(listener);
	}

	/**
	 * Lets code trigger an editor action, such as the one set through setImeOptionsEditText, as if
	 * the keyboard had sent it.
	 */
	public void onEditorAction(int actionCode) {
		editText.onEditorAction(actionCode);
	}

	public Editable getText() {
		return editText.getText();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
	}

	/**
	 * Suggests the addresses that the places service finds for the typed text.
	 */
	public void activateAutoCompleteAddressMode(final GoogleApiClient googleApiClient) {
		editText.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line) {
			// Each published filter result replaces this list rather than adding to it; it starts
			// empty, so the drop-down shows nothing until the first result.
			private List<String> suggestions = new ArrayList<String>();

			@Override
			public int getCount() {
				// The count and items come from suggestions, not from the adapter's own list,
				// which stays empty.
				return suggestions.size();
			}

			@Override
			public String getItem(int position) {
				return suggestions.get(position);
			}

			@Override
			public Filter getFilter() {
				return new Filter() {
					@Override
					protected FilterResults performFiltering(CharSequence constraint) {
						// This runs on the filter's worker thread, so the blocking await on the
						// Places call doesn't hold up the UI.
						List<String> found = new ArrayList<String>();
						// A null constraint gives an empty result without any request.
						if (constraint != null) {
							AutocompletePredictionBuffer predictions = Places.GeoDataApi.getAutocompletePredictions(
									googleApiClient, constraint.toString(), null, null).await();
							// A failed request yields no suggestions rather than an error.
							if (predictions.getStatus().isSuccess()) {
								for (AutocompletePrediction prediction : predictions) {
									found.add(prediction.getDescription());
								}
							}
							// The buffer is released after either outcome, once its descriptions
							// have been copied into found.
							predictions.release();
						}
						FilterResults results = new FilterResults();
						results.values = found;
						results.count = found.size();
						return results;
					}

					@SuppressWarnings("unchecked")
					@Override
					protected void publishResults(CharSequence constraint, FilterResults results) {
						// Back on the UI thread, the new list replaces the old one and the
						// drop-down is refreshed.
						suggestions = (List<String>) results.values;
						notifyDataSetChanged();
					}
				};
			}
		});
	}
}
