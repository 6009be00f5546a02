/*
 * Date arithmetic for the pregnancy screens: every input is a string in the dd/MM/yy pattern,
 * parsed by the shared SIMPLE_DATE_FORMAT, and results are whole days counted between midnights.
 * getNbWeek, getNbMonth and getNbDays all measure from a start date to today, replace today with
 * the due date once that date has passed, and clamp negative counts to zero; they differ only in
 * how they split the day total. getRemainingDays measures the other way, from today to the due
 * date, keeps the sign, and turns the count into a plural label from Android resources. A string
 * that does not match the pattern makes every public method throw ParseException.
 */
package com.raltalin.enceinte.utils;

import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Class which contains methods to manage dates.
 * 
 */
public class DatesUtils {

    /**
     * Simple format
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(Constantes.DATE_FORMAT);

    /**
     * Simple format complete
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT_COMPLETE = new SimpleDateFormat(
            Constantes.DATE_FORMAT_COMPLETE);

    /**
     * Add the given number of days to the date.
     * 
     * @param pDate
     *            is a date : Constantes.DATE_FORMAT
     * @param pNbJour
     * @return the date plus the nbJour
     * @throws java.text.ParseException
     *             is thrown if the date has an wrong format
     */
    public static Date calculateDate(final String pDate, final int pNbJour) throws ParseException {

        /**
         * results
         */
        Date lDate;

            /**
             * Update the calendar
             */
            lDate = SIMPLE_DATE_FORMAT.parse(pDate);
            // The parsed date is at midnight in the default time zone. Adding through
            // Calendar.DATE rolls over months and years, so the 31st of a month plus 1 gives the
            // 1st of the next month, and a negative pNbJour moves backwards.
            GregorianCalendar lCalendar = new GregorianCalendar();
            lCalendar.setTime(lDate);

            /**
             * Calculate the new date
             */
            lCalendar.add(Calendar.DATE, pNbJour);
            lDate = lCalendar.getTime();

        return lDate;
    }

    /**
     * Add the nbJour to the given date.
     * 
     * @param pDate
     *            is a date : Constantes.DATE_FORMAT
     * @param pNbJour
     * @return the date plus the nbJour in Constantes.DATE_FORMAT_COMPLETE format
     * @throws ParseException
     */
    public static String addDates(final String pDate, final int pNbJour) throws ParseException {

        // The month name is written in full, in the default locale's language. A parse failure
        // propagates from calculateDate.
        return SIMPLE_DATE_FORMAT_COMPLETE.format(calculateDate(pDate, pNbJour));
    }

    /**
     * Retourne le nombre de semaines et de jours depuis la date donnée. si la
     * date est dans le futur alors le nombre de semaine est 0. si la date dans
     * le passé et que nous sommes dans la semaine en cours on retourne le
     * nombre de jour depuis le début de la semaine.
     * 
     * @param pDate
     *            : date de la fécondation
     * @return un tableau un resultat correspond au le nombre de semaines et le
     *         deuxieme correspond au nombre de jours.
     * @throws ParseException
     */
    public static long[] getNbWeek(final String pDate, final String pDateAccouchement) throws ParseException {

        /**
         * Cacul
         */
        long lNbSemaine = 0;
        // Splits the elapsed days into whole weeks and leftover days; for example, 45 elapsed days
        // give 6 weeks and 3 days.
        long lNbJours = 0;

            /**
             * Date d'aujourd'hui sans les heures/minutes/secondes
             */
            Date lToday = getToday();

            /**
             * Convert date
             */
            Date lDate = SIMPLE_DATE_FORMAT.parse(pDate);

            // Both strings must parse; if either one has the wrong format, the method throws
            // before any counting is done.
            Date lAccouche = SIMPLE_DATE_FORMAT.parse(pDateAccouchement);

            /**
             * Si la date a dépassé la date d'accouchement on doit prendre la
             * date d'accouchement et non la date du jour.
             */
            lToday = lToday.after(lAccouche) ? lAccouche : lToday;

            /**
             * Récupere le nombre de jour depuis la grossesse
             */

            long diff = lToday.getTime() - lDate.getTime();
            // Converts milliseconds to days, rounded to the nearest whole day: both ends are
            // midnights, but a daylight-saving change between them adds or removes an hour.
            lNbJours = Math.round(diff / 1000.0 / 60 / 60 / 24);

            // A start date later than today, or later than the due date, yields 0 weeks and 0 days
            // rather than negative values.
            lNbJours = lNbJours < 0 ? 0 : lNbJours;

            /**
             * On récupere le nombre de semaine
             */
            lNbSemaine = lNbJours / 7;
            // Equivalent to lNbJours % 7, leaving 0 to 6 days.
            lNbJours = lNbJours - (lNbSemaine * 7);

        /**
         * results
         */
        long[] lResult = new long[2];
        // Index 0 holds the weeks and index 1 the days within the current week.
        lResult[0] = lNbSemaine;
        lResult[1] = lNbJours;

        return lResult;
    }

