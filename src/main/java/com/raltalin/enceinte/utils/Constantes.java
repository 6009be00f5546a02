/*
 * Central constants for the app: keys for values kept in shared preferences, the two date patterns
 * that DatesUtils compiles into its formatters, pregnancy lengths in days, numeric result codes,
 * and a lookup from a theme index to a color int. DATE_FORMAT and DATE_FORMAT_COMPLETE are read
 * once, when DatesUtils loads, so reassigning them afterwards does not change its parsing or
 * output.
 */
package com.raltalin.enceinte.utils;

import android.graphics.Color;

public class Constantes {

    /**
     * Name for the preferences
     */
    public static final String PREFERENCES = "ENCEINTE_PREF";

    /**
     * Name for save the date of the fécondation
     */
    public static final String PREFERENCES_DATE_FECONDATION = "ENCEINTE_PREF_DATE_FECONDATION";

    /**
     * Name for save the date of the règle
     */
    public static final String PREFERENCES_DATE_REGLES = "ENCEINTE_PREF_DATE_REGLES";

    /**
     * Name for save the date of the accouchement
     */
    public static final String PREFERENCES_DATE_ACCOUCHEMENT = "ENCEINTE_PREF_DATE_ACCOUCHEMENT";

    /**
     * Name for save the list of the echos
     */
    public static final String PREFERENCES_LISTE_ECHOS = "ENCEINTE_PREF_LISTE_ECHOS";

    /**
     * Name for save the weight
     */
    public static final String PREFERENCES_POIDS = "ENCEINTE_PREF_POIDS";

    /**
     * Name for save the height
     */
    public static final String PREFERENCES_TAILLE = "ENCEINTE_PREF_TAILLE";

    /**
     * Theme color
     */
    public static final String PREFERENCES_THEME_COLOR = "THEME_PREF_COLOR";

    /**
     * Publisher id
     */
    public static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";

    /**
     * Folder for pregnant
     */
    public static final String PREGNANT_FOLDER = "pregnant";

    /**
     * WIDGET broadcast
     */
    public static final String WIDGET_BROADCAST = "android.appwidget.action.APPWIDGET_UPDATE";

    /**
     * Tag for the LOG
     */
    public static final String TAG = "Enceinte";

    /**
     * Activity creation request code
     */
    public static final int ACTIVITY_CREATE = 0;

    /**
     * Format for the dates.
     */
    public static String DATE_FORMAT = "dd/MM/yy";

    /**
     * Format for the date complete.
     */
    public static String DATE_FORMAT_COMPLETE = "d MMMM yyyy";

    /**
     * Maximum length of a pregnancy in days
     */
    public static final int NB_MAX_GROSSESSE = 280;

    /**
     * Average length of a pregnancy in days
     */
    public static final int NB_MOYENNE_GROSSESSE = 266;

    /**
     * Minimum length of a pregnancy in days
     */
    public static final int NB_MIN_GROSSESSE = 252;

    /**
     * Days between the start of the pregnancy and the fécondation
     */
    public static final int NB_ENTRE_GROSSESSE_FECONDATION = 14;

    /**
     * RESULT_OK, RESULT_KO and RESULT_CANCEL are the distinct codes 0, 1 and 2; they are not
     * final, so these values hold only as long as no code reassigns them.
     */
    public static int RESULT_OK = 0;

    public static int RESULT_KO = 1;

    public static int RESULT_CANCEL = 2;

    /**
     * Return the theme color for the given index.
     * 
     * @param pColor
     * @return the color value
     */
    public static final int getColor(final int pColor) {

        /**
         * Color to return
         */
        int lReturn = Color.parseColor("#BBF8C0");

        // Maps a theme index to a color: 0 gives white and 1 to 3 give fixed hex colors. Any other
        // index, negative or above 3, keeps the default set above, which equals case 1, so
        // getColor(7) returns the same value as getColor(1).
        switch (pColor) {
        case 0:
            lReturn = Color.WHITE;
            break;
        case 1:
            lReturn = Color.parseColor("#BBF8C0");
            break;
        case 2:
            lReturn = Color.parseColor("#b6cce8");
            break;
        case 3:
            lReturn = Color.parseColor("#e988a1");
            break;
        }

        // The result is a packed ARGB int from android.graphics.Color.
        return lReturn;
    }
}
