package com.raltalin.enceinte;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.raltalin.enceinte.utils.DatesUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Dates counted from today, in the format the app stores, stored as the app does or picked in its preferences. */
public final class DatesFixture {

	public static String day(final int pDaysFromToday) {
		Calendar lCalendar = new GregorianCalendar();
		lCalendar.add(Calendar.DATE, pDaysFromToday);
		return DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendar.getTime());
	}

	/** Stores the period, conception and due dates, each given in days from today. */
	public static void store(final int pRegles, final int pFecondation, final int pAccouchement) {
		RuntimeEnvironment.getApplication().getSharedPreferences("ENCEINTE_PREF", Context.MODE_PRIVATE).edit()
				.putString("ENCEINTE_PREF_DATE_REGLES", day(pRegles))
				.putString("ENCEINTE_PREF_DATE_FECONDATION", day(pFecondation))
				.putString("ENCEINTE_PREF_DATE_ACCOUCHEMENT", day(pAccouchement)).commit();
	}

	/** Taps the date preference and picks the date, days from today, in the picker it opens. */
	public static void pick(final PreferenceActivity pActivity, final String pKey, final int pDaysFromToday) {
		Preference lPreference = pActivity.findPreference(pKey);
		lPreference.getOnPreferenceClickListener().onPreferenceClick(lPreference);
		Calendar lDate = new GregorianCalendar();
		lDate.add(Calendar.DATE, pDaysFromToday);
		DatePickerDialog lDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		lDialog.updateDate(lDate.get(Calendar.YEAR), lDate.get(Calendar.MONTH), lDate.get(Calendar.DAY_OF_MONTH));
		lDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
