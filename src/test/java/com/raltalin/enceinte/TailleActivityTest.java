/*
 * Exercises the size list and its add/edit form together. Each test opens the list from the main
 * menu, fills AddTailleActivity from the intent the list started, and hands the result back, so
 * the list shows its toast or warning and reloads. Rows are grouped by month and year, newest
 * first.
 */
package com.raltalin.enceinte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raltalin.enceinte.db.DbAdapter;
import com.raltalin.enceinte.utils.DatesUtils;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TailleActivityTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own list screen.
	 */
	private final TailleActivity mList = openFromTheMainMenu();

	private static TailleActivity openFromTheMainMenu() {
		EnceinteActivity lMain = Robolectric.buildActivity(EnceinteActivity.class).setup().get();
		shadowOf(lMain).clickMenuItem(R.id.taille);
		return Robolectric.buildActivity(TailleActivity.class, shadowOf(lMain).getNextStartedActivity()).setup().get();
	}

	/** Fills AddTailleActivity as started by the list, saves, and hands its result back to the list. */
	private void save(final Intent pStarted, final String pTaille, final int pYear, final int pMonth, final int pDay) {
		AddTailleActivity lAdd = Robolectric.buildActivity(AddTailleActivity.class, pStarted).setup().get();
		((EditText) lAdd.findViewById(R.id.tailleValue)).setText(pTaille);
		((DatePicker) lAdd.findViewById(R.id.tailleDate)).updateDate(pYear, pMonth, pDay);
		lAdd.findViewById(R.id.tailleSave).performClick();
		ShadowActivity lShadow = shadowOf(lAdd);
		// Without handing the result back, the list would neither show the message nor reload its
		// rows.
		shadowOf(mList).receiveResult(pStarted, lShadow.getResultCode(), lShadow.getResultIntent());
	}

	private Intent add() {
		shadowOf(mList).clickMenuItem(R.id.addtaille);
		// That intent carries no _id, so the form creates a new row.
		return shadowOf(mList).getNextStartedActivityForResult().intent;
	}

	/** Texts of the row: size, unit label and date. */
	private String row(final int pGroup, final int pChild) {
		View lRow = mList.getExpandableListAdapter().getChildView(pGroup, pChild, false, null, null);
		return ((TextView) lRow.findViewById(R.id.text1)).getText() + " "
				+ ((TextView) lRow.findViewById(R.id.text2)).getText() + " "
				+ ((TextView) lRow.findViewById(R.id.text3)).getText();
	}

	private static Object group(final TailleActivity pList, final int pGroup) {
		return ((Map<?, ?>) pList.getExpandableListAdapter().getGroup(pGroup)).get("NAME");
	}

	private static String month(final int pYear, final int pMonth) {
		// Calendar months are zero-based, so a month argument of 5 is the sixth month.
		return new SimpleDateFormat("MMMM yy").format(new GregorianCalendar(pYear, pMonth, 1).getTime());
	}

	private static String day(final int pYear, final int pMonth, final int pDay) {
		return DatesUtils.SIMPLE_DATE_FORMAT.format(new GregorianCalendar(pYear, pMonth, pDay).getTime());
	}

	@Test
	public void addedSizeIsListedUnderItsMonth() {
		save(add(), "48", 2026, 5, 12);

		assertEquals(mList.getString(R.string.taillesaved), ShadowToast.getTextOfLatestToast());
		assertEquals(month(2026, 5), group(mList, 0));
		assertEquals("48 cm " + day(2026, 5, 12), row(0, 0));
	}

	@Test
	public void tappedRowIsEdited() {
		save(add(), "48", 2026, 5, 12);
		ExpandableListView lView = mList.getExpandableListView();
		lView.expandGroup(0);
		// Position 0 is the expanded group header, so position 1 is its first child.
		lView.performItemClick(null, 1, 0);
		Intent lEdit = shadowOf(mList).getNextStartedActivityForResult().intent;
		assertTrue(lEdit.hasExtra("_id"));
		AddTailleActivity lAdd = Robolectric.buildActivity(AddTailleActivity.class, lEdit).setup().get();
		assertEquals("48", ((EditText) lAdd.findViewById(R.id.tailleValue)).getText().toString());

		// The same date is accepted because the duplicate-date check runs only for new rows. The
		// single remaining child shows the row was updated, not added.
		save(lEdit, "49,5", 2026, 5, 12);

		assertEquals(1, mList.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("49,5 cm " + day(2026, 5, 12), row(0, 0));
	}

	@Test
	public void deleteEntryRemovesTheRow() {
		save(add(), "48", 2026, 5, 12);
		final long lPacked = ExpandableListView.getPackedPositionForChild(0, 0);
		// The overridden menu info aims the delete at the first child of the first group.
		RoboMenuItem lDelete = new RoboMenuItem(Menu.FIRST) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new ExpandableListView.ExpandableListContextMenuInfo(null, lPacked, 0);
			}
		};
		mList.onContextItemSelected(lDelete);

		// Removing the only row also removes its month group.
		assertEquals(0, mList.getExpandableListAdapter().getGroupCount());
		assertTrue(new DbAdapter(mList).isEmptyTaille());
	}

	@Test
	public void emptySizeIsRefusedWithAWarning() {
		// The value is trimmed before the empty check, so a single space counts as empty. Nothing
		// is stored, and the list shows the message in a dialog.
		save(add(), " ", 2026, 5, 12);

		AlertDialog lWarning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mList.getString(R.string.tailleempty), shadowOf(lWarning).getMessage());
		assertTrue(new DbAdapter(mList).isEmptyTaille());
	}

	@Test
	public void secondSizeOnTheSameDateIsRefused() {
		save(add(), "48", 2026, 5, 12);
		save(add(), "50", 2026, 5, 12);

		assertEquals(mList.getString(R.string.tailleexists), shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage());
		// The first size is still the only one for that date.
		assertEquals("48 cm " + day(2026, 5, 12), row(0, 0));
	}

	@Test
	public void rowsAreGroupedByMonthAndYearNewestFirst() {
		DbAdapter lDb = new DbAdapter(mList);
		lDb.createTaille("40", "2025-03-10");
		lDb.createTaille("50", "2026-03-05");
		lDb.createTaille("51", "2026-03-20");
		lDb.createTaille("53", "2026-04-01");
		// A new list built after direct inserts reads all four rows. They span two months of one
		// year and one month of the year before.
		TailleActivity lList = Robolectric.buildActivity(TailleActivity.class).setup().get();
		ExpandableListAdapter lAdapter = lList.getExpandableListAdapter();

		// Newest first: one row in the later month, two in the earlier month of the same year, and
		// one in the older year.
		assertEquals(3, lAdapter.getGroupCount());
		assertEquals(1, lAdapter.getChildrenCount(0));
		assertEquals(2, lAdapter.getChildrenCount(1));
		assertEquals(1, lAdapter.getChildrenCount(2));
		assertEquals(month(2026, 3), group(lList, 0));
		assertEquals(month(2025, 2), group(lList, 2));
	}
}