    /**
     * Retourne le nombre de mois, de semaines et de jours depuis la date
     * donnée. si la date est dans le futur alors le résultat est 0. Un mois
     * compte 30 jours.
     * 
     * @param pDate
     *            : date de la fécondation
     * @return un tableau : le premier resultat correspond au nombre de mois, le
     *         deuxieme au nombre de semaines et le troisieme au nombre de
     *         jours.
     * @throws ParseException
     */
    public static long[] getNbMonth(final String pDate, final String pDateAccouchement) throws ParseException {

        /**
         * Cacul
         */
        long lNbMois = 0;
        // Months here are fixed blocks of 30 days, not calendar months. For example, 100 elapsed
        // days give 3 months, and the remaining 10 days give 1 week and 3 days.
        long lNbSemaine = 0;
        long lNbJours = 0;

            /**
             * Date d'aujourd'hui sans les heures/minutes/secondes
             */
            Date lToday = getToday();

            /**
             * Convert date
             */
            Date lAccouche = SIMPLE_DATE_FORMAT.parse(pDateAccouchement);

            /**
             * Si la date a dépassé la date d'accouchement on doit prendre la
             * date d'accouchement et non la date du jour.
             */
            lToday = lToday.after(lAccouche) ? lAccouche : lToday;

            /**
             * Convert date
             */
            Date lDate = SIMPLE_DATE_FORMAT.parse(pDate);

            /**
             * Récupere le nombre de jour depuis la grossesse
             */
            long diff = lToday.getTime() - lDate.getTime();
            // Uses the same capping and day count as getNbWeek, including rounding of the
            // millisecond difference.
            lNbJours = Math.round(diff / 1000.0 / 60 / 60 / 24);

            lNbJours = lNbJours < 0 ? 0 : lNbJours;

            /**
             * On récupere le nombre de mois
             */
            lNbMois = lNbJours / 30;
            // Keeps the remainder after whole months, 0 to 29 days, which is then split into
            // weeks.
            lNbJours = lNbJours - (lNbMois * 30);

            /**
             * On récupere le nombre de semaine
             */
            lNbSemaine = lNbJours / 7;
            lNbJours = lNbJours - (lNbSemaine * 7);

        /**
         * results
         */
        long[] lResult = new long[3];
        // The order is months, weeks, days; callers index the array by position.
        lResult[0] = lNbMois;
        lResult[1] = lNbSemaine;
        lResult[2] = lNbJours;

        return lResult;
    }

    /**
     * Return the today date without hours, minutes, seconds and milliseconds.
     * 
     * @return today at midnight
     */
    private static Date getToday() {

        /**
         * Today date
         */
        Calendar lToday = new GregorianCalendar();

        /**
         * Date d'aujourd'hui sans les heures/minutes/secondes
         */
        lToday.set(Calendar.HOUR_OF_DAY, 0);
        // Clearing the time fields in the default time zone makes today comparable with parsed
        // dates, which SimpleDateFormat also sets to midnight, so differences divide into whole
        // days.
        lToday.set(Calendar.MINUTE, 0);
        lToday.set(Calendar.SECOND, 0);
        lToday.set(Calendar.MILLISECOND, 0);

        return lToday.getTime();

    }

