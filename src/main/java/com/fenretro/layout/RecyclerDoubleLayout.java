/*
 * Shows two vertical lists side by side, with available items on the left and chosen items on the
 * right, and a search field that filters the left list. Tapping a left row moves it to the top of
 * the right list. Tapping a right row sends it back to the top of the left list as a favourite,
 * above a section separator that is inserted when none is shown. setLists creates both adapters,
 * so it must run before any move, search, count or notifyDataSetChanged. Every move refreshes the
 * empty-state views and calls the ListChangeListener when one is set.
 */
package com.fenretro.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenretro.ClearableEditText;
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

public class RecyclerDoubleLayout extends RelativeLayout implements BackHomeContactListLayout {

    /**
     * After setLists these are the same list objects the adapters hold as their data, so add and
     * remove calls on the adapters also change them.
     */
    List<Item> listLeftContactsItem;
    List<Item> listRightContactsItem;
    ListChangeListener listChangeListener;
    Context context;
    LinearLayoutManager mLayoutLeft;
    LinearLayoutManager mLayoutRight;
    /**
     * Set when moveToLeftAction inserts a separator and cleared when moveToRightAction drops one.
     */
    boolean isSectionAdded = false;
    FloatingActionButton fab;
    RecyclerView listLeftView;
    RecyclerView listRightView;
    TextView textViewEmptyListRight;
    FrameLayout frameListRight;
    Button btn_clear;
    ClearableEditText inputSearch;
    RecyclerItemAdapter listLeftAdapter;
    RecyclerItemAdapter listRightAdapter;
    private AddItemListener addItemListener = null;
    LayoutInflater inflater = null;
    private ListBoutonDefinition leftListBoutonDefinition;
    private Button listLeftButton;


    public RecyclerDoubleLayout(Context context) {
        super(context);
        initViews(context);
    }

