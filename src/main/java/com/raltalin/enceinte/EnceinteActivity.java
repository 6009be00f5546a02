/*
 * Shows a pregnancy summary worked out from three dates kept in a private preference file: last
 * period, conception and due date. A missing conception or due date is derived from the date
 * before it by adding a fixed number of days. onCreate binds the views, picks metric or alternate
 * weight and size tables, and calls calculateFields; onResume calls it again. calculateFields
 * fills the shared date strings and the first-use flags, then calls calculateAccouchement,
 * calculateGrossesse and calculateFecondation, which read those fields and write the text views. A
 * gallery, whose count comes from the week span, opens each image in a dialog. Open dialogs are
 * dismissed in onDestroy.
 */
package com.raltalin.enceinte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltalin.enceinte.db.DbAdapter;
import com.raltalin.enceinte.preferences.PreferencesActivity;
import com.raltalin.enceinte.utils.Constantes;
import com.raltalin.enceinte.utils.DatesUtils;
import com.raltalin.enceinte.utils.ImageAdapter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Main activity of the software, show  the different fields
 */
public class EnceinteActivity extends Activity {

	/** Text poid */
	private TextView mTextBebePoids;

	/** Text taille bebe */
	private TextView mTextBebeTaille;

	/** Text jour de fecondation */
	private TextView mTextDayFecondation;

	/** Text mois de fecondation */
	private TextView mTextMonthFecondation;

	/** Text semaine de fecondation */
	private TextView mTextWeekFecondation;

	/** Text jour de grossesse */
	private TextView mTextDayGrossesse;

	/** Text mois de grossesse */
	private TextView mTextMonthGrossesse;

	/** Text semaine de grossesse */
	private TextView mTextWeekGrossesse;

	/** Text jour de accouchement */
	private TextView mTextAccouchementDays;

	/** Text date de accouchement */
	private TextView mTextAccouchementDate;

	/** Text mois et semaine en cours */
	private TextView mTextMonth;

	/** date des regles */
	private String mDateRegles;

	/** date de fecondation */
	private String mDateFecondation;

	/** Date accouchement */
	private String mDateAccouchement;

	/** Preference partages */
	private SharedPreferences mCustomSharedPreference;

	/** Poids du bebe */
	private String[] mBebePoids;

	/** Taille du bebe */
	private String[] mBebeTaille;

	/** Is first use of the software for regles */
	private boolean mIsFirstUseRegles = false;

	/** Is first use of the software for fecondation */
	private boolean mIsFirstUseFecondation = false;

	/** Handle all extern call to the db */
	private DbAdapter mDbHelper;

	/** Alert dialog */
	private AlertDialog mAlertDialog;

	/** Image dialog */
	private AlertDialog mImageDialog;

	/** Help dialog */
	private AlertDialog mAlertHelp;

	/** Gallery */
	private Gallery mGallery;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle(getText(R.string.statistics));

		// The date patterns come from string resources, so they follow the device language, and
		// they are stored in the shared Constantes fields before any date is computed below.
		Constantes.DATE_FORMAT = getText(R.string.dateformat).toString();
		Constantes.DATE_FORMAT_COMPLETE = getText(R.string.dateformatComplete).toString();
		ScrollView lScroll = (ScrollView) findViewById(R.id.mainlayout);
		mTextMonth = (TextView) findViewById(R.id.Month);

		mTextDayFecondation = (TextView) findViewById(R.id.nbDayFecondation);
		mTextWeekFecondation = (TextView) findViewById(R.id.nbWeekFecondation);
		mTextMonthFecondation = (TextView) findViewById(R.id.nbMonthFecondation);
		mTextDayGrossesse = (TextView) findViewById(R.id.nbDayGrossesse);
		mTextWeekGrossesse = (TextView) findViewById(R.id.nbWeekGrossesse);
		mTextMonthGrossesse = (TextView) findViewById(R.id.nbMonthGrossesse);
		mTextAccouchementDate = (TextView) findViewById(R.id.accouchementDate);
		mTextAccouchementDays = (TextView) findViewById(R.id.accouchementDays);
		mTextBebeTaille = (TextView) findViewById(R.id.bebetaille);
		mTextBebePoids = (TextView) findViewById(R.id.bebepoids);

		// This private file holds the stored dates and the theme colour index; the unit choices
		// come from the default shared preferences instead.
		mCustomSharedPreference = getSharedPreferences("ENCEINTE_PREF", Activity.MODE_PRIVATE);
		mDbHelper = new DbAdapter(this);

