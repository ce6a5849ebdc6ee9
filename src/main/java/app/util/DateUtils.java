/*
 * Static helpers that turn dates into day counts, ages and display strings, and convert date text
 * from one pattern to another. Each text conversion runs parseDate and then formatDate. Both fall
 * back to the pattern "yyyy-MM-dd HH:mm Z" and the English locale when given null. Callers may
 * pass one SimpleDateFormat or Calendar to reuse, and the helpers overwrite its pattern or time on
 * each call, so that object keeps the last call's state. Parse failures end in null or an empty
 * string rather than an exception.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class for processing dates.
 */

public abstract class DateUtils {

    /**
     * Used when a helper gets a null locale and has to build its own formatter.
     */
    public static final Locale ENGLISH = Locale.ENGLISH;


    /**
     * Calculates the number of calendar days between two dates.
     */
    public static int daysBetween(Date start, Date end) {
        // Stays 0 when either date is null.
        int daysBetween = 0;
        if ((start != null) && (end != null)) {
            Calendar startDay = toCalendar(start);
            Calendar endDay = toCalendar(end);
            // Both calendars are cut to midnight in the default time zone, so only the calendar
            // day counts: 23:30 on one day to 00:10 on the next gives 1, not 0.
            startDay.set(Calendar.MILLISECOND, 0);
            startDay.set(Calendar.SECOND, 0);
            startDay.set(Calendar.MINUTE, 0);
            startDay.set(Calendar.HOUR_OF_DAY, 0);
            endDay.set(Calendar.MILLISECOND, 0);
            endDay.set(Calendar.SECOND, 0);
            endDay.set(Calendar.MINUTE, 0);
            endDay.set(Calendar.HOUR_OF_DAY, 0);
            // Stepping a day at a time, instead of dividing milliseconds, keeps the count right
            // across daylight-saving days that are not 24 hours long. Only one loop does any work.
            // The first counts up when end is later, and the second counts down, so an end before
            // start gives a negative result.
            while (startDay.before(endDay)) {
                startDay.add(Calendar.DAY_OF_MONTH, 1);
                daysBetween++;
            }
            while (startDay.after(endDay)) {
                startDay.add(Calendar.DAY_OF_MONTH, -1);
                daysBetween--;
            }
        }
        return daysBetween;

    }

