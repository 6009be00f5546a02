/*
 * Drives the main screen under Robolectric. Dates are written into the preferences as offsets from
 * today before the activity is built, so each expected text follows from those offsets and not
 * from a fixed calendar.
 */
package com.raltalin.enceinte;

import static com.raltalin.enceinte.DatesFixture.day;
import static com.raltalin.enceinte.DatesFixture.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalin.enceinte.preferences.PreferencesActivity;
import com.raltalin.enceinte.utils.DatesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EnceinteActivityTest {

	/**
	 * setup() runs create, start and resume, so the returned screen has already read the
	 * preferences.
	 */
	private static EnceinteActivity start() {
		return Robolectric.buildActivity(EnceinteActivity.class).setup().get();
	}

	private static String text(final EnceinteActivity pActivity, final int pId) {
		return ((TextView) pActivity.findViewById(pId)).getText().toString();
	}

	@Test
	public void mainScreenShowsTheStoredPregnancy() throws Exception {
		// Conception 86 days ago gives 12 weeks + 2 days, so the current week is 13. With 30-day
		// months, 86 = 2×30 + 3×7 + 5. The period 100 days ago gives 14 weeks + 2 days.
		store(-100, -86, 180);
		EnceinteActivity lActivity = start();

		assertEquals("3e mois\n13e semaine", text(lActivity, R.id.Month));
		assertEquals("86 jours", text(lActivity, R.id.nbDayFecondation));
		assertEquals("12 semaines + 2 jours", text(lActivity, R.id.nbWeekFecondation));
		assertEquals("2 mois + 3 semaines + 5 jours", text(lActivity, R.id.nbMonthFecondation));
		assertEquals("14 semaines + 2 jours", text(lActivity, R.id.nbWeekGrossesse));
		assertEquals(DatesUtils.SIMPLE_DATE_FORMAT_COMPLETE.format(DatesUtils.SIMPLE_DATE_FORMAT.parse(day(180))),
				text(lActivity, R.id.accouchementDate));
		assertEquals("Accouchement dans 180 jours", text(lActivity, R.id.accouchementDays));
		assertEquals("Taille : 8,7 cm", text(lActivity, R.id.bebetaille));
		assertEquals("Poids : 43 g", text(lActivity, R.id.bebepoids));
	}

	@Test
	public void firstUseAsksForTheDatesAndOpensThePreferences() {
		// No dates are stored, so creating the screen shows the missing-preferences dialog.
		EnceinteActivity lActivity = start();
		AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals(lActivity.getString(R.string.nopreferences), shadowOf(lDialog).getMessage());
		lDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's posted handling run before the started activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent lStarted = shadowOf(lActivity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), lStarted.getComponent().getClassName());
	}

	@Test
	public void galleryShowsTheWeekPictureAndEnlargesItOnTap() {
		store(-100, -86, 180);
		Gallery lGallery = (Gallery) start().findViewById(R.id.gallery);

		// Week 13 shows a single picture, the one for 12 completed weeks. Its item id is the
		// drawable resource.
		assertEquals(1, lGallery.getAdapter().getCount());
		assertEquals(R.drawable.w12, lGallery.getAdapter().getItemId(0));
		lGallery.performItemClick(null, 0, R.drawable.w12);
		ImageView lImage = (ImageView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.image);
		assertEquals(R.drawable.w12, shadowOf(lImage.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void helpMenuShowsTheHelpText() {
		EnceinteActivity lActivity = start();
		shadowOf(lActivity).clickMenuItem(R.id.help);
		AlertDialog lHelp = ShadowAlertDialog.getLatestAlertDialog();

		assertTrue(lHelp.isShowing());
		assertEquals(lActivity.getString(R.string.info), ((TextView) lHelp.findViewById(R.id.help)).getText()
				.toString());
	}

	@Test
	public void monthsWeeksDaysShowEachPartOnItsOwn() {
		// 17 days hold no whole month, so only weeks and days appear. 31 days give 1 month and 1
		// day, and the zero weeks are left out.
		store(-31, -17, 249);
		EnceinteActivity lActivity = start();

		assertEquals("2 semaines + 3 jours", text(lActivity, R.id.nbMonthFecondation));
		assertEquals("1 mois + 1 jour", text(lActivity, R.id.nbMonthGrossesse));
	}
}