		// The default is the localized "kilos" text itself, so with no saved choice the test below
		// selects the metric weight array.
		String lKilos = PreferenceManager.getDefaultSharedPreferences(this).getString("ENCEINTE_PREF_POIDS",
				getText(R.string.kilos).toString());

		String lTaille = PreferenceManager.getDefaultSharedPreferences(this).getString("ENCEINTE_PREF_TAILLE",
				getText(R.string.centimetre).toString());

		// Only a value equal to the current language's "kilos" text picks bebepoids; any other
		// stored value selects bebepoidsen.
		if (lKilos.equals(getText(R.string.kilos).toString())) {
			mBebePoids = getResources().getStringArray(R.array.bebepoids);
		} else {
			mBebePoids = getResources().getStringArray(R.array.bebepoidsen);
		}

		// The size table follows the same rule, compared against the localized "centimetre" text.
		if (lTaille.equals(getText(R.string.centimetre).toString())) {
			mBebeTaille = getResources().getStringArray(R.array.bebetaille);
		} else {
			mBebeTaille = getResources().getStringArray(R.array.bebetailleen);
		}

		// This must run before the parse below, because it is what assigns mDateAccouchement.
		calculateFields();

		try {
			// After the due date the background turns light grey; before it, the saved theme index
			// (default 1) is mapped through Constantes.getColor. If the parse fails, the layout's
			// own background stays.
			Date lDateAccouchement = DatesUtils.SIMPLE_DATE_FORMAT.parse(mDateAccouchement);
			Date lToday = new Date();

			if (lToday.after(lDateAccouchement)) {
				// Couleur grise claire une fois le terme passe
				lScroll.setBackgroundColor(Color.rgb(232, 231, 225));
			} else {
				int lColor = mCustomSharedPreference.getInt("THEME_PREF_COLOR", 1);
				lScroll.setBackgroundColor(Constantes.getColor(lColor));
			}
		} catch (ParseException e) {

		}

