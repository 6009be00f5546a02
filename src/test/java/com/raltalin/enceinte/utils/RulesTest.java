/*
 * Checks the date arithmetic behind the main screen and a few small rules. Day, week and month
 * counts run from conception to today, capped at the due date. The tests also cover the signed
 * days left, the week text, the theme fallback and the pictures for late weeks.
 */
package com.raltalin.enceinte.utils;

import static com.raltalin.enceinte.DatesFixture.day;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.raltalin.enceinte.EnceinteActivity;
import com.raltalin.enceinte.R;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Resources mRes = RuntimeEnvironment.getApplication().getResources();

	@Test
	public void countsStartAtZeroStopAtTheDueDateAndSplitWithRemainders() throws Exception {
		// Conception 5 days ahead gives zeros, not negative counts.
		assertArrayEquals(new long[] { 0, 0 }, DatesUtils.getNbWeek(day(5), day(200)));
		assertEquals(0, DatesUtils.getNbDays(day(5), day(200)));
		// The due date 50 days ago caps the count at 50 days, not 100; 50 = 7 weeks + 1 day.
		assertEquals(50, DatesUtils.getNbDays(day(-100), day(-50)));
		assertArrayEquals(new long[] { 7, 1 }, DatesUtils.getNbWeek(day(-100), day(-50)));
		// 100 days split into 3 months of 30 days, 1 week and 3 days.
		assertArrayEquals(new long[] { 3, 1, 3 }, DatesUtils.getNbMonth(day(-100), day(200)));
	}

	@Test
	public void remainingDaysKeepTheirSignAndLabel() throws Exception {
		DatesUtils.NbRemaingDays lComing = DatesUtils.getRemainingDays(day(5), R.plurals.accouchementprevision,
				R.plurals.accouchementdepasse, mRes);
		DatesUtils.NbRemaingDays lPast = DatesUtils.getRemainingDays(day(-3), R.plurals.accouchementprevision,
				R.plurals.accouchementdepasse, mRes);

		assertEquals(5, lComing.getNbDays());
		assertEquals("Accouchement dans 5 jours", lComing.getLabel());
		assertEquals(-3, lPast.getNbDays());
		assertEquals("Terme dépassé de 3 jours", lPast.getLabel());
	}

	@Test
	public void daysStayWholeAcrossADaylightSavingChange() throws Exception {
		// Whitehorse put its clocks forward on 8 March 2020 and has kept them there since.
		TimeZone lDefault = TimeZone.getDefault();
		TimeZone lZone = TimeZone.getTimeZone("America/Whitehorse");
		TimeZone.setDefault(lZone);
		// The shared formatter keeps its own time zone, so it is switched along with the default,
		// and both are restored in finally.
		DatesUtils.SIMPLE_DATE_FORMAT.setTimeZone(lZone);
		try {
			// The 14 days include the short day of the change, so truncating elapsed milliseconds
			// would give 13.
			assertEquals(14, DatesUtils.getNbDays("01/03/20", "15/03/20"));
			assertArrayEquals(new long[] { 2, 0 }, DatesUtils.getNbWeek("01/03/20", "15/03/20"));
			assertArrayEquals(new long[] { 0, 2, 0 }, DatesUtils.getNbMonth("01/03/20", "15/03/20"));
			long lSince = ChronoUnit.DAYS.between(LocalDate.of(2020, 3, 1), LocalDate.now(lZone.toZoneId()));
			// A past due date gives a negative count equal to the days since it.
			assertEquals(-lSince, DatesUtils.getRemainingDays("01/03/20", R.plurals.accouchementprevision,
					R.plurals.accouchementdepasse, mRes).getNbDays());
		} finally {
			TimeZone.setDefault(lDefault);
			DatesUtils.SIMPLE_DATE_FORMAT.setTimeZone(lDefault);
		}
	}

	@Test
	public void weekDayTextNeedsWholeWeeks() {
		// With zero weeks the text is empty even when days are given; a zero day count is left
		// out.
		assertEquals("", EnceinteActivity.getWeekDay(mRes, R.plurals.semaine, R.plurals.jour, 0, 4));
		assertEquals("1 semaine", EnceinteActivity.getWeekDay(mRes, R.plurals.semaine, R.plurals.jour, 1, 0));
		assertEquals("2 semaines + 1 jour", EnceinteActivity.getWeekDay(mRes, R.plurals.semaine, R.plurals.jour, 2, 1));
	}

	@Test
	public void unknownThemeIndexFallsBackToGreen() {
		// Indexes outside the known colours, above or below, give the colour of index 1.
		assertEquals(Constantes.getColor(1), Constantes.getColor(7));
		assertEquals(Constantes.getColor(1), Constantes.getColor(-1));
	}

	@Test
	public void weeksPastThirtyEightShowTheLastTwoPictures() {
		// Past week 38 the adapter holds two pictures, the later one first.
		ImageAdapter lAdapter = new ImageAdapter(RuntimeEnvironment.getApplication(), 39);

		assertEquals(2, lAdapter.getCount());
		assertEquals(R.drawable.w40a, lAdapter.getItemId(0));
		assertEquals(R.drawable.w38, lAdapter.getItemId(1));
	}
}
