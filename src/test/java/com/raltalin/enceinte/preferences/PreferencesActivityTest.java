/*
 * Checks the preferences screen end to end. It covers picking each date through its dialog and the
 * dates derived from it, the summaries shown, the theme colour and its effect on the main screen,
 * the unit lists and the closing button. Stored values are read back from the preferences file the
 * app uses.
 */
package com.raltalin.enceinte.preferences;

import static com.raltalin.enceinte.DatesFixture.day;
import static com.raltalin.enceinte.DatesFixture.pick;
import static com.raltalin.enceinte.DatesFixture.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalin.enceinte.EnceinteActivity;
import com.raltalin.enceinte.R;
import com.raltalin.enceinte.TailleActivity;
import com.raltalin.enceinte.db.DbAdapter;
import com.raltalin.enceinte.utils.Constantes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	/**
	 * Built per test instance, so each test starts from a new screen. Only the preferences file
	 * carries values between screens.
	 */
	private final PreferencesActivity mActivity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

	private final SharedPreferences mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(
			"ENCEINTE_PREF", Context.MODE_PRIVATE);

	private String summary(final String pKey) {
		return mActivity.findPreference(pKey).getSummary().toString();
	}

	@Test
	public void periodDateDerivesConceptionAndDueDates() {
		// A period 20 days ago sets conception 14 days later (6 days ago) and the due date 280
		// days after the period (260 days ahead).
		pick(mActivity, "ENCEINTE_PREF_DATE_REGLES", -20);

		assertEquals(day(-20), mPrefs.getString("ENCEINTE_PREF_DATE_REGLES", ""));
		assertEquals(day(-6), mPrefs.getString("ENCEINTE_PREF_DATE_FECONDATION", ""));
		assertEquals(day(260), mPrefs.getString("ENCEINTE_PREF_DATE_ACCOUCHEMENT", ""));
		assertEquals("Règles : " + day(-20), summary("ENCEINTE_PREF_DATE_REGLES"));
		assertEquals("Fécondation : " + day(-6), summary("ENCEINTE_PREF_DATE_FECONDATION"));
		assertEquals("Accouchement : " + day(260), summary("ENCEINTE_PREF_DATE_ACCOUCHEMENT"));
	}

	@Test
	public void conceptionDateDerivesOnlyTheDueDate() {
		store(-30, -16, 250);
		// Picking conception leaves the period alone and puts the due date 266 days later: -10 +
		// 266 = 256.
		pick(mActivity, "ENCEINTE_PREF_DATE_FECONDATION", -10);

		assertEquals(day(-30), mPrefs.getString("ENCEINTE_PREF_DATE_REGLES", ""));
		assertEquals(day(-10), mPrefs.getString("ENCEINTE_PREF_DATE_FECONDATION", ""));
		assertEquals(day(256), mPrefs.getString("ENCEINTE_PREF_DATE_ACCOUCHEMENT", ""));
	}

	@Test
	public void dueDateIsStoredAlone() {
		store(-30, -16, 250);
		// A picked due date changes nothing else; conception keeps its stored value.
		pick(mActivity, "ENCEINTE_PREF_DATE_ACCOUCHEMENT", 240);

		assertEquals(day(-16), mPrefs.getString("ENCEINTE_PREF_DATE_FECONDATION", ""));
		assertEquals(day(240), mPrefs.getString("ENCEINTE_PREF_DATE_ACCOUCHEMENT", ""));
	}

	private static int background(final EnceinteActivity pActivity) {
		return ((ColorDrawable) pActivity.findViewById(R.id.mainlayout).getBackground()).getColor();
	}

	@Test
	public void themeColourColoursTheMainScreenUntilTheDueDate() {
		store(-30, -16, 250);
		Preference lTheme = mActivity.findPreference("THEME_PREF_COLOR");
		lTheme.getOnPreferenceClickListener().onPreferenceClick(lTheme);
		// Item index 2 is stored as the int 2, and the summary names that entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		assertEquals(2, mPrefs.getInt("THEME_PREF_COLOR", 1));
		assertEquals("Couleur du thème: Bleu", summary("THEME_PREF_COLOR"));
		assertEquals(Constantes.getColor(2), background(Robolectric.buildActivity(EnceinteActivity.class).setup()
				.get()));

		// With the due date 10 days past, the main screen stops using the theme colour and falls
		// back to a fixed background.
		store(-290, -276, -10);
		assertEquals(Color.rgb(232, 231, 225), background(Robolectric.buildActivity(EnceinteActivity.class).setup()
				.get()));
	}

	@Test
	public void otherUnitsSwitchTheSizeAndWeightArraysAndTheListLabel() {
		((ListPreference) mActivity.findPreference("ENCEINTE_PREF_POIDS")).setValue(mActivity.getString(R.string.livres));
		((ListPreference) mActivity.findPreference("ENCEINTE_PREF_TAILLE")).setValue(mActivity.getString(R.string.pouces));
		// With these units the week-13 figures convert: 8.7 cm / 2.54 ≈ 3.4 in and 43 g / 28.35 ≈
		// 1.5 oz, still written with a decimal comma.
		store(-100, -86, 180);
		EnceinteActivity lMain = Robolectric.buildActivity(EnceinteActivity.class).setup().get();

		assertEquals("Taille : 3,4 po", ((TextView) lMain.findViewById(R.id.bebetaille)).getText().toString());
		assertEquals("Poids : 1,5 oz", ((TextView) lMain.findViewById(R.id.bebepoids)).getText().toString());

		new DbAdapter(mActivity).createTaille("52", "2026-03-01");
		TailleActivity lList = Robolectric.buildActivity(TailleActivity.class).setup().get();
		View lRow = lList.getExpandableListAdapter().getChildView(0, 0, true, null, null);
		// The size list takes its unit label from the same preference.
		assertEquals("pouces", ((TextView) lRow.findViewById(R.id.text2)).getText().toString());
	}

	@Test
	public void okButtonClosesTheScreen() {
		ListView lList = mActivity.getListView();
		HeaderViewListAdapter lAdapter = (HeaderViewListAdapter) lList.getAdapter();
		// The last item of the list adapter is the OK button row; clicking it finishes the
		// activity.
		lAdapter.getView(lAdapter.getCount() - 1, null, lList).performClick();

		assertTrue(mActivity.isFinishing());
	}
}