		mGallery = (Gallery) findViewById(R.id.gallery);
		try {
			// The first element of the week count from conception to due date becomes the
			// adapter's count argument; if either date fails to parse, the gallery gets no adapter
			// or click listener.
			long[] lCount = DatesUtils.getNbWeek(mDateFecondation, mDateAccouchement);

			final ImageAdapter lImageAdapter = new ImageAdapter(this, (int) lCount[0]);
			mGallery.setAdapter(lImageAdapter);
			// Set a click listener for the gallery
			mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {

					LayoutInflater factory = LayoutInflater.from(EnceinteActivity.this);
					final View imageView = factory.inflate(R.layout.image, null);
					ImageView image = (ImageView) imageView.findViewById(R.id.image);
					// The adapter's item id is used directly as the drawable resource id of the
					// enlarged image.
					image.setImageResource((int) lImageAdapter.getItemId(position));
					// The reference is kept so onDestroy can dismiss the dialog; each tap replaces
					// it with the newest dialog.
					mImageDialog = new AlertDialog.Builder(EnceinteActivity.this).setView(imageView).setPositiveButton(
							R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int which) {
									dialog.dismiss();
								}
							}).show();
				}
			});
		} catch (ParseException e) {
		}

		// The flags were set by isFirstUse inside calculateFields above; if either date is blank,
		// the OK button sends the user to PreferencesActivity.
		if (mIsFirstUseFecondation || mIsFirstUseRegles) {
			mAlertDialog = new AlertDialog.Builder(EnceinteActivity.this).create();
			mAlertDialog.setMessage(getString(R.string.nopreferences));
			mAlertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					Intent lPreferences = new Intent();
					lPreferences.setClass(EnceinteActivity.this, PreferencesActivity.class);
					startActivity(lPreferences);
				}
			});
			mAlertDialog.show();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing any dialog still showing keeps its window from outliving the activity.
		mDbHelper.close();
		if (mImageDialog != null) {
			mImageDialog.dismiss();
		}
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
		if (mAlertHelp != null) {
			mAlertHelp.dismiss();
		}
	}

	/**
	 * Get the week day string
	 * 
	 * @param pRes
	 *            Res
	 * @param pPluralWeek
	 *            Plural letter week
	 * @param pPluralDay
	 *            Plural letter day
	 * @param pWeek
	 *            Number week
	 * @param pDay
	 *            Number day
	 * @return returned String
	 */
	public static String getWeekDay(final Resources pRes, final int pPluralWeek, final int pPluralDay,
			final int pWeek, final int pDay) {

		// The day part is appended only when weeks are non-zero, and zero weeks gives an empty
		// string. Example: 5 weeks and 3 days gives the week plural, " + ", then the day plural; 0
		// weeks and 4 days gives "". Each count is passed both as the plural quantity and as the
		// format argument.
		String lResult = "";

		if (pWeek != 0) {
			lResult = pRes.getQuantityString(pPluralWeek, pWeek, pWeek);
			if (pDay != 0) {
				lResult += " + " + pRes.getQuantityString(pPluralDay, pDay, pDay);
			}
		}

		return lResult;
	}

	/**
	 * Return the string month week day
	 * 
	 * @param pRes
	 *            Res
	 * @param pPluralMonth
	 *            Plural letter month
	 * @param pPluralWeek
	 *            Plural letter week
	 * @param pPluralDay
	 *            Plural letter day
	 * @param pMonth
	 *            Number month
	 * @param pWeek
	 *            Number week
	 * @param pDay
	 *            Number day
	 * @return String returned
	 */
	public static String getMonthWeekDay(final Resources pRes, final int pPluralMonth, final int pPluralWeek,
			final int pPluralDay, final int pMonth, final int pWeek, final int pDay) {
		// The " + " separator is added only when text is already present. Example: (0, 2, 0) gives
		// just the week text; (1, 0, 3) gives the month text, " + ", then the day text; all zeros
		// give "".
		String lResult = "";

		// Each part stands on its own: a zero count leaves its part out.
		if (pMonth != 0) {
			String lMonth = pRes.getQuantityString(pPluralMonth, pMonth, pMonth);
			lResult += lMonth;
		}

		if (pWeek != 0) {
			String lWeek = pRes.getQuantityString(pPluralWeek, pWeek, pWeek);
			if (!lResult.trim().equals("")) {
				lResult += " + ";
			}
			lResult += lWeek;
		}

		if (pDay != 0) {
			String lDay = pRes.getQuantityString(pPluralDay, pDay, pDay);
			if (!lResult.trim().equals("")) {
				lResult += " + ";
			}
			lResult += lDay;
		}

		return lResult;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Recomputing here makes dates changed in PreferencesActivity show on return to this
		// screen.
		calculateFields();
	}

	/**
	 * First use of the software
	 */
	private void isFirstUse() {
		// Both flags are cleared first so that a date saved since the last call clears its flag; a
		// blank or whitespace-only value counts as missing.
		mIsFirstUseFecondation = false;
		mIsFirstUseRegles = false;

		String lDateRegles = mCustomSharedPreference.getString("ENCEINTE_PREF_DATE_REGLES", "");
		String lDateFecondation = mCustomSharedPreference.getString("ENCEINTE_PREF_DATE_FECONDATION", "");

		if (lDateRegles.trim().equals("")) {
			mIsFirstUseRegles = true;
		}

		if (lDateFecondation.trim().equals("")) {
			mIsFirstUseFecondation = true;
		}
	}

	/**
	 * Calculate all fields to show
	 */
	public void calculateFields() {

		isFirstUse();

		Date lToday = new Date();

		// Fallback chain: a missing period date becomes today, a missing conception date becomes
		// period plus NB_ENTRE_GROSSESSE_FECONDATION days, and a missing due date becomes
		// conception plus NB_MOYENNE_GROSSESSE days. A stored value always wins over its derived
		// default.
		mDateRegles = mCustomSharedPreference.getString("ENCEINTE_PREF_DATE_REGLES", DatesUtils.SIMPLE_DATE_FORMAT
				.format(lToday));

		Calendar lCalendar = new GregorianCalendar();
		try {
			// On a parse failure the calendar keeps the current time, and the day offset below is
			// still added to it.
			lCalendar.setTime(DatesUtils.SIMPLE_DATE_FORMAT.parse(mDateRegles));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		lCalendar.add(Calendar.DATE, Constantes.NB_ENTRE_GROSSESSE_FECONDATION);

		mDateFecondation = mCustomSharedPreference.getString("ENCEINTE_PREF_DATE_FECONDATION",
				DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendar.getTime()));

		try {
			lCalendar.setTime(DatesUtils.SIMPLE_DATE_FORMAT.parse(mDateFecondation));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		lCalendar.add(Calendar.DATE, Constantes.NB_MOYENNE_GROSSESSE);

		mDateAccouchement = mCustomSharedPreference.getString("ENCEINTE_PREF_DATE_ACCOUCHEMENT",
				DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendar.getTime()));

		try {
			DatesUtils.SIMPLE_DATE_FORMAT.parse(mDateAccouchement);
		} catch (ParseException e1) {
		}
		// The zero-filled default stays if parsing fails, which makes the label below show month
		// 1.
		long[] lInfoMonth = new long[3];
		try {
			lInfoMonth = DatesUtils.getNbMonth(mDateFecondation, mDateAccouchement);
		} catch (ParseException e) {}

		// The first element returned by getNbMonth is shown plus one, e.g. 2 gives quantity 3 in
		// the mois plural.
		String lMois = getResources().getQuantityString(R.plurals.mois, (int) (lInfoMonth[0] + 1),
				(int) (lInfoMonth[0] + 1));

		if (mIsFirstUseFecondation) {
			lMois = "";
		}
		// This replaces the whole text, and calculateFecondation later appends the week line to
		// it; without the reset the week lines would pile up on each resume.
		mTextMonth.setText(lMois);

		// calculateFecondation has to run after the setText above, because it appends to
		// mTextMonth.
		calculateAccouchement();
		calculateGrossesse();
		calculateFecondation();

	}

	/**
	 * Calculate fecondation state
	 */
	public void calculateFecondation() {

		// lJour stays 0 if parsing fails, and zero leaves the text empty instead of showing zero
		// days.
		long lJour = 0;
		try {
			lJour = DatesUtils.getNbDays(mDateFecondation, mDateAccouchement);
		} catch (ParseException e) {
		}

		String lJourText = "";
		if (lJour != 0) {
			lJourText = getResources().getQuantityString(R.plurals.jour, (int) lJour, (int) lJour);
		}

		mTextDayFecondation.setText(lJourText);

		// The zero default gives week 1 and table index 0 below when the week count can't be
		// computed.
		long[] lCount = new long[2];
		String lWeekFecondation = "";
		try {
			lCount = DatesUtils.getNbWeek(mDateFecondation, mDateAccouchement);

			lWeekFecondation = getWeekDay(getResources(), R.plurals.semaine, R.plurals.jour, (int) lCount[0],
					(int) lCount[1]);

		} catch (ParseException e) {
		}

		if (mIsFirstUseFecondation) {
			lWeekFecondation = "";
		}

		mTextWeekFecondation.setText(lWeekFecondation);
		// The week line is 1-based: 11 completed weeks give quantity 12 in semaineinfo. It goes on
		// a new line under the month text.
		long lSemaine = lCount[0] + 1;

		mTextMonth.setText(mTextMonth.getText() + "\n"
				+ getResources().getQuantityString(R.plurals.semaineinfo, (int) lSemaine, lSemaine));

		String lMonthFecondation = "";
		try {
			long[] lCountF = DatesUtils.getNbMonth(mDateFecondation, mDateAccouchement);

			lMonthFecondation = getMonthWeekDay(getResources(), R.plurals.mois2, R.plurals.semaine, R.plurals.jour,
					(int) lCountF[0], (int) lCountF[1], (int) lCountF[2]);

		} catch (ParseException e) {
		}
		mTextMonthFecondation.setText(lMonthFecondation);

		String lPoids;
		String lTaille;

		// Completed weeks index the weight and size tables; past the end the last entry is used,
		// e.g. index 42 in a 40-entry table gives element 39.
		int lIndex = (int) lCount[0];
		if (lIndex < mBebePoids.length) {
			lPoids = mBebePoids[lIndex];
		} else {
			lPoids = mBebePoids[mBebePoids.length - 1];
		}

		if (lIndex < mBebeTaille.length) {
			lTaille = mBebeTaille[lIndex];
		} else {
			lTaille = mBebeTaille[mBebeTaille.length - 1];
		}

		// The label prefix is added only to non-blank entries, so a blank table entry stays empty
		// on screen.
		if (!lTaille.trim().equals("")) {
			lTaille = getText(R.string.taille) + " " + lTaille;
		}

		// When the conception date is missing, both values are blanked; the weight prefix check
		// comes after this, so neither view gets a bare label.
		if (mIsFirstUseFecondation) {
			lTaille = "";
			lPoids = "";
		}

		if (!lPoids.trim().equals("")) {
			lPoids = getText(R.string.poids) + " " + lPoids;
		}
		mTextBebePoids.setText(lPoids);
		mTextBebeTaille.setText(lTaille);
	}

	/**
	 * Calculate grossesse state
	 */
	public void calculateGrossesse() {
		long lJour = 0;

		try {
			// Pregnancy figures count from the period date, where the conception figures above
			// count from the conception date; both run to the due date.
			lJour = DatesUtils.getNbDays(mDateRegles, mDateAccouchement);
		} catch (ParseException e) {
		}

		String lJourText = "";
		if (lJour != 0) {
			lJourText = getResources().getQuantityString(R.plurals.jour, (int) lJour, (int) lJour);
		}

		mTextDayGrossesse.setText(lJourText);

		String lWeekGrossesse = "";
		String lMonthGrossesse = "";
		try {
			long[] lCount = DatesUtils.getNbWeek(mDateRegles, mDateAccouchement);

			lWeekGrossesse = getWeekDay(getResources(), R.plurals.semaine, R.plurals.jour, (int) lCount[0],
					(int) lCount[1]);
		} catch (ParseException e) {
		}

		// The week text is blanked when no period date is stored.
		if (mIsFirstUseRegles) {
			lWeekGrossesse = "";
		}

		mTextWeekGrossesse.setText(lWeekGrossesse);

		try {
			// On a parse failure lMonthGrossesse keeps its empty default.
			long[] lCountR = DatesUtils.getNbMonth(mDateRegles, mDateAccouchement);

			lMonthGrossesse = getMonthWeekDay(getResources(), R.plurals.mois2, R.plurals.semaine, R.plurals.jour,
					(int) lCountR[0], (int) lCountR[1], (int) lCountR[2]);

		} catch (ParseException e) {
		}

		mTextMonthGrossesse.setText(lMonthGrossesse);
	}

	/**
	 * Calculate information about accouchement
	 * 
	 */
	public void calculateAccouchement() {
		DatesUtils.NbRemaingDays lJourReste = new DatesUtils.NbRemaingDays();
		try {
			// The helper picks between the "expected" and "exceeded" plural resources for the
			// label; on a parse failure the label is set to empty.
			lJourReste = DatesUtils.getRemainingDays(mDateAccouchement, R.plurals.accouchementprevision,
					R.plurals.accouchementdepasse, this.getResources());
		} catch (ParseException e) {
			lJourReste.setLabel("");
		}

		if (mIsFirstUseFecondation) {
			lJourReste.setLabel("");
		} else {
			// A zero day count replaces the label with the localized "today" text, unless the
			// conception date is missing, in which case the label is blank.
			if (lJourReste.getNbDays() == 0) {
				lJourReste.setLabel(getText(R.string.aujourdhui).toString());
			}
		}

		mTextAccouchementDays.setText(lJourReste.getLabel());

		String lGrossesse = "";
		try {
			// The due date is re-formatted from the short pattern into the complete pattern; on a
			// parse failure, or when the conception date is missing, the view shows nothing.
			lGrossesse = DatesUtils.SIMPLE_DATE_FORMAT_COMPLETE.format(DatesUtils.SIMPLE_DATE_FORMAT
					.parse(mDateAccouchement));
		} catch (ParseException e) {

		}

		if (mIsFirstUseFecondation) {
			lGrossesse = "";
		}

		mTextAccouchementDate.setText(lGrossesse);

		try {
			DatesUtils.addDates(mDateFecondation, Constantes.NB_MIN_GROSSESSE);
			DatesUtils.addDates(mDateFecondation, Constantes.NB_MAX_GROSSESSE);
		} catch (ParseException e) {
		}
	}

	/** Añadir menú */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Returning true makes the inflated menu show.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;

	}

	/**
	 * Traiter les événements sur le menu
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean lReturn = true;
		Intent lI = null;

		switch (item.getItemId()) {
			case R.id.help:
				// LinkMovementMethod makes links in the help text clickable; the dialog is kept in
				// mAlertHelp so onDestroy can dismiss it.
				View lView = View.inflate(this, R.layout.help, null);
				TextView lMessage = (TextView) lView.findViewById(R.id.help);
				lMessage.setText(getText(R.string.info));
				lMessage.setMovementMethod(LinkMovementMethod.getInstance());
				mAlertHelp = new AlertDialog.Builder(this).setPositiveButton(R.string.ok, null).setView(lView).create();
				mAlertHelp.show();
				break;
			case R.id.preferences:
				Intent lPreferences = new Intent();
				lPreferences.setClass(EnceinteActivity.this, PreferencesActivity.class);
				startActivity(lPreferences);
				break;
			case R.id.taille:
				Intent lTaille = new Intent();
				lTaille.setClass(EnceinteActivity.this, TailleActivity.class);
				startActivity(lTaille);
				break;
			case R.id.backupdatabase:
				lI = new Intent(this, SaveActivity.class);
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing SaveActivity in the task to
				// the front instead of stacking a new instance.
				lI.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(lI);
				break;
			default:
				// Unhandled items go to the framework, and its result is returned.
				lReturn = super.onOptionsItemSelected(item);
		}

		return lReturn;
	}

}
