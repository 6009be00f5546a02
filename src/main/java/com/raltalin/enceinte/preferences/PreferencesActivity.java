/*
 * Shows a preferences screen for three linked dates and a color theme, all kept in the private
 * "ENCEINTE_PREF" shared preferences file. onCreate loads each stored date, or a default counted
 * from the current time, and writes it into the summaries and into the year/month/day fields. Each
 * click on a preference calls showDialog, and onCreateDialog builds the matching picker from those
 * fields. Picking the first date stores it and derives the second and third dates. Picking the
 * second date recomputes only the third, and picking the third stores just itself. Each date
 * change, and the back or OK action, refreshes every placed app widget.
 */
package com.raltalin.enceinte.preferences;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.raltalin.enceinte.EnceinteAppWidgetProvider;
import com.raltalin.enceinte.R;
import com.raltalin.enceinte.utils.Constantes;
import com.raltalin.enceinte.utils.DatesUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Preference
 */
public class PreferencesActivity extends PreferenceActivity {
	
	// Save user's choice
	private SharedPreferences mCustomSharedPreference;
	
	// Dialog ids
	static final int DATE_REGLE_DIALOG_ID = 0;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog's switch, so each must be distinct.
	 */
	static final int DATE_FECONDATION_DIALOG_ID = 1;
	static final int DATE_ACCOUCHEMENT_DIALOG_ID = 2;
	static final int THEME_COLOR_DIALOG_ID = 3;

	// Display date picker dialogs
	private DatePickerDialog mDateReglesDialog;
	/**
	 * Kept so the listeners can push derived dates into pickers that already exist, because
	 * showDialog builds a dialog only once per id and then reuses it. Each field stays null until
	 * its dialog is first shown.
	 */
	private DatePickerDialog mDateFecondationDialog;
	private DatePickerDialog mDateAccouchementDialog;
	
	// Regles date
	private Preference mDateRegles;
    /**
     * Year, month and day seeding the first picker, in Calendar form, so month is zero-based (0 to
     * 11).
     */
    private int mYearG;
    private int mMonthG;
    private int mDayG;

    // Fecondation date
    private Preference mDateFecondation;
    /**
     * Seeds the second picker, and is rewritten whenever the first date is set.
     */
    private int mYearF;
    private int mMonthF;
    private int mDayF;
    
    // Accouchement date
    private Preference mDateAccouchement;
    /**
     * Seeds the third picker, and is rewritten whenever the first or second date is set.
     */
    private int mYearA;
    private int mMonthA;
    private int mDayA;
    
    // Color theme
    private Preference mThemeColor;
	
	/**
	 * Create date regles picker listener
	 */
	private DatePickerDialog.OnDateSetListener mDateReglesSetListener =
            new DatePickerDialog.OnDateSetListener() {

				@Override
		        public void onDateSet(DatePicker pView, int pYear, int pMonth, int pDay) {
		            
		            // These are kept so that a picker built later by onCreateDialog opens on the
		            // last chosen date.
		            mYearG = pYear;
		            mMonthG = pMonth;
		            mDayG = pDay;
		            
		            // Calculate date regle
		            Calendar lCalendar = new GregorianCalendar(pYear, pMonth, pDay);
		            // The same SIMPLE_DATE_FORMAT parses these strings in onCreate, so what is
		            // stored here reads back into a Calendar.
		            String lPref = DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendar.getTime());
		    		Editor editor = mCustomSharedPreference.edit();
		            editor.putString("ENCEINTE_PREF_DATE_REGLES", lPref);
		            
		            // Calculate fecondation
		            // Regles + 14 days
		            lCalendar.add(Calendar.DATE, Constantes.NB_ENTRE_GROSSESSE_FECONDATION);
		            // lCalendar was advanced in place, so it now holds the derived second date.
		            // GregorianCalendar.add rolls day overflow into the next month and year, so
		            // day 25 of month 11 plus 14 days becomes day 8 of month 0 of the following
		            // year.
		            String lPrefF = DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendar.getTime());
		            editor.putString("ENCEINTE_PREF_DATE_FECONDATION", lPrefF);
		            
