/*
 * Binds a list of Items to rows that show either a section separator or a contact's name and,
 * optionally, phone number. It keeps two lists: data, the caller's own list object holding
 * everything, and filteredData, a copy holding what is displayed. Every position it reports or
 * accepts refers to filteredData. add and remove change both lists and post precise insert or
 * remove notifications, while getFilter rebuilds filteredData from data with favourites first and
 * asks for a full rebind. Click and long-click callbacks are attached to each row at bind time and
 * hand back the bound Item and the row's current position.
 */
package com.fenretro.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.fenretro.GuiContact;
import com.fenretro.Item;
import com.fenretro.R;
import com.fenretro.SectionItem;

import java.util.ArrayList;
import java.util.List;

public class RecyclerItemAdapter
        extends RecyclerView.Adapter<RecyclerItemAdapter.ViewHolder>{

    /**
     * The constructor replaces this with the list passed in, not a copy, so adds and removes here
     * also show up in the caller's list.
     */
    private List<Item> data = new ArrayList<Item>();
    /**
     * These are the visible rows. getItemCount, getItem and every callback position index into
     * this list.
     */
    private List<Item> filteredData = new ArrayList<Item>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RecyclerItemAdapter(Context context, List<Item> data) {
        super();
        this.data = data;
        this.filteredData = new ArrayList<Item>(data);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                            int i) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recyclerview_item_layout, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Rows are recycled, so every element is hidden first and only those that fit this item are
     * shown again. Otherwise a phone number from a previously bound contact could remain visible.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // fetch the item
        final Item i = filteredData.get(position);
        // hide every element before showing the relevant ones
        viewHolder.mTextView.setVisibility(View.GONE);
        viewHolder.mTextViewPhone.setVisibility(View.GONE);
        viewHolder.mSection.setVisibility(View.GONE);
        if(i!=null) {
            //display the section
            if(i.isSection()) {
                viewHolder.mSection.setVisibility(View.VISIBLE);
                // Section rows drop any listeners a recycled contact row carried, so tapping a
                // separator never triggers a callback.
                viewHolder.itemView.setOnClickListener(null);
                viewHolder.itemView.setOnLongClickListener(null);
                viewHolder.itemView.setLongClickable(false);
            } else {
                // Any item that is not a section is cast to GuiContact, so only these two kinds
                // may be in the lists.
                final GuiContact guiContact = (GuiContact) filteredData.get(position);
                // set text in the name textview from the arraylist
                viewHolder.mTextView.setText(guiContact.getDisplayName());
                viewHolder.mTextView.setVisibility(View.VISIBLE);
                // set text in the phone textview from the arraylist
                if(guiContact.getPhoneNumber()!=null && guiContact.isDisplayPhoneNumber()) {
                    viewHolder.mTextViewPhone.setText(guiContact.getPhoneNumber());
                    viewHolder.mTextViewPhone.setVisibility(View.VISIBLE);
                }

                // attach listeners to the view
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The contains check ignores a tap on a row whose item is no longer in the
                        // displayed list.
                        if (onItemClickListener != null && filteredData.contains(i)) {
                            onItemClickListener.onItemClick(RecyclerItemAdapter.this, viewHolder.itemView, i, viewHolder.getAdapterPosition());
                        }
                    }
                });
                viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onItemLongClickListener != null) {
                            onItemLongClickListener.onItemLongClick(RecyclerItemAdapter.this, viewHolder.itemView,
                                    i, viewHolder.getAdapterPosition());
                        }
                        // Returning true consumes the long press, so a click does not also fire.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * The item is inserted at the same index in both lists, so the index must fit both. Index 0,
     * which every caller here uses, always does.
     */
    public synchronized void add(Item item, int position) {
        data.add(position, item);
        filteredData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The index is looked up in filteredData. An item hidden by the current filter is therefore
     * left in data as well, and nothing changes.
     */
    public synchronized void remove(Item item) {
        int position = filteredData.indexOf(item);
        if(position!=-1) {
            filteredData.remove(position);
            data.remove(item);
            notifyItemRemoved(position);
        }
    }


    // Return the size of your contact list (invoked by the layout manager)
    @Override
    public int getItemCount() { return filteredData.size(); }

    public Item getItem(int position) { return filteredData.get(position); }
    /**
     * Returns a copy, so callers cannot alter the displayed rows through it.
     */
    public List<Item> getItemList() { return new ArrayList<Item>(filteredData); }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public static interface OnItemClickListener{
        public void onItemClick(RecyclerView.Adapter<?> parent, View view, Item item, int position);
    }
    public static interface OnItemLongClickListener{
        public void onItemLongClick(RecyclerView.Adapter<?> adapter, View view, Item item, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView mTextView;
        public TextView mTextViewPhone;
        public View mSection;
        public ViewHolder(View v){
            super(v);
            mTextView = (TextView)v.findViewById(R.id.lblListItem);
            mTextViewPhone = (TextView)v.findViewById(R.id.lblListPhoneNumber);
            mSection = v.findViewById(R.id.list_item_section_text);
        }
    }

    /**
     * Only displayed rows are scanned, so a separator the filter left out counts as absent.
     */
    public boolean hasSection() {
        boolean hasSection=false;
        for (Item item : filteredData) {
            if(item.isSection()) {
                hasSection = true;
                break;
            }
        }
        return hasSection;
    }

    public Filter getFilter() {
        // Each call returns a new Filter with its own diff lists. Following android.widget.Filter,
        // performFiltering runs on a worker thread and publishResults runs on the UI thread.
        return new Filter() {
            List<Item> listOfItemsToRemove= new ArrayList<Item>();
            List<Item> listOfItemsToAdd= new ArrayList<Item>();

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // These lists are cleared on every run because the same Filter instance may filter
                // more than once.
                listOfItemsToRemove.clear();
                listOfItemsToAdd.clear();
                FilterResults results = new FilterResults();
                boolean isFavoriSectionAdded = false;
                // Use the data for searching
                ArrayList<Item> filterResultsData = new ArrayList<Item>();
                // add and remove may change the lists on the UI thread meanwhile, so they are
                // copied under the same lock as those methods.
                List<Item> dataCopy;
                List<Item> filteredDataCopy;
                synchronized (RecyclerItemAdapter.this) {
                    dataCopy = new ArrayList<Item>(data);
                    filteredDataCopy = new ArrayList<Item>(filteredData);
                }

                // Section items in data are skipped, so any separator in the results is always a
                // newly created one.
                for (Item it : dataCopy ) {
                    if(!it.isSection()) {
                        GuiContact i = (GuiContact) it;

                        // Search for the matches with the search query
                        if (TextUtils.isEmpty(charSequence) || i.getDisplayName().toUpperCase().contains(charSequence.toString().toUpperCase())
                                || (i.getPhoneNumber() != null && i.getPhoneNumber().toUpperCase().contains(charSequence.toString().toUpperCase()))) {

                            // favorites go on top, above a section separator
                            if (i.isFavori()) {
                                if (!isFavoriSectionAdded) {
                                    isFavoriSectionAdded = true;
                                    filterResultsData.add(0, new SectionItem(""));
                                    filterResultsData.add(0, i);
                                } else {
                                    filterResultsData.add(1, i);
                                }
                            } else {
                                filterResultsData.add(i);
                            }
                        }
                    }
                }
                //saving the elements to remove
                for(Item item : filteredDataCopy) {
                    if(!filterResultsData.contains(item)) {
                        listOfItemsToRemove.add(item);
                    }
                }
                //saving the elements to add
                for(Item item : filterResultsData) {
                    if(!filteredDataCopy.contains(item)) {
                        listOfItemsToAdd.add(item);
                    }
                }
                //Saving the result in the tab
                results.values = filterResultsData;
                results.count = filterResultsData.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // Snapshot of the displayed rows as they were before this update.
                ArrayList<Item> previousFilteredData = new ArrayList<Item>(filteredData);

                // removing unecessary items
                for(Item item : listOfItemsToRemove) {
                    int position = previousFilteredData.indexOf(item);
                    if(position!=-1) {
                        filteredData.remove(item);
                    }
                }
                //replace the list with the filter results
                filteredData = (ArrayList<Item>) filterResults.values;
                //adding the data to original list
                for(Item item : listOfItemsToAdd) {
                    int position = previousFilteredData.indexOf(item);
                    if(position!=-1) {
                        filteredData.add(position, item);
                    }
                }

                // Rows can end up anywhere, so the whole list is rebound instead of sending
                // per-row notifications.
                notifyDataSetChanged();
            }

        };
    }

}
