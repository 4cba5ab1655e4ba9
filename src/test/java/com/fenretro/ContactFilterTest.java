/*
 * Tests the contact pickers over three contacts, of which Bob is the only favourite. It checks
 * both adapters' search filters and the two-list picker. The filter helper starts an asynchronous
 * Filter and pumps the main looper until the listener reports completion. It tries for up to 500
 * rounds of 10 ms, about 5 seconds, then fails.
 */
package com.fenretro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;

import com.fenretro.layout.RecyclerDoubleLayout;
import com.fenretro.layout.RecyclerItemAdapter;
import com.fenretro.util.ApplicationContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The contact pickers: a tapped contact chosen, the search's match by name or number, favourites
 * above the section.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFilterTest {

	private static GuiContact contact(String name, String number, boolean favori) {
		GuiContact contact = new GuiContact();
		contact.setDisplayName(name);
		contact.setPhoneNumber(number);
		contact.setFavori(favori);
		return contact;
	}

	/**
	 * A new list on each call, so a picker that moves items in one test cannot change the data of
	 * another.
	 */
	private static List<Item> contacts() {
		List<Item> items = new ArrayList<Item>();
		items.add(contact("Alice", "0611", false));
		items.add(contact("Bob", "0622", true));
		items.add(contact("Carla", "0733", false));
		return items;
	}

	static void filter(Filter filter, String text) {
		final AtomicBoolean done = new AtomicBoolean();
		filter.filter(text, new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				done.set(true);
			}
		});
		for (int i = 0; i < 500 && !done.get(); i++) {
			// Filter results are published on the main looper, so it must be idled for
			// onFilterComplete to run.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Fails if the filter never completed within the 500 rounds.
		assertTrue(done.get());
	}

	@Test
	public void customItemAdapterMatchesNameOrNumberWithFavouritesFirst() {
		CustomItemAdapter adapter = new CustomItemAdapter(ApplicationContextProvider.getContext(), R.layout.list_layout, contacts());

		// "06" matches Alice's 0611 and Bob's 0622 but not Carla's 0733. That gives 3 rows:
		// favourite Bob, a section row, then Alice.
		filter(adapter.getFilter(), "06");
		assertEquals(3, adapter.getCount());
		assertEquals("Bob", ((GuiContact) adapter.getItem(0)).getDisplayName());
		assertTrue(adapter.getItem(1).isSection());
		assertEquals("Alice", ((GuiContact) adapter.getItem(2)).getDisplayName());

		// Lower-case "carl" still finds Carla, so the match ignores case. No favourite matches,
		// and the count of 1 shows no section row is added.
		filter(adapter.getFilter(), "carl");
		assertEquals(1, adapter.getCount());
		assertEquals("Carla", ((GuiContact) adapter.getItem(0)).getDisplayName());
	}

	@Test
	public void aContactTappedInThePickerIsChosenOnce() {
		RecyclerDoubleLayout picker = new RecyclerDoubleLayout(ApplicationContextProvider.getContext());
		List<Item> chosen = new ArrayList<Item>();
		picker.setLists(contacts(), chosen);
		RecyclerView left = (RecyclerView) picker.findViewById(R.id.listViewLeft);
		// Without a measure and layout the RecyclerView creates no child views, and getChildAt(0)
		// would be null.
		left.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		left.layout(0, 0, 480, 2000);
		// The first row is Alice; tapping her must add her exactly once to the chosen list passed
		// to setLists.
		left.getChildAt(0).performClick();
		assertEquals(1, chosen.size());
		assertEquals("Alice", ((GuiContact) picker.getSelectedItems().get(0)).getDisplayName());
	}

	@Test
	public void recyclerItemAdapterMatchesNameOrNumberWithFavouritesFirst() {
		RecyclerItemAdapter adapter = new RecyclerItemAdapter(ApplicationContextProvider.getContext(), contacts());

		// "2" appears only in Bob's 0622. The count of 2 means the section row still follows the
		// favourites when nothing is listed below it.
		filter(adapter.getFilter(), "2");
		assertEquals(2, adapter.getItemCount());
		assertEquals("Bob", ((GuiContact) adapter.getItem(0)).getDisplayName());
		assertTrue(adapter.getItem(1).isSection());

		// Upper-case "ALI" matches Alice by name, again ignoring case.
		filter(adapter.getFilter(), "ALI");
		assertEquals(1, adapter.getItemCount());
		assertEquals("Alice", ((GuiContact) adapter.getItem(0)).getDisplayName());
	}
}