    public RecyclerDoubleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecyclerDoubleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors run this. The layout must be inflated into this view first so that
     * the findViewById calls in both initializers find their children.
     */
    void initViews(Context context) {
        this.context = context;
        listChangeListener = null;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.recycler_double_layout, this, true);
        initializeListViews();
        initializeSearchContactField();
    }


    @Override
    public void initializeListViews() {
        listLeftView= (RecyclerView) findViewById(R.id.listViewLeft);
        listRightView= (RecyclerView) findViewById(R.id.listViewRight);
        textViewEmptyListRight= (TextView) findViewById(R.id.listRightEmptyText);
        frameListRight= (FrameLayout) findViewById(R.id.frameListRight);
        listLeftButton = (Button) findViewById(R.id.buttonLeftList);
        
        listLeftView.setHasFixedSize(false);
        // use a linear layout manager
        mLayoutLeft = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listLeftView.setLayoutManager(mLayoutLeft);

        listRightView.setHasFixedSize(false);

        // use a linear layout manager
        mLayoutRight = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listRightView.setLayoutManager(mLayoutRight);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.attachToRecyclerView(listRightView);
        // Tapping the button sends every right row back to the left list.
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearContactsRight();
            }
        });
        // No adapter exists yet, so this takes the non-empty branch: the right list, the button
        // and the bordered frame are shown.
        checkElementsToShow();
    }

    @Override
    public void setOnListChangeListener(ListChangeListener listener) {
        this.listChangeListener = listener;
    }

    /**
     * The empty state is used only when an adapter exists and has zero rows. A null adapter counts
     * as non-empty.
     */
    private void checkElementsToShow() {
        if(listRightAdapter!=null && listRightAdapter.getItemCount()==0) {
            fab.setVisibility(INVISIBLE);
            listRightView.setVisibility(INVISIBLE);
            textViewEmptyListRight.setVisibility(View.VISIBLE);
            frameListRight.setBackgroundResource(R.drawable.list_background);
        } else {
            fab.setVisibility(View.VISIBLE);
            listRightView.setVisibility(View.VISIBLE);
            textViewEmptyListRight.setVisibility(View.GONE);
            frameListRight.setBackgroundResource(R.drawable.ic_rectangle_border);
        }
    }

    @Override
    public void initializeSearchContactField() {
        inputSearch = (ClearableEditText) findViewById(R.id.inputDoubleSearchText);
        EditText editText = inputSearch.getEditText();
        inputSearch.setVisibleSearchImg(View.VISIBLE);

        editText.addTextChangedListener(new TextWatcher() {

            // Every keystroke refilters the left adapter, so setLists must have run before the
            // user can type. The add button shows only when an AddItemListener is set and the text
            // is an optional leading plus followed by five or more digits. For example, "+12345"
            // shows it, while "1234" or "12a45" hide it.
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                listLeftAdapter.getFilter().filter(cs);
                if (addItemListener != null) {
                    if (cs.toString().matches("^[+]{0,1}[0-9]{5,}$")) {
                        inputSearch.getBtnAdd().setVisibility(View.VISIBLE);
                    } else {
                        inputSearch.getBtnAdd().setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        Button btnAdd = inputSearch.getBtnAdd();
        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addItemListener!=null) {
                    // The listener turns the typed text into an Item. A null result means nothing
                    // changes. An accepted item goes on top of the right list, and clearing the
                    // field refilters the left list with empty text.
                    Item item = addItemListener.onAddItemListener(inputSearch.getEditText().getText().toString());
                    if(item!=null) {
                        listRightAdapter.add(item, 0);
                        inputSearch.setText("");
                        checkElementsToShow();
                        if (listChangeListener != null) {
                            listChangeListener.onListChangeListener();
                        }
                    }
                }
            }
        });

    }

    /**
     * Every img tag resolves to this one drawable, whatever its src. Bounds are set to the
     * intrinsic size so the image span has a size to draw with.
     */
    private Html.ImageGetter imgGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            drawable = RecyclerDoubleLayout.this.getResources().getDrawable(R.drawable.ic_list_transmission);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    @Override
    public void setEmptyTextRightList(String message) {
        // The message is inserted into the markup unescaped, so it is parsed as HTML. The icon
        // sits in its own paragraph above it.
        String htmlContent="<html><body><p><img src=\"icon.png\"/></p>"+message+"</body></html>";
        textViewEmptyListRight.setText(Html.fromHtml(htmlContent, imgGetter, null));
    }

    @Override
    public void setSearchBarHintText(CharSequence message) {
        inputSearch.setHint(message);
    }

    @Override
    public void setLists(List<Item> listLeftContactsItem, List<Item> listRightContactsItem) {
        this.listLeftContactsItem = listLeftContactsItem;
        this.listRightContactsItem = listRightContactsItem;
        // A leading SectionItem is removed before the adapter copies the list, so no separator
        // shows until moveToLeftAction adds one.
        if(listLeftContactsItem.size()>0 && listLeftContactsItem.get(0) instanceof SectionItem) {
            listLeftContactsItem.remove(0);
        }
        // specify an adapter
        listRightAdapter = new RecyclerItemAdapter(context, listRightContactsItem);
        listRightView.setAdapter(listRightAdapter);
        // specify an adapter
        listLeftAdapter = new RecyclerItemAdapter(context, listLeftContactsItem);
        listLeftView.setAdapter(listLeftAdapter);
        listLeftAdapter.setOnItemClickListener(new RecyclerItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter<?> parent, View view, Item item, int position) {
                view.setSelected(true);
                moveToRightAction(item);
            }
        });
        listLeftAdapter.setOnItemLongClickListener(new RecyclerItemAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.Adapter<?> adapter, View view, Item item, int position) {
                if(item instanceof GuiContact) {
                    GuiContact contact = (GuiContact) item;
                    // On the left, a long press toggles the phone display only when both a number
                    // and a name exist and differ ignoring case, so a contact named by its number
                    // is not shown twice. The right list's long press below toggles without this
                    // check.
                    if(contact.getPhoneNumber()!=null && contact.getDisplayName()!=null && !contact.getPhoneNumber().equalsIgnoreCase(contact.getDisplayName())) {
                        contact.setDisplayPhoneNumber(!contact.isDisplayPhoneNumber());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        listRightAdapter.setOnItemClickListener(new RecyclerItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter<?> parent, View view, Item item, int position) {
                view.setSelected(true);
                moveToLeftAction(item);
            }
        });
        listRightAdapter.setOnItemLongClickListener(new RecyclerItemAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.Adapter<?> adapter, View view, Item item, int position) {
                if(item instanceof GuiContact) {
                    GuiContact contact = (GuiContact) item;
                    contact.setDisplayPhoneNumber(!contact.isDisplayPhoneNumber());
                    adapter.notifyDataSetChanged();
                }
            }
        });
        checkElementsToShow();
    }

    @Override
    public boolean containsSection(List<Item> listOfItems) {
        // Stops at the first section found. An empty list gives false.
        boolean containsSection = false;
        for (Item item : listOfItems) {
         if(item.isSection()) {
             containsSection = true;
             break;
         }
        }
        return containsSection;
    }

    @Override
    public void notifyDataSetChanged() {
        // Both adapters must already exist, which means setLists has run.
        listLeftAdapter.notifyDataSetChanged();
        listRightAdapter.notifyDataSetChanged();
        checkElementsToShow();
    }


    @Override
    public void moveContactsToRight(List<Item> listOfItemToMove) {
        // Each item is appended to the right backing list and removed from the left backing list
        // and the left adapter. The right adapter is only told to rebind, and the listener fires
        // once per call rather than once per item.
        for (Item item : listOfItemToMove) {
            listRightContactsItem.add(item);
            listLeftContactsItem.remove(item);
            listLeftAdapter.remove(item);
        }
        listRightAdapter.notifyDataSetChanged();
        listLeftAdapter.notifyDataSetChanged();
        if(listChangeListener!=null) listChangeListener.onListChangeListener();
        checkElementsToShow();
    }

    @Override
    public void clearContactsRight() {
        // The count is read once because each moveToLeftAction removes the row at index 0 and
        // shrinks the adapter. With three rows the loop runs three times, each time on the current
        // first row.
        int count = listRightAdapter.getItemCount();
        for (int i = 0; i < count; i++) {
            Item item = listRightAdapter.getItem(0);
            moveToLeftAction(item);
        }
        checkElementsToShow();
    }


    private void moveToLeftAction(Item item) {
        // The list is scrolled only when its first row is already visible, so the row inserted at
        // position 0 comes into view. A user scrolled further down is left where they are.
        if(listLeftAdapter.getItemCount()>0 && mLayoutLeft.findFirstVisibleItemPosition()==0) {
            listLeftView.scrollToPosition(0);
        }
        // contains checks the full backing list, not just the filtered rows, so an item already on
        // the left is not added twice. It is still removed from the right either way.
        if(!listLeftContactsItem.contains(item)) {
            // The separator goes in at 0 first and the item then at 0 above it, giving [item,
            // separator, ...]. Marking the contact favori matches where the filter places
            // favourites, above the separator.
            if(!listLeftAdapter.hasSection()) {
                SectionItem section = new SectionItem("");
                listLeftAdapter.add(section, 0);
                listLeftAdapter.notifyDataSetChanged();
                isSectionAdded = true;
            }
            if(item instanceof GuiContact) {
                GuiContact contact = (GuiContact) item;
                contact.setFavori(true);
            }
            listLeftAdapter.add(item,0);
        }
        listRightAdapter.remove(item);
        if(listChangeListener!=null) listChangeListener.onListChangeListener();
        checkElementsToShow();
    }


    private void moveToRightAction(Item item) {
        if(listRightAdapter.getItemCount()>0 && mLayoutRight.findFirstVisibleItemPosition()==0) {
            listRightView.scrollToPosition(0);
        }
        listLeftAdapter.remove(item);
        // After the removal, a SectionItem at index 0 means no favourite remains above it, so the
        // separator is dropped too.
        if(listLeftAdapter.getItemCount()>0 && listLeftAdapter.getItem(0) instanceof SectionItem) {
            listLeftAdapter.remove(listLeftAdapter.getItem(0));
            listLeftAdapter.notifyDataSetChanged();
            isSectionAdded = false;
        }
        // The adapter's add also puts the item in listRightContactsItem, its data list.
        listRightAdapter.add(item,0);
        // Clearing the field fires onTextChanged, which refilters the left list with empty text so
        // all remaining items show again.
        inputSearch.setText("");
        if(listChangeListener!=null) listChangeListener.onListChangeListener();
        checkElementsToShow();
    }



    /**
     * Matches the display name exactly and case-sensitively against every stored contact. Returns
     * null when no contact matches or no matching contact has a number.
     */
    private String getPhoneNumber(String name) {
        List<Contact> contactList = DaoContact.getDaoContact(context).getContactList();
        String phoneNumber = null;
        for (Contact contact : contactList) {
            if (!name.equals(contact.getDisplayName())) continue;
            // first phone number of the first matching contact that has one
            Iterator<ContactPhoneNumber> iterator = contact.getContactPhoneList().iterator();
            if (iterator.hasNext()) {
                ContactPhoneNumber contactPhoneNumber = iterator.next();
                phoneNumber = contactPhoneNumber.getPhoneNumber();
                break;
            }
        }
        return phoneNumber;
    }


    @Override
    public int getItemsRightCount() {
        // Counts only the rows currently displayed by the right adapter, which is its filtered
        // list.
        return this.listRightAdapter.getItemCount();
    }

    public int getItemsLeftCount() {
        return this.listLeftAdapter.getItemCount();
    }

    @Override
    public List<Item> getSelectedItems() {
        // getItemList builds a new list, so callers can change it without touching the adapter.
        return listRightAdapter.getItemList();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The state is passed on to both RecyclerViews because setting it on the container alone
        // does not change its children.
        super.setEnabled(enabled);
        this.listLeftView.setEnabled(enabled);
        this.listRightView.setEnabled(enabled);
    }

    @Override
    public void setOnAddItemListener(AddItemListener listener) {
        this.addItemListener = listener;
        // The button stays hidden until the text matches the number pattern checked in
        // onTextChanged.
        inputSearch.getBtnAdd().setVisibility(View.GONE);
    }

    @Override
    public void setLeftListBoutonDefinition(ListBoutonDefinition leftListBoutonDefinition) {
        this.leftListBoutonDefinition = leftListBoutonDefinition;
        // The button becomes visible only once a definition is supplied, and its label comes from
        // that definition.
        this.listLeftButton.setVisibility(VISIBLE);
        this.listLeftButton.setText(leftListBoutonDefinition.getLabel());
        this.listLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerDoubleLayout.this.leftListBoutonDefinition.onClickListener();
            }
        });
    }
}
