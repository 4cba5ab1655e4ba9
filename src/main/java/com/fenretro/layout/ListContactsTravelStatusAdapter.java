/*
 * Adapter for the contacts that a travel in progress notifies, one row per phone number with its
 * own remove button. A row shows the contact's display name, or the raw number when no stored
 * contact matches. Removing the last row stops geolocation and goes back to the main screen.
 * Otherwise the remaining list is saved through the contact DAO.
 */
package com.fenretro.layout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenretro.MainActivity;
import com.fenretro.R;
import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.dao.DaoContact;
import com.fenretro.util.Util;

import java.util.List;

public class ListContactsTravelStatusAdapter extends ArrayAdapter<ContactPhoneNumber> {
	 private Context context;
	 /**
	  * The same list given to the super constructor, so removing from it changes what the adapter
	  * shows.
	  */
	 private List<ContactPhoneNumber> values;

	 public ListContactsTravelStatusAdapter(Context context, List<ContactPhoneNumber> displayContactToNotify) {
	    super(context, R.layout.text_layout_wrap_content, displayContactToNotify);
	    this.context = context;
	    this.values = displayContactToNotify;
	  }

	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.text_layout_wrap_content, parent, false);
	    TextView textView = (TextView) rowView.findViewById(R.id.text_contact_name);
	    Button btnRemoveContact = (Button) rowView.findViewById(R.id.remove_contact_to_notify);
	    textView.setText(getStringValue(values.get(position)));
	    
	    btnRemoveContact.setOnClickListener(new View.OnClickListener(){
	    	
	    	@Override
	    	public void onClick(View v) {
	    		
	    		// Remove by index, then choose between ending the travel and saving what is left.
	    		values.remove(position);
				// With no numbers left to notify, the travel is ended; the emptied list is not
				// written to the DAO on this branch.
				if (values.size() == 0) {
					Util.stopGeo(context);
					Toast.makeText(context, context.getString(R.string.travel_deleted),
							Toast.LENGTH_SHORT).show();
					// Uses the adapter's context to open the main screen after the toast.
					Intent intent = new Intent(context, MainActivity.class);
					context.startActivity(intent);
				} else {
					//l'adaptater
					notifyDataSetChanged();
					//la base  de données
					DaoContact dao = DaoContact.getDaoContact(context);
					// Persists the whole remaining list, not just the removal.
					dao.savePhoneNumberListToNotify(values);
				}
	    		
	    	}
	    });

	    return rowView;
	  }
	 
	 
	 /**
	  * Temporary contacts always show their phone number. Other numbers look up their contact by
	  * id and fall back to the number when the lookup returns null.
	  */
	 public String getStringValue(ContactPhoneNumber contactPhoneNumber) {
		DaoContact dao = DaoContact.getDaoContact(context);
		Contact contact = null;
		if (!contactPhoneNumber.isTmpContact()) {
			contact =  dao.getContactById(contactPhoneNumber.getIdContact());
		}
		return contact!=null ? contact.getDisplayName() : contactPhoneNumber.getPhoneNumber();
	 }
}
