/*
 * Copies the app's database file into a folder on external storage, reports the outcome in a long
 * toast and closes at once. The activity sets no layout, so the toast is all the user sees. If the
 * storage is not mounted, no copy is attempted.
 */
package com.raltalin.enceinte;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.raltalin.enceinte.db.DbAdapter;
import com.raltalin.enceinte.utils.Constantes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copy the database into the pregnant folder of the external storage, tell the user and close
 */
public class SaveActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String lMessage;

		// Any state other than mounted, read-only included, is refused.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			lMessage = getString(R.string.backupnotmounted);
		} else {
			File lFolder = new File(Environment.getExternalStorageDirectory(), Constantes.PREGNANT_FOLDER);
			File lBackup = new File(lFolder, DbAdapter.DATABASE_NAME);
			try {
				// Does nothing when the folder already exists, so repeated backups reuse it.
				Files.createDirectories(lFolder.toPath());
				// REPLACE_EXISTING overwrites the previous backup; without it the copy throws
				// FileAlreadyExistsException, an IOException, and lands in the failure message.
				Files.copy(getDatabasePath(DbAdapter.DATABASE_NAME).toPath(), lBackup.toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				lMessage = getString(R.string.backupok, lBackup.getAbsolutePath());
			} catch (IOException e) {
				// The exception text goes into the message so the user sees the cause.
				lMessage = getString(R.string.backupko, e.toString());
			}
		}

		Toast.makeText(this, lMessage, Toast.LENGTH_LONG).show();
		finish();
	}
}
