package com.raltalin.enceinte;

import static com.raltalin.enceinte.DatesFixture.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.raltalin.enceinte.preferences.PreferencesActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EnceinteAppWidgetProviderTest {

	private static String text(final View pWidget, final int pId) {
		return ((TextView) pWidget.findViewById(pId)).getText().toString();
	}

	@Test
	public void newPeriodDateRefreshesTheWidget() {
		store(-100, -86, 180);
		AppWidgetManager lManager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		int lId = shadowOf(lManager).createWidget(EnceinteAppWidgetProvider.class, R.layout.widget);
		assertEquals("13e semaine", text(shadowOf(lManager).getViewFor(lId), R.id.widgetSemaine));

		PreferencesActivity lPreferences = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		Preference lRegles = lPreferences.findPreference("ENCEINTE_PREF_DATE_REGLES");
		lRegles.getOnPreferenceClickListener().onPreferenceClick(lRegles);
		Calendar lDate = new GregorianCalendar();
		lDate.add(Calendar.DATE, -50);
		DatePickerDialog lDialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		lDialog.updateDate(lDate.get(Calendar.YEAR), lDate.get(Calendar.MONTH), lDate.get(Calendar.DAY_OF_MONTH));
		lDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		View lWidget = shadowOf(lManager).getViewFor(lId);
		assertEquals("6e semaine", text(lWidget, R.id.widgetSemaine));
		assertEquals("Accouchement dans 230 jours", text(lWidget, R.id.widgetJours));
	}
}
