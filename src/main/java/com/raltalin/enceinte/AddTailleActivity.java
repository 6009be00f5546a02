package com.raltalin.enceinte;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.raltalin.enceinte.db.DbAdapter;
import com.raltalin.enceinte.utils.Constantes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Add a size, or edit the one whose id is given in the "_id" extra. The message of the result is
 * the action of the returned intent.
 */
public class AddTailleActivity extends Activity {

	/** Handle all extern call to the db */
	private DbAdapter mDbHelper;

	/** Size field */
	private EditText mTaille;

	/** Date of the size */
	private DatePicker mDate;

	/** Id of the edited size, null for a new one */
	private Long mRowId;

	/** Format of the dates in the database */
	private SimpleDateFormat mDatabaseFormat;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_taille);

		mDbHelper = new DbAdapter(this);
		mDatabaseFormat = new SimpleDateFormat(getText(R.string.database_format).toString());
		mTaille = (EditText) findViewById(R.id.tailleValue);
		mDate = (DatePicker) findViewById(R.id.tailleDate);

		if (getIntent().hasExtra("_id")) {
			mRowId = getIntent().getLongExtra("_id", 0);
			Cursor lCursor = mDbHelper.fetchTaille(mRowId);
			mTaille.setText(lCursor.getString(lCursor.getColumnIndexOrThrow(DbAdapter.KEY_TAILLE)));
			try {
				Calendar lCalendar = new GregorianCalendar();
				lCalendar.setTime(mDatabaseFormat.parse(lCursor.getString(lCursor
						.getColumnIndexOrThrow(DbAdapter.KEY_DATE))));
				mDate.updateDate(lCalendar.get(Calendar.YEAR), lCalendar.get(Calendar.MONTH), lCalendar
						.get(Calendar.DAY_OF_MONTH));
			} catch (ParseException e) {
			}
			lCursor.close();
		}

		findViewById(R.id.tailleSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View pView) {
				save();
			}
		});
		findViewById(R.id.tailleCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View pView) {
				setResult(Constantes.RESULT_CANCEL, new Intent(getString(R.string.taillecancel)));
				finish();
			}
		});
	}

	/**
	 * Save the size and close with the result
	 */
	private void save() {
		String lTaille = mTaille.getText().toString().trim();
		String lDate = mDatabaseFormat.format(new GregorianCalendar(mDate.getYear(), mDate.getMonth(), mDate
				.getDayOfMonth()).getTime());

		int lResult = Constantes.RESULT_KO;
		int lMessage;

		if (lTaille.equals("")) {
			lMessage = R.string.tailleempty;
		} else if (mRowId == null && mDbHelper.existsTaille(lDate)) {
			lMessage = R.string.tailleexists;
		} else if (mRowId == null ? mDbHelper.createTaille(lTaille, lDate) != -1 : mDbHelper.updateTaille(mRowId,
				lTaille, lDate)) {
			lResult = Constantes.RESULT_OK;
			lMessage = R.string.taillesaved;
		} else {
			lMessage = R.string.tailleerror;
		}

		setResult(lResult, new Intent(getString(lMessage)));
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}
}