		            // Read back from the calendar, not computed from pYear/pMonth/pDay, so that
		            // month and year rollover are captured.
		            mYearF = lCalendar.get(Calendar.YEAR);
		            mMonthF = lCalendar.get(Calendar.MONTH);
		            mDayF = lCalendar.get(Calendar.DAY_OF_MONTH);
		            
		            // If this picker has never been opened, the updated fields alone seed it when
		            // onCreateDialog first builds it.
		            if (mDateFecondationDialog != null) {
		            	mDateFecondationDialog.updateDate(mYearF, mMonthF, mDayF);
		            }
		            
		            // Calculate accouchement date
		            // Fecondation + 266 days
		            lCalendar.add(Calendar.DATE, Constantes.NB_MOYENNE_GROSSESSE);
		            // Counted from the derived second date, because the same calendar is advanced
		            // again.
		            String lPrefA = DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendar.getTime());
		            editor.putString("ENCEINTE_PREF_DATE_ACCOUCHEMENT", lPrefA);
		            
		            mYearA = lCalendar.get(Calendar.YEAR);
		            mMonthA = lCalendar.get(Calendar.MONTH);
		            mDayA = lCalendar.get(Calendar.DAY_OF_MONTH);
		            
		            if (mDateAccouchementDialog != null) {
		            	mDateAccouchementDialog.updateDate(mYearA, mMonthA, mDayA);
		            }
		            
		            // All three values go into one editor, so commit writes them together and
		            // synchronously. This happens before the summaries and the widget are
		            // refreshed.
		            editor.commit();
		            
		            // These summaries replace any description-only text set on first use, because
		            // a date now exists.
		            mDateRegles.setSummary(getText(R.string.datereglesdesc)+ " " + lPref);
		            mDateFecondation.setSummary(getText(R.string.dateFecondationDesc)+ " " + lPrefF);
		            mDateAccouchement.setSummary(getText(R.string.dateAccouchementDesc)+ " " + lPrefA);
	            
		            // Update widget
		            AppWidgetManager lAppWidgetManager = AppWidgetManager.getInstance(PreferencesActivity.this);
		    		// Collects the ids of all placed widget instances for the provider and passes
		    		// them to updateAppWidget, so each one is redrawn.
		    		ComponentName lWidget = new ComponentName(PreferencesActivity.this, EnceinteAppWidgetProvider.class);
		    		int[] lAppWidgetId = lAppWidgetManager.getAppWidgetIds(lWidget);
		    		EnceinteAppWidgetProvider.updateAppWidget(PreferencesActivity.this, lAppWidgetManager, lAppWidgetId);
		        }
		    };
		    
		    private DatePickerDialog.OnDateSetListener mDateFecondationSetListener =
		            new DatePickerDialog.OnDateSetListener() {

						@Override
				        public void onDateSet(DatePicker pView, int pYear, int pMonth, int pDay) {
				            
				            // Only the second and third dates change here; the stored first date
				            // and its picker are left as they were.
				            mYearF = pYear;
				            mMonthF = pMonth;
				            mDayF = pDay;
				            
				            // Calculate Fecondation date
				            Calendar lCalendar = new GregorianCalendar(pYear, pMonth, pDay);
				            String lPref = DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendar.getTime());
				            Editor editor = mCustomSharedPreference.edit();
				    		editor.putString("ENCEINTE_PREF_DATE_FECONDATION", lPref);
				            
				            // Calculate accouchement date
				            // Fecondation + 266 days
				            lCalendar.add(Calendar.DATE, Constantes.NB_MOYENNE_GROSSESSE);
				            String lPrefA = DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendar.getTime());
				            editor.putString("ENCEINTE_PREF_DATE_ACCOUCHEMENT", lPrefA);
				            
				            // Taken after the add, so a rollover into the next year shows up in
				            // the third picker.
				            mYearA = lCalendar.get(Calendar.YEAR);
				            mMonthA = lCalendar.get(Calendar.MONTH);
				            mDayA = lCalendar.get(Calendar.DAY_OF_MONTH);
				            
				            if (mDateAccouchementDialog != null) {
				            	mDateAccouchementDialog.updateDate(mYearA, mMonthA, mDayA);
				            }
				            
				            editor.commit();
				            
				            mDateFecondation.setSummary(getText(R.string.dateFecondationDesc)+ " " + lPref);
				            mDateAccouchement.setSummary(getText(R.string.dateAccouchementDesc)+ " " + lPrefA);
				            
				            // Update widget
				            AppWidgetManager lAppWidgetManager = AppWidgetManager.getInstance(PreferencesActivity.this);
				    		ComponentName lWidget = new ComponentName(PreferencesActivity.this, EnceinteAppWidgetProvider.class);
				    		int[] lAppWidgetId = lAppWidgetManager.getAppWidgetIds(lWidget);
				    		EnceinteAppWidgetProvider.updateAppWidget(PreferencesActivity.this, lAppWidgetManager, lAppWidgetId);
				        }
				    };
				    
				private DatePickerDialog.OnDateSetListener mDateAccouchementSetListener =
				            new DatePickerDialog.OnDateSetListener() {

								@Override
						        public void onDateSet(DatePicker pView, int pYear, int pMonth, int pDay) {
						            
						            // Only the third date is set here; the earlier dates are not
						            // adjusted to match it.
						            mYearA = pYear;
						            mMonthA = pMonth;
						            mDayA = pDay;
						            
						            Calendar lCalendar = new GregorianCalendar(pYear, pMonth, pDay);
						            String lPref = DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendar.getTime());
						            // Store preference
						            Editor editor = mCustomSharedPreference.edit();
						    		// Only one value changes, so the editor is committed right
						    		// away.
						    		editor.putString("ENCEINTE_PREF_DATE_ACCOUCHEMENT", lPref);
						    		editor.commit();
						            
						            mDateAccouchement.setSummary(getText(R.string.dateAccouchementDesc)+ " " + lPref);
						            
						            // Update widget
						            AppWidgetManager lAppWidgetManager = AppWidgetManager.getInstance(PreferencesActivity.this);
						    		ComponentName lWidget = new ComponentName(PreferencesActivity.this, EnceinteAppWidgetProvider.class);
						    		int[] lAppWidgetId = lAppWidgetManager.getAppWidgetIds(lWidget);
						    		EnceinteAppWidgetProvider.updateAppWidget(PreferencesActivity.this, lAppWidgetManager, lAppWidgetId);
						        }
						    };
						
	// First use
	private boolean mIsFirstUseRegles = false;
	/**
	 * Set by isFirstUse before the summaries are built. When true, the summary shows only the
	 * description and no date. The second flag also governs the third date's summary.
	 */
	private boolean mIsFirstUseFecondation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before addPreferencesFromResource and getListView are used.
		super.onCreate(savedInstanceState);
		
		// Load custom preferences
		mCustomSharedPreference = this.getSharedPreferences(
				"ENCEINTE_PREF", MODE_PRIVATE);
		
		// Check if user set Regles and Fecondation date
		isFirstUse();
		
		// Display preference ui
		addPreferencesFromResource(R.xml.preferences);
		
		// Display pregnancy date
		Date lToday = new Date();
		// With no stored first date, the fallback is today, formatted so that it parses back
		// below.
		String lDateReglesPref = mCustomSharedPreference.getString("ENCEINTE_PREF_DATE_REGLES", 
				DatesUtils.SIMPLE_DATE_FORMAT.format(lToday));
		mDateRegles = findPreference("ENCEINTE_PREF_DATE_REGLES");
		
        Calendar lCalendarRegles = new GregorianCalendar();
        // If parsing fails, the calendar keeps the current time it was created with, and the error
        // is only logged.
        try {
			lCalendarRegles.setTime(DatesUtils.SIMPLE_DATE_FORMAT.parse(lDateReglesPref));
		} catch (ParseException e) {
			Log.e("Enceinte", e.getMessage());
		}
        
        // The parsed calendar still seeds the picker even when the summary hides the date.
        if (mIsFirstUseRegles) {
            mDateRegles.setSummary(getText(R.string.datereglesdesc));
        } else {
        	mDateRegles.setSummary(getText(R.string.datereglesdesc)+ " " + lDateReglesPref);
        }
        
        mYearG = lCalendarRegles.get(Calendar.YEAR);
        mMonthG = lCalendarRegles.get(Calendar.MONTH);
        mDayG = lCalendarRegles.get(Calendar.DAY_OF_MONTH);
        
        mDateRegles.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DATE_REGLE_DIALOG_ID);
                return true;
            }
        });
        
        // Display fecondation
        Calendar lCalendar = new GregorianCalendar();
        // The default second date is counted from today plus NB_ENTRE_GROSSESSE_FECONDATION days,
        // not from the stored first date.
        lCalendar.add(Calendar.DATE, Constantes.NB_ENTRE_GROSSESSE_FECONDATION);
        String lDateFecondationPref = mCustomSharedPreference.getString("ENCEINTE_PREF_DATE_FECONDATION", 
        		DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendar.getTime()));
        mDateFecondation = findPreference("ENCEINTE_PREF_DATE_FECONDATION");
        
        Calendar lCalendarFecondation = new GregorianCalendar();
        try {
			lCalendarFecondation.setTime(DatesUtils.SIMPLE_DATE_FORMAT.parse(lDateFecondationPref));
		} catch (ParseException e) {
			Log.e("Enceinte", e.getMessage());
		}
        
        if (mIsFirstUseFecondation) {
        	mDateFecondation.setSummary(getText(R.string.dateFecondationDesc));
        } else {
            mDateFecondation.setSummary(getText(R.string.dateFecondationDesc)+ " " + lDateFecondationPref);
        }
        
        // These are read before lCalendarFecondation is advanced a few lines below. Moving them
        // after that add would seed the second picker with the third date.
        mYearF = lCalendarFecondation.get(Calendar.YEAR);
        mMonthF = lCalendarFecondation.get(Calendar.MONTH);
        mDayF = lCalendarFecondation.get(Calendar.DAY_OF_MONTH);
        
        mDateFecondation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DATE_FECONDATION_DIALOG_ID);
                return true;
            }
        });
        
        // Display accouchement
        lCalendarFecondation.add(Calendar.DATE, Constantes.NB_MOYENNE_GROSSESSE);
        // The default third date is the second date, stored or defaulted, plus
        // NB_MOYENNE_GROSSESSE days, because lCalendarFecondation was just advanced.
        String lDateAccouchementPref = mCustomSharedPreference.getString("ENCEINTE_PREF_DATE_ACCOUCHEMENT", 
        		DatesUtils.SIMPLE_DATE_FORMAT.format(lCalendarFecondation.getTime()));
        mDateAccouchement = findPreference("ENCEINTE_PREF_DATE_ACCOUCHEMENT");
        
        Calendar lCalendarAccouchement = new GregorianCalendar();
        try {
			lCalendarAccouchement.setTime(DatesUtils.SIMPLE_DATE_FORMAT.parse(lDateAccouchementPref));
		} catch (ParseException e) {
			Log.e("Enceinte", e.getMessage());
		}
        // This uses the second date's first-use flag, so the third summary is hidden exactly when
        // the second one is.
        if (mIsFirstUseFecondation) {
        	mDateAccouchement.setSummary(getText(R.string.dateAccouchementDesc));
        } else {
	        mDateAccouchement.setSummary(getText(R.string.dateAccouchementDesc) + " " + lDateAccouchementPref);
        }
        
        mYearA = lCalendarAccouchement.get(Calendar.YEAR);
        mMonthA = lCalendarAccouchement.get(Calendar.MONTH);
        mDayA = lCalendarAccouchement.get(Calendar.DAY_OF_MONTH);
        
        mDateAccouchement.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                showDialog(DATE_ACCOUCHEMENT_DIALOG_ID);
                return true;
            }
        });
        
        // Display color theme
        int lThemeColor = mCustomSharedPreference.getInt("THEME_PREF_COLOR", 1);
        // The stored int is used directly as an index into R.array.couleur, so it must lie within
        // that array's length. The default is index 1.
        mThemeColor = findPreference("THEME_PREF_COLOR");
        mThemeColor.setSummary(getText(R.string.prefchoixcouleurdesc) + ": " 
        		+ getResources().getStringArray(R.array.couleur)[lThemeColor]);
        mThemeColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                showDialog(THEME_COLOR_DIALOG_ID);
                return true;
            }
        });
        
        // Add OK button
        ListView v = getListView();
        // Added as a list footer so it sits below the last preference. Its click goes through
        // onBackPressed, so OK also refreshes the widget before closing.
        Button lOkButton = new Button(this);
        lOkButton.setText(getText(R.string.ok));
        v.addFooterView(lOkButton);
        lOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onBackPressed();
            }
        });
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Called by showDialog only the first time each id is shown. The pickers therefore capture
	    // the year/month/day fields at that moment, and later changes reach them through
	    // updateDate.
	    Dialog res;
	    switch (id) {
	    	case DATE_REGLE_DIALOG_ID:
		        mDateReglesDialog = new DatePickerDialog(this,
		                mDateReglesSetListener,
		                mYearG, mMonthG, mDayG);
		        res = mDateReglesDialog;
		        break;
		    case DATE_FECONDATION_DIALOG_ID:
		    	mDateFecondationDialog = new DatePickerDialog(this,
		                mDateFecondationSetListener,
		                mYearF, mMonthF, mDayF);
		        res = mDateFecondationDialog;
		        break;
		    case DATE_ACCOUCHEMENT_DIALOG_ID:
		    	mDateAccouchementDialog = new DatePickerDialog(this,
		                mDateAccouchementSetListener,
		                mYearA, mMonthA, mDayA);
		        res = mDateAccouchementDialog;
		        break;
		    case THEME_COLOR_DIALOG_ID:
		    	AlertDialog.Builder lBuilder= new AlertDialog.Builder(this);
		    	lBuilder.setTitle(R.string.prefchoixcouleurdesc);
		    	// which is the tapped row's position in R.array.couleur. It is stored as that
		    	// index so onCreate can look up the same label.
		    	lBuilder.setItems(R.array.couleur, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						 // Store preference
			            Editor editor = mCustomSharedPreference.edit();
			    		editor.putInt("THEME_PREF_COLOR", which);
			    		// Only the stored index and the summary change here; unlike the date
			    		// listeners, no widget update is made at this point.
			    		editor.commit();
			    		
			            mThemeColor.setSummary(getText(R.string.prefchoixcouleurdesc) + ": " 
			            		+ getResources().getStringArray(R.array.couleur)[which]);
					}
				});
		    	res = lBuilder.create();
		    	break;
	        // Unknown ids produce no dialog.
	        default:
	        	res = null;
	    }
	    return res;
	}
	
	/**
	 * Check if user has saved preferences
	 */
	private void isFirstUse() {
		// An empty default marks a key that was never written.
		String lDateRegles = mCustomSharedPreference.getString("ENCEINTE_PREF_DATE_REGLES", "");
		String lDateFecondation = mCustomSharedPreference.getString("ENCEINTE_PREF_DATE_FECONDATION", "");
		
		// trim makes a whitespace-only stored value count as unset as well. The flags are only
		// ever set to true here, never reset.
		if ("".equals(lDateRegles.trim())) {
			mIsFirstUseRegles = true;
		}
		
		if ("".equals(lDateFecondation.trim())) {
			mIsFirstUseFecondation = true;
		}
	}
	
	/**
	 * Update widget and close
	 */
	@Override
	public void onBackPressed() {
		// Update widget
        AppWidgetManager lAppWidgetManager = AppWidgetManager.getInstance(this);
		// The widgets are redrawn with whatever was committed. Then finish closes the activity
		// directly instead of calling super.onBackPressed.
		ComponentName lWidget = new ComponentName(this, EnceinteAppWidgetProvider.class);
		int[] lAppWidgetId = lAppWidgetManager.getAppWidgetIds(lWidget);
		EnceinteAppWidgetProvider.updateAppWidget(this, lAppWidgetManager, lAppWidgetId);
		finish();
	}
}