    /**
     * Retourne le nombre de jours jusqu'à l"accouchement.
     * 
     * @param pDateAccouchement
     * @return
     * @throws ParseException
     */
    public static NbRemaingDays getRemainingDays(final String pDateAccouchement, final int pAccouchementPrevision,
            final int pAccouchementDepasse, final Resources pRes) throws ParseException {

        /**
         * Convert date
         */
        Date lDateAccouchemement = SIMPLE_DATE_FORMAT.parse(pDateAccouchement);

        /**
         * Date d'aujourd'hui sans les heures/minutes/secondes
         */
        Date lAuj = getToday();

        /**
         * On fait le rapport entre la date donnée et aujourd'hui.
         */
        long diff = lDateAccouchemement.getTime() - lAuj.getTime();
        // Due date minus today, and unlike the other methods it is neither capped nor clamped: a
        // positive value means days left, zero means due today, and a negative value means days
        // past the due date.
        long lNbJours = Math.round(diff / 1000.0 / 60 / 60 / 24);

        /**
         * Label
         */
        String lResult;

        // A past due date picks the pAccouchementDepasse plural resource, with the absolute count
        // as both quantity and format argument, so -3 becomes 3. Zero or more uses
        // pAccouchementPrevision with the count itself.
        if (lNbJours < 0) {
            /**
             * On construit une phrase plurialisable.
             */
            lResult = pRes.getQuantityString(pAccouchementDepasse, (int) Math.abs(lNbJours), (int) Math.abs(lNbJours));
        } else {
            /**
             * On construit une phrase plurialisable.
             */
            lResult = pRes.getQuantityString(pAccouchementPrevision, (int) lNbJours, (int) lNbJours);
        }

        // The stored count keeps its sign, so callers can tell an overdue date from a coming one
        // without parsing the label.
        return new NbRemaingDays((int) lNbJours, lResult);

    }

    /**
     * Retourne le nombre jours depuis la fécondation. 
     * 
     * @param pDate
     *            : date de la fécondation
     * @return le nombre de jours.
     * @throws ParseException
     */
    public static long getNbDays(final String pDate, final String pDateAccouchement) throws ParseException {

        /**
         * Cacul
         */
        long lNbJours = 0;

            /**
             * Date d'aujourd'hui sans les heures/minutes/secondes
             */
            Date lToday = getToday();

            /**
             * Convert date
             */
            Date lDate = SIMPLE_DATE_FORMAT.parse(pDate);

            /**
             * Si la date a dépassé la date d'accouchement on doit prendre la
             * date d'accouchement et non la date du jour.
             */
            Date lAccouche = SIMPLE_DATE_FORMAT.parse(pDateAccouchement);
            // Once today is after the due date, the count stops growing and stays at the distance
            // from the start date to the due date.
            lToday = lToday.after(lAccouche) ? lAccouche : lToday;

            /**
             * Récupere le nombre de jour depuis la grossesse
             */
            long diff = lToday.getTime() - lDate.getTime();
            lNbJours = Math.round(diff / 1000.0 / 60 / 60 / 24);

            // A start date in the future gives 0.
            lNbJours = lNbJours < 0 ? 0 : lNbJours;

        return lNbJours;
    }

    /**
     * Mutable pair of a signed day count and its ready-to-display label, as built by
     * getRemainingDays.
     */
    public static class NbRemaingDays {

        int mNbDays;

        String mlabel;

        /**
         * default constructor
         * 
         */
        public NbRemaingDays() {
            // Leaves the count at 0 and the label null until the setters are called.
            super();
        }

        /**
         * constructor
         * 
         * @param pNbDays
         * @param plabel
         */
        public NbRemaingDays(final int pNbDays, final String plabel) {
            super();
            /**
             * Init the field.
             */
            this.mNbDays = pNbDays;
            this.mlabel = plabel;
        }

        /**
         * Return the number of days remaining to the delevery.
         * 
         * @return
         */
        public int getNbDays() {
            // Negative when the due date has passed, as computed in getRemainingDays.
            return this.mNbDays;
        }

        /**
         * Update the number of days.
         * 
         * @param pNbDays
         */
        public void setNbDays(final int pNbDays) {
            this.mNbDays = pNbDays;
        }

        /**
         * Return the label
         * 
         * @return the label
         */
        public String getLabel() {
            return this.mlabel;
        }

        /**
         * Update the label.
         * 
         * @param plabel
         */
        public void setLabel(final String plabel) {
            this.mlabel = plabel;
        }

    }

}
