/*
 * Two-pane contact picker built as a RelativeLayout: tapping a left row moves it to the right
 * list, tapping a right row moves it back, and the floating button returns every right item at
 * once. Both lists belong to the caller through setLists and are changed in place, with a
 * CustomItemAdapter wrapping each one. setLists has to run before the search field is typed in or
 * a row is tapped, because the adapters are only created there. Each move notifies the registered
 * ListChangeListener and then updates the button's visibility from the right list's count.
 */
package com.fenretro.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenretro.ClearableEditText;
import com.fenretro.CustomItemAdapter;
import com.fenretro.GuiContact;
import com.fenretro.Item;
import com.fenretro.R;
import com.fenretro.SectionItem;
import com.fenretro.bean.Contact;
import com.fenretro.bean.ContactPhoneNumber;
import com.fenretro.dao.DaoContact;
import com.melnykov.fab.FloatingActionButton;

import java.util.Iterator;
import java.util.List;

public class ListDoubleLayout extends RelativeLayout implements BackHomeContactListLayout {

	ListView listLeftView;
	ListView listRightView;
	LayoutInflater inflater = null;
	ClearableEditText inputSearch;
	FloatingActionButton fab;
	Button btn_clear;
	Context context;
	ListChangeListener listChangeListener;
	List<Item> listLeftContactsItem;
	List<Item> listRightContactsItem;
	CustomItemAdapter listLeftAdapter;
	CustomItemAdapter listRightAdapter;
	
	/**
	 * Set when a SectionItem marker has been placed at the head of the left list; moving an item
	 * right clears it again.
	 */
	boolean isSectionAdded = false;
	
	public ListDoubleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public ListDoubleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ListDoubleLayout(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * The layout has to be inflated into this view before the two initializers run, since they
	 * look up child views by id.
	 */
	void initViews(Context context) {
		this.context = context;
		listChangeListener = null;
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_double_layout, this, true);
		initializeListViews();
		initializeSearchContactField();
	}
	
