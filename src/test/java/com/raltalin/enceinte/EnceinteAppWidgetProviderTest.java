/*
 * Checks that the home-screen widget refreshes when the period date is picked in the preferences
 * screen, without the test calling the provider itself.
 */
package com.raltalin.enceinte;

import static com.raltalin.enceinte.DatesFixture.pick;
import static com.raltalin.enceinte.DatesFixture.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.raltalin.enceinte.preferences.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnceinteAppWidgetProviderTest {

	private static String text(final View pWidget, final int pId) {
		return ((TextView) pWidget.findViewById(pId)).getText().toString();
	}

	@Test
	public void newPeriodDateRefreshesTheWidget() {
		store(-100, -86, 180);
		AppWidgetManager lManager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// Creating the widget runs the provider's update, so it already shows the stored week 13.
		int lId = shadowOf(lManager).createWidget(EnceinteAppWidgetProvider.class, R.layout.widget);
		assertEquals("13e semaine", text(shadowOf(lManager).getViewFor(lId), R.id.widgetSemaine));

		// A period 50 days ago puts conception 36 days ago (5 weeks + 1 day, so week 6) and the
		// due date 230 days ahead.
		pick(Robolectric.buildActivity(PreferencesActivity.class).setup().get(), "ENCEINTE_PREF_DATE_REGLES", -50);

		View lWidget = shadowOf(lManager).getViewFor(lId);
		assertEquals("6e semaine", text(lWidget, R.id.widgetSemaine));
		assertEquals("Accouchement dans 230 jours", text(lWidget, R.id.widgetJours));
	}
}
