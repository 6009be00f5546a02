/*
 * Walks the weight table through create, existence check, ordered listing, fetch, update and
 * delete.
 */
package com.raltalin.enceinte.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

	/**
	 * Reads the weight on the current row, then advances, so successive calls walk the cursor. No
	 * first move is made, so cursors come back on their first row.
	 */
	private static String poids(final Cursor pCursor) {
		String lPoids = pCursor.getString(pCursor.getColumnIndexOrThrow(DbAdapter.KEY_POIDS));
		pCursor.moveToNext();
		return lPoids;
	}

	@Test
	public void weightsAreCreatedListedFetchedUpdatedAndDeleted() {
		DbAdapter lDb = new DbAdapter(RuntimeEnvironment.getApplication());
		assertTrue(lDb.isEmpty());
		assertFalse(lDb.existsPoids("2026-03-01"));

		long lFirst = lDb.createPoids("62", "2026-03-01");
		long lSecond = lDb.createPoids("60", "2026-02-01");
		assertFalse(lDb.isEmpty());
		assertTrue(lDb.existsPoids("2026-03-01"));

		// The order follows the date text, which in year-month-day form matches calendar order.
		Cursor lAsc = lDb.fetchAllPoidsByDate("asc");
		assertEquals("60", poids(lAsc));
		assertEquals("62", poids(lAsc));
		Cursor lDesc = lDb.fetchAllPoidsByDate("desc");
		assertEquals("62", poids(lDesc));
		assertEquals("60", poids(lDesc));

		assertTrue(lDb.updatePoids(lFirst, "63", "2026-03-02"));
		Cursor lFetched = lDb.fetchPoids(lFirst);
		assertEquals("2026-03-02", lFetched.getString(lFetched.getColumnIndexOrThrow(DbAdapter.KEY_DATE)));
		assertEquals("63", poids(lFetched));
		// The update moved the row to a new date, so the old date no longer exists.
		assertFalse(lDb.existsPoids("2026-03-01"));

		assertTrue(lDb.deletePoids(lFirst));
		assertTrue(lDb.deletePoids(lSecond));
		// Deleting an id that is already gone returns false.
		assertFalse(lDb.deletePoids(lSecond));
		assertTrue(lDb.isEmpty());
	}
}