	@Override
	public void initializeListViews() {
		listLeftView = (ListView) findViewById(R.id.listViewLeft);
		listRightView = (ListView) findViewById(R.id.listViewRight);

		listLeftView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listLeftView.setSelector(R.drawable.bg_key);
		listLeftView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				moveToRightAction(view);

			}

		});
		
		// Shows name and number in a toast and returns true, so a long press does not also move
		// the row.
		listLeftView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
					long arg3) {
				Item item = listLeftAdapter.getItem(position);
				if (!item.isSection()){
					GuiContact contact = (GuiContact) item;
					String phoneNumber = contact.getPhoneNumber();
					// Items without a stored number fall back to a lookup by display name, which
					// can still yield null.
					if (phoneNumber==null) {
						phoneNumber = getPhoneNumber(contact.getDisplayName());
					}
					Toast.makeText(adapter.getContext(), contact.getDisplayName() +" : "+ phoneNumber, Toast.LENGTH_LONG).show();
				}
				return true;
			}			
		});

		//Right list view
		listRightView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listRightView.setSelector(R.drawable.bg_key);
		listRightView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				moveToLeftAction(view);

			}

		});

		listRightView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
					long arg3) {
				// Reads the caller's list directly, where the left handler goes through the
				// adapter.
				Item item = listRightContactsItem.get(position);
				if (!item.isSection()){
					GuiContact contact = (GuiContact) item;
					String phoneNumber = contact.getPhoneNumber();
					if (phoneNumber==null) {
						phoneNumber = getPhoneNumber(contact.getDisplayName());
					}
					Toast.makeText(adapter.getContext(), contact.getDisplayName() +" : "+ phoneNumber, Toast.LENGTH_LONG).show();
				}
				return true;
			}			
		});
		
		fab = (FloatingActionButton) findViewById(R.id.fab);
		// The floating button sends every chosen contact back to the left list.
		fab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearContactsRight();
				
			}
		});
		// listRightAdapter is still null here, so the button starts out visible.
		checkElementsToShow();
	}
	
	@Override
	public void setOnListChangeListener(ListChangeListener changeListener) {
		listChangeListener = changeListener;
		
	}
	

	@Override
	public void initializeSearchContactField() {
		inputSearch = (ClearableEditText) findViewById(R.id.inputDoubleSearchText);
		// Ajout du TextChangeListener
		EditText editText = inputSearch.getEditText();
		// Each keystroke re-filters only the left adapter; the right list is never filtered.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				listLeftAdapter.getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	@Override
	public void setEmptyTextRightList(String msg) {
		TextView tv= (TextView)findViewById(R.id.listRightEmptyText);
		tv.setText(msg);
	}
	
	@Override
	public void setSearchBarHintText(CharSequence hint) {
		inputSearch.setHint(hint);
	}	

	@Override
	public void setLists(List<Item> listLeftContactsItem, List<Item> listRightContactsItem) {
		this.listLeftContactsItem = listLeftContactsItem;
		this.listRightContactsItem = listRightContactsItem;
		// A section marker left at the head of the caller's left list is removed, so the list
		// passed in is changed.
		if(listLeftContactsItem.size()>0 && listLeftContactsItem.get(0) instanceof SectionItem){
			listLeftContactsItem.remove(0);
		}
		
		//Right List view
		this.listRightAdapter = new CustomItemAdapter(context, R.layout.list_layout, this.listRightContactsItem);		
		if (containsSection(listRightContactsItem)) {
			listRightAdapter.setSection(true);
		}
		listRightView.setAdapter(listRightAdapter);

		// Left List view
		this.listLeftAdapter = new CustomItemAdapter(context, R.layout.list_layout, this.listLeftContactsItem);
		if (containsSection(listLeftContactsItem)) {
			listLeftAdapter.setSection(true);
		}
		listLeftView.setAdapter(listLeftAdapter);
		listRightView.setEmptyView(findViewById(R.id.listRightEmptyText));
		
		checkElementsToShow();
	}

	/**Rend visible ou gone le FAB
	 * 
	 */
	private void checkElementsToShow() {
		if (listRightAdapter!=null && listRightAdapter.getCount() ==0) {
			fab.setVisibility(View.GONE);
		} else {
			fab.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public boolean containsSection(List<Item> listOfItems) {
		boolean sectionFound = false;
		for (Item item : listOfItems) {
			if(item.isSection()){
				sectionFound = true;
				break;
			}			
		}
		return sectionFound;
	}

	@Override
	public void notifyDataSetChanged() {
		listLeftAdapter.notifyDataSetChanged();
		listRightAdapter.notifyDataSetChanged();
		checkElementsToShow();
	}

	/**
	 * Unlike a tap, this bulk move leaves any section marker in place and does not clear the
	 * search text.
	 */
	@Override
	public void moveContactsToRight(List<Item> listOfItemToMove) {
		for(Item item : listOfItemToMove){
			listRightContactsItem.add(item);
			listLeftContactsItem.remove(item);
			// Removes the item from both the list and the adapter, as moveToRightAction does.
			listLeftAdapter.remove(item);
		}
		listRightAdapter.notifyDataSetChanged();
		listLeftAdapter.notifyDataSetChanged();
		if(listChangeListener!=null){
			listChangeListener.onListChangeListener();
		}		
		checkElementsToShow();
	}
	
	/**
	 * Example: right [A,B], left [X] gives left [S,X] once the marker S is added, then [A,S,X],
	 * then [B,A,S,X]. Each item is inserted at index 0, so the returned items land in reverse
	 * order above the marker.
	 */
	@Override
	public void clearContactsRight() {
		int nb = listRightView.getCount();

		// The marker is only added once per session of moves, tracked by isSectionAdded rather
		// than by the adapter.
		if (nb>0 && !isSectionAdded) {
			listLeftContactsItem.add(0,new SectionItem(""));
			isSectionAdded  = true;
			listLeftAdapter.setSection(isSectionAdded);				
		}
		
		for(int i=0; i<nb; i++){
			Item item = listRightContactsItem.get(i);
			listLeftContactsItem.add(0,item);			
		}
		listLeftAdapter.notifyDataSetChanged();
		
		// Clears the caller's right list in place after copying it, so getSelectedItems then
		// returns an empty list.
		listRightContactsItem.clear();
		listRightAdapter.notifyDataSetChanged();
		
		if(listChangeListener!=null){
			listChangeListener.onListChangeListener();
		}		
		checkElementsToShow();
	}

	/**
	 * Puts the tapped right item at the top of the left list, above a section marker that is added
	 * when the left adapter has none, and flags GuiContact items as favourites.
	 */
	private void moveToLeftAction(View view) {
		int position = listRightView.getCheckedItemPosition();
		if (position >= 0 || listRightView.getCount() <= 0) {
			Item item = listRightAdapter.getItem(position);
			// An item already on the left is not added a second time but is still removed from the
			// right.
			if(!listLeftContactsItem.contains(item)){
				if (!listLeftAdapter.hasSection()) {
					//on ajoute un sectionned à gauche si y en a pas
					listLeftContactsItem.add(0,new SectionItem(""));
					isSectionAdded  = true;
					listLeftAdapter.setSection(isSectionAdded);				
				}
				//Marquer le GuiContact comme favori
				if (item instanceof GuiContact) {
					GuiContact guiContact = (GuiContact)item;
					guiContact.setFavori(true);
				}
				listLeftContactsItem.add(0,item);
				listLeftAdapter.notifyDataSetChanged();
			}
			listRightContactsItem.remove(item);
			listRightAdapter.notifyDataSetChanged();
			// Re-applies the current search so the item put back respects the active filter.
			if (inputSearch.getText().length() > 0) {
				// maj de l'abapter de gauche de recherche
				listLeftAdapter.getFilter().filter(inputSearch.getText());
			}
			if (listChangeListener != null) {
				listChangeListener.onListChangeListener();
			}
			checkElementsToShow();
		}
	}

	/**
	 * Moves the tapped left row to the end of the right list, then clears the search so the whole
	 * left list shows again.
	 */
	private void moveToRightAction(View view) {
		int position = listLeftView.getCheckedItemPosition();
		if (position >= 0 ) {
			Item aItem = listLeftAdapter.getItem(position);
			listRightContactsItem.add(aItem);
			listRightAdapter.notifyDataSetChanged();
			listLeftContactsItem.remove(aItem);
			listLeftAdapter.remove(aItem);

			// Enlever la section si plus d'items
			if (listLeftAdapter.getCount() > 0
					&& listLeftAdapter.getItem(0) instanceof SectionItem) {
				listLeftContactsItem.remove(0);
				isSectionAdded  = false;
				listLeftAdapter.setSection(isSectionAdded);				
			}
			listLeftAdapter.notifyDataSetChanged();
			if (listChangeListener != null) {
				listChangeListener.onListChangeListener();
			}
			// Clearing the text also fires the TextWatcher; the explicit filter call repeats the
			// empty filter.
			inputSearch.setText("");
			listLeftAdapter.getFilter().filter(inputSearch.getText());
			checkElementsToShow();
		}
	}

	/**
	 * Returns the first number of the first contact whose display name matches exactly
	 * (String.equals). Contacts with that name but no numbers are skipped, and null is returned
	 * when nothing matches.
	 */
	private String getPhoneNumber(String displayName) {
		List<Contact> contactList  = DaoContact.getDaoContact(context).getContactList();
		String phoneNumber = null;
		for (Contact contact : contactList) {
			if (displayName.equals(contact.getDisplayName())) {
				// premier numéro du premier contact homonyme qui en a un
				Iterator<ContactPhoneNumber> iterator = contact.getContactPhoneList().iterator();
				if (iterator.hasNext()) {
					phoneNumber = iterator.next().getPhoneNumber();
					break;
				}
			}
		}
		return phoneNumber;
	}
		
	@Override
	public int getItemsRightCount() {
		return listRightAdapter.getCount();
	}

	@Override
	public int getItemsLeftCount() {
		return listLeftAdapter.getCount();
	}

	@Override
	public List<Item> getSelectedItems() {
		// Returns the live right-hand list, not a copy, so later moves change what the caller
		// holds.
		return listRightContactsItem;
	}

	@Override
	public void setOnAddItemListener(AddItemListener l) {
		// Always throws, so this layout cannot take an add-item listener.
		throw new RuntimeException("setOnAddItemListener not implemented here");
	}

	@Override
	public void setLeftListBoutonDefinition(ListBoutonDefinition listBtnDef) {
		// Always throws, so no left-list button can be set on this layout.
		throw new RuntimeException("setLeftListBoutonDefinition not implemented here");
	}
}
