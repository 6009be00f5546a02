package com.raltalin.enceinte;

import android.content.Context;

import com.raltalin.enceinte.utils.DatesUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.robolectric.RuntimeEnvironment;

/** Dates counted from today, in the format the app stores, and the app's date preferences. */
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
}