    public static String ageFromBirthDate(int year, int month, int day) {
        Calendar born = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        // The month argument is 1-based and is shifted to Calendar's 0-based month. Hour and
        // minute keep the current time, but only year, month and day are read. The calendar is
        // lenient, so day 31 of a 30-day month rolls into the next month.
        born.set(year, month - 1, day);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // One year is taken off when this year's birthday has not come yet. Born on day 15 of
        // month 6 and checked on day 14 of month 6, the result is the year difference minus one.
        // On day 15 it is the full difference.
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DATE) < born.get(Calendar.DATE))) {
            age--;
        }
        return String.valueOf(age);
    }

    /**
     * Uses the same rule as ageFromBirthDate, but the reference day is passed in instead of today,
     * and both months are 1-based.
     */
    public static String ageBetweenDates(int born_year, int born_month, int born_date, int now_year, int now_month, int now_date) {
        Calendar born = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        born.set(born_year, born_month - 1, born_date);
        now.set(now_year, now_month - 1, now_date);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DATE) < born.get(Calendar.DATE))) {
            age--;
        }
        return String.valueOf(age);
    }

    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * A supplied dateFormat keeps its own locale and time zone, because the locale argument only
     * applies when a new formatter is built. The supplied formatter still holds the pattern
     * afterwards.
     */
    public static Date parseDate(String pattern, String dateString, Locale locale, SimpleDateFormat dateFormat) {
        if (dateString != null) {
            if (locale == null)
                locale = ENGLISH;
            if (pattern == null) {
                pattern = "yyyy-MM-dd HH:mm Z";
            }
            if (dateFormat == null)
                dateFormat = new SimpleDateFormat(pattern, locale);
            else
                dateFormat.applyPattern(pattern);
            // Any parse failure is swallowed and gives null. DateFormat.parse may stop before the
            // end of the text, so characters after a match are ignored.
            try {
                return dateFormat.parse(dateString);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns an empty string for a null date. As in parseDate, a passed formatter gets the
     * pattern applied but keeps its locale and time zone.
     */
    public static String formatDate(String pattern, Date date, Locale locale, SimpleDateFormat formatter) {
        String dateString = "";
        if (date != null) {
            if (pattern == null)
                pattern = "yyyy-MM-dd HH:mm Z";
            if (locale == null)
                locale = ENGLISH;
            if (formatter == null)
                formatter = new SimpleDateFormat(pattern, locale);
            else
                formatter.applyPattern(pattern);
            dateString = formatter.format(date);
        }
        return dateString;
    }

    /**
     * Formats the current moment in the same way as formatDate, without the null-date check.
     */
    public static String formatNow(String pattern, Locale locale, SimpleDateFormat formatter) {
        Date date = new Date();
        String dateString = "";
        if (pattern == null)
            pattern = "yyyy-MM-dd HH:mm Z";
        if (locale == null)
            locale = ENGLISH;
        if (formatter == null)
            formatter = new SimpleDateFormat(pattern, locale);
        else
            formatter.applyPattern(pattern);
        dateString = formatter.format(date);
        return dateString;
    }

    /**
     * Overwrites the time of a passed cal. The day comes back without padding, so the 5th gives
     * "5".
     */
    public static String dayOfMonth(Date date, Calendar cal) {
        String dayString = "";
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        cal.setTime(date);
        dayString = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        return dayString;
    }

    /**
     * Reads text in yyyy-MM-dd and rewrites it in outputFormat. Null, empty or unparseable input
     * gives an empty string.
     */
    public static String convertDate(String dateString, String outputFormat, SimpleDateFormat formatter) {
        if ((dateString != null) && dateString.length() != 0) {
            String inputFormat = "yyyy-MM-dd";
            // One formatter serves both steps: parseDate sets the input pattern, then formatDate
            // replaces it with outputFormat. With a shared formatter, the order of these two calls
            // matters.
            Date date = parseDate(inputFormat, dateString, null, formatter);
            if (date != null)
                return formatDate(outputFormat, date, null, formatter);
        }
        return "";
    }

    /**
     * When the hour is 0 the time part is the literal "00:00", so any time from midnight to 00:59
     * prints as 00:00. Other hours print as HH:mm. Both forms go on with weekday name, day and
     * month name.
     */
    public static String formatSessionTime(Date date, SimpleDateFormat formatter, Calendar cal) {
        String dateString = "";
        if (date != null) {
            String hour = hourOfDay(date, cal);
            if (hour.equalsIgnoreCase("0"))
                dateString = "00:00, " + formatDate("EEEE, d MMMM", date, null, formatter);
            else
                dateString = formatDate("HH:mm, EEEE, d MMMM", date, null, formatter);
        }
        return dateString;
    }

    /**
     * Returns the 0–23 hour without padding, which is why formatSessionTime compares it with "0".
     */
    public static String hourOfDay(Date date, Calendar cal) {
        String hourString = "";
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        cal.setTime(date);
        hourString = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        return hourString;
    }

    public static String convertHttpDate(String dateString, SimpleDateFormat formatter, Calendar cal) {
        if ((dateString != null) && dateString.length() != 0) {
            // Expects HTTP-style text: short weekday, day, short month, year, time and zone name.
            // The names are read in English only when a new formatter is made, since a passed one
            // keeps its own locale.
            String inputFormat = "EEE, d MMM yyyy HH:mm:ss z";
            Date date = parseDate(inputFormat, dateString, null, formatter);
            if (date != null)
                return formatDate("yyyy-MM-dd HH:mm Z", date, null, formatter);
        }
        return "";


    }

    /**
     * Input must be in the default "yyyy-MM-dd HH:mm Z" form, which is the form convertHttpDate
     * produces.
     */
    public static String reformatDate(String outputFormat, String dateString, SimpleDateFormat formatter) {
        if ((dateString != null) && dateString.length() != 0) {
            String inputFormat = "yyyy-MM-dd HH:mm Z";
            Date date = parseDate(inputFormat, dateString, null, formatter);
            if (date != null)
                return formatDate(outputFormat, date, null, formatter);
        }
        return "";


    }

    /**
     * The month and year of d1 are read before setTime(d2) replaces them in the shared cal, so the
     * two reads cannot swap order. Both month and year must match, so the same month one year
     * apart gives false.
     */
    public static boolean isSameMonth(Date d1, Date d2, Calendar cal) {
        if (cal == null) {
            cal = Calendar.getInstance();
        }
        cal.setTime(d1);
        int m1 = cal.get(Calendar.MONTH);
        int y1 = cal.get(Calendar.YEAR);
        cal.setTime(d2);
        int m2 = cal.get(Calendar.MONTH);
        return (m1 + 1) == (m2 + 1) && y1 == cal.get(Calendar.YEAR);

    }
}
