/*
 * Runs the backup screen once against a database holding known rows and once with external storage
 * missing, checking the toast text and the copied file.
 */
package com.raltalin.enceinte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.raltalin.enceinte.db.DbAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

	@Test
	public void backupMenuCopiesTheDatabaseToExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EnceinteActivity lMain = Robolectric.buildActivity(EnceinteActivity.class).setup().get();
		DbAdapter lDb = new DbAdapter(lMain);
		lDb.createTaille("50", "2026-03-01");
		lDb.createTaille("51", "2026-04-01");

		// The menu item only starts SaveActivity. The test builds that activity from the captured
		// intent to run the copy.
		shadowOf(lMain).clickMenuItem(R.id.backupdatabase);
		Intent lIntent = shadowOf(lMain).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), lIntent.getComponent().getClassName());
		Robolectric.buildActivity(SaveActivity.class, lIntent).setup();

		// The expected path is the backup folder followed by the database file name.
		File lBackup = new File(Environment.getExternalStorageDirectory(), "pregnant/pregnant");
		assertEquals(lMain.getString(R.string.backupok, lBackup.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
		// Opening the copy read-only and counting its taille rows shows that both rows created
		// above reached the copied file.
		SQLiteDatabase lCopy = SQLiteDatabase.openDatabase(lBackup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, lCopy.rawQuery("select * from taille", null).getCount());
		lCopy.close();
	}

	@Test
	public void backupTellsWhenExternalStorageIsMissing() {
		// A removed card takes the not-mounted branch, so no file is touched and the screen still
		// finishes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SaveActivity lSave = Robolectric.buildActivity(SaveActivity.class).setup().get();

		assertEquals(lSave.getString(R.string.backupnotmounted), ShadowToast.getTextOfLatestToast());
		assertTrue(lSave.isFinishing());
	}
}
