package com.raltalin.enceinte;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.RemoteViews;

import com.raltalin.enceinte.utils.Constantes;
import com.raltalin.enceinte.utils.DatesUtils;

import java.text.ParseException;

/**
 * Home-screen widget showing the current pregnancy week and the days left before the due date
 */
public class EnceinteAppWidgetProvider extends AppWidgetProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context,
	 * android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdate(final Context pContext, final AppWidgetManager pAppWidgetManager, final int[] pAppWidgetIds) {
		updateAppWidget(pContext, pAppWidgetManager, pAppWidgetIds);
	}

	/**
	 * Update the widgets from the dates saved in the preferences
	 * 
	 * @param pContext
	 *            Context
	 * @param pAppWidgetManager
	 *            Widget manager
	 * @param pAppWidgetIds
	 *            Ids of the widgets to update
	 */
	public static void updateAppWidget(final Context pContext, final AppWidgetManager pAppWidgetManager,
			final int[] pAppWidgetIds) {
		SharedPreferences lPreference = pContext.getSharedPreferences(Constantes.PREFERENCES, Context.MODE_PRIVATE);
		String lDateFecondation = lPreference.getString(Constantes.PREFERENCES_DATE_FECONDATION, "");
		String lDateAccouchement = lPreference.getString(Constantes.PREFERENCES_DATE_ACCOUCHEMENT, "");
		Resources lRes = pContext.getResources();

		// Until a conception date is saved the widget asks for the preferences.
		String lSemaine = lRes.getString(R.string.nopreferences);
		String lJours = "";

		if (!lDateFecondation.trim().equals("")) {
			try {
				// Completed weeks plus one gives the current week, as on the main screen.
				long lWeek = DatesUtils.getNbWeek(lDateFecondation, lDateAccouchement)[0] + 1;
				DatesUtils.NbRemaingDays lJourReste = DatesUtils.getRemainingDays(lDateAccouchement,
						R.plurals.accouchementprevision, R.plurals.accouchementdepasse, lRes);

				lSemaine = lRes.getQuantityString(R.plurals.semaineinfo, (int) lWeek, lWeek);
				lJours = lJourReste.getNbDays() == 0 ? lRes.getString(R.string.aujourdhui) : lJourReste.getLabel();
			} catch (ParseException e) {
			}
		}

		RemoteViews lViews = new RemoteViews(pContext.getPackageName(), R.layout.widget);
		lViews.setTextViewText(R.id.widgetSemaine, lSemaine);
		lViews.setTextViewText(R.id.widgetJours, lJours);
		pAppWidgetManager.updateAppWidget(pAppWidgetIds, lViews);
	}
}
