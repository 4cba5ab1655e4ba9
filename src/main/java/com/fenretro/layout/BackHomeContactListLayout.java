/*
 * Declares the contract for a two-list contact picker with a search field. Callers hand in both
 * item lists, register callbacks and read back the chosen items. The nested abstract classes are
 * the callback types that implementations call back into.
 */
package com.fenretro.layout;

import com.fenretro.Item;

import java.util.List;

public interface BackHomeContactListLayout {

	
	/**
	 * Describes an extra button for the left list: the text it shows and the action run when it is
	 * tapped.
	 */
	public abstract class ListBoutonDefinition {
		public abstract String getLabel();
		public abstract void onClickListener();
	}
	
	public abstract class AddItemListener{
		/**
		 * @param text
		 *   texte tappé dans le champ de recherche
		 * @return
		 *   Item crée à partir de text
		 */
		public abstract Item onAddItemListener(String text);
	}
	
	/**
	 * Called with no arguments after items move between the two lists, so the listener has to
	 * re-read the counts or the selection itself.
	 */
	public abstract class ListChangeListener{
		public abstract void onListChangeListener();
	}
	
	
	
	public abstract void initializeListViews();
	public abstract void initializeSearchContactField();
	public abstract void setEmptyTextRightList(String msg);
	public abstract void setOnListChangeListener(ListChangeListener changeListener);
	public abstract void setLists(List<Item> listLeftContactsItem, List<Item> listRightContactsItem);
	/**
	 * Returns true as soon as one item reports itself as a section header.
	 */
	public abstract boolean containsSection(List<Item> listOfItems);
	public abstract void moveContactsToRight(List<Item> listOfItemToMove);
	public abstract void setSearchBarHintText(CharSequence hint);
	public abstract void notifyDataSetChanged();
	public abstract void clearContactsRight();
	public abstract int getItemsRightCount();
	public abstract int getItemsLeftCount();
	/**
	 * Items the user has chosen; in the two-list layout these are the right-hand items.
	 */
	public abstract List<Item> getSelectedItems();
	public abstract void setOnAddItemListener(AddItemListener l);
	public abstract void setLeftListBoutonDefinition(ListBoutonDefinition listBtnDef);
	public abstract void setEnabled(boolean enabled);
	public abstract void setVisibility(int visible);
}
