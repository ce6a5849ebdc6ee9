/*
 * String helpers for result screens: HTML tag wrappers, session and circuit-city names, short
 * driver names, best and summed finishing positions, and lenient number parsing. The delta
 * formatters compare two values and use bold and colorText to mark one direction in red, with
 * ordinal giving "1st"-style positions. The number parsers return zero on bad input, and
 * bestPosition and sumPositions take that zero to mean no position.
 */
package app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Various formatting functions
 *
 */

public abstract class FormatUtils {

    // With a non-zero raceLaps, the second and third practice slots get their sprint names
    public static String normalizeSessionName(String sessionName, String from, int sessionsCount, int raceLaps) {
        if (raceLaps == 0)
            return sessionName;
        switch (sessionName) {
            case "Practice 2":
                return "Sprint Q.";
            case "Practice 3":
                return "Sprint";
            default:
                return sessionName;
        }
    }

    /**
     * Cuts at the first hyphen and closes the parenthesis, so "Name (A-B)" becomes "Name (A)".
     * Text with no hyphen, or with only a trailing one, comes back as is, because split drops
     * trailing empty parts.
     */
    public static String firstPart(String s) {
        if (s != null && s.length() > 0) {
            String[] parts = s.split("-");
            if (parts == null || parts.length <= 1) return s;
            return parts[0] + ")";
        } else
            return "";
    }

    public static String bold(String str) {
        return "<b>" + str + "</b>";
    }

    public static String colorText(String str, String color) {
        return "<font color=\"" + color + "\">" + str + "</font>";
    }

    public static String italic(String str) {
        return "<i>" + str + "</i>";
    }


    public static String capitalizeWords(String str) {
        if (str == null) return "";
        // Everything is lowercased first, then the first ASCII letter after each word boundary is
        // raised. "GREAT BRITAIN" becomes "Great Britain". A hyphen also starts a word, so
        // "spa-francorchamps" becomes "Spa-Francorchamps". Words that begin with a non-ASCII
        // letter stay lowercase.
        String result = str.toLowerCase();
        try {
            Matcher m = Pattern.compile("\\b([a-z])([\\w]*)").matcher(result);
            StringBuffer buffer = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(buffer, m.group(1).toUpperCase() + m.group(2));
            }
            result = m.appendTail(buffer).toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Matches exactly and case-sensitively on upper-case names. The list is the same as the keys
     * cityOf maps, so the two switches have to change together.
     */
    public static boolean isCountry(String circuit) {
        if (circuit == null || circuit.isEmpty()) return false;
        switch (circuit) {
            case "AZERBAIJAN":
            case "STYRIA":
            case "MEXICO CITY":
            case "GREAT BRITAIN":
            case "S\u00c3O PAULO":
            case "EMILIA ROMAGNA":
            case "AUSTRALIA":
            case "USA":
            case "ITALY":
            case "JAPAN":
            case "AUSTRIA":
            case "SPAIN":
            case "BELGIUM":
            case "BRAZIL":
            case "CANADA":
            case "FRANCE":
                return true;
        }
        return false;
    }

    /**
     * Gives the upper-case city or circuit name for a country-style key. Any other value gives an
     * empty string.
     */
    public static String cityOf(String circuit) {
        if (circuit == null || circuit.isEmpty()) return "";
        switch (circuit) {
            case "AZERBAIJAN":
                return "BAKU";
            case "STYRIA":
                return "SPIELBERG";
            case "MEXICO CITY":
                return "MEXICO";
            case "GREAT BRITAIN":
                return "SILVERSTONE";
            case "S\u00c3O PAULO":
                return "INTERLAGOS";
            case "EMILIA ROMAGNA":
                return "IMOLA";
            case "AUSTRALIA":
                return "MELBOURNE";
            case "USA":
                return "AUSTIN";
            case "ITALY":
                return "MONZA";
            case "JAPAN":
                return "SUZUKA";
            case "AUSTRIA":
                return "SPIELBERG";
            case "SPAIN":
                return "BARCELONA";
            case "BELGIUM":
                return "Spa-Francorchamps".toUpperCase();
            case "BRAZIL":
                return "INTERLAGOS";
            case "CANADA":
                return "MONTR\u00c9AL";
            case "FRANCE":
                return "PAUL RICARD";
            default:
                return "";
        }

    }

    /**
     * first is shown in bold red when it is larger, or, with forQualiSite, when it is smaller.
     * Equal values are never marked. The number has one decimal and uses the default locale's
     * separator, so 1.24 gives "1.2".
     */
    public static String formatDelta(double first, double second, boolean forQualiSite) {
        if (first > second) {
            if (forQualiSite)
                return String.format("%.1f", first);
            else
                return (bold(colorText(String.format("%.1f", first), "RED")));
        } else if (first < second) {
            if (forQualiSite)
                return (bold(colorText(String.format("%.1f", first), "RED")));
            else
                return String.format("%.1f", first);
        } else {
            if (forQualiSite)
                return String.format("%.1f", first);
            else
                return String.format("%.1f", first);
        }
    }

    /**
     * Uses the same marking rule as formatDelta, for whole positions. With forQualiSite the number
     * becomes an ordinal, so (3, 5, true) gives bold red "3rd" and (5, 3, false) gives bold red
     * "5".
     */
    public static String formatPositionDelta(int first, int second, boolean forQualiSite) {
        if (first > second) {
            if (forQualiSite)
                return ordinal(first);
            else
                return (bold(colorText(String.valueOf(first), "RED")));
        } else if (first < second) {
            if (forQualiSite)
                return (bold(colorText(ordinal(first), "RED")));
            else
                return (String.valueOf(first));
        } else {
            if (forQualiSite)
                return ordinal(first);
            else
                return (String.valueOf(first));
        }
    }

    /**
     * Takes the initial of the first word plus the last word, so "Aa Bb Cc" gives "A. Cc", and one
     * multi-word surname is kept whole by a fixed case. A single-word name repeats itself: "Aa"
     * gives "A. Aa". The bracket shows only the surname when it equals alias ignoring case, and
     * surname-alias otherwise.
     */
    public static String shortDriverName(String fsName, String surname, String alias) {
        String shortName;
        if (fsName.equalsIgnoreCase("Pedro de la Rosa"))
            shortName = "P. de la Rosa";
        else {
            String[] words = fsName.split(" ");
            shortName = words[0].substring(0, 1) + ". " + words[words.length - 1];
        }
        if (surname.equalsIgnoreCase(alias))
            return shortName + " (" + surname + ")";
        return shortName + " (" + surname + "-" + alias + ")";
    }

    /**
     * A zero or unparseable value means no position. It is swapped for a large value so that the
     * other side wins. ("", "4") gives 4, ("7", "4") gives 4, and two missing positions give 0.
     */
    public static int bestPosition(String fp, String sp) {
        int fpos = toIntOrZero(fp);
        int spos = toIntOrZero(sp);
        if (fpos == 0)
            fpos = 999999999;
        if (spos == 0)
            spos = 999999999;
        if (fpos == 999999999 && spos == 999999999)
            return 0;
        return fpos > spos ? spos : fpos;
    }

    /**
     * A missing or unparseable position counts as 0 in the sum.
     */
    public static int sumPositions(String fp, String sp) {
        int fpos = toIntOrZero(fp);
        int spos = toIntOrZero(sp);
        return fpos + spos;
    }

    /**
     * Like the int and long versions, any parse failure, including null, gives 0.
     */
    public static float toFloatOrZero(String s) {
        float result = 0;
        try {
            result = Float.parseFloat(s);
        } catch (Exception x) {
        }
        return result;
    }

    /**
     * Null, blank text and numbers beyond int range all give 0, because parseInt throws for each
     * of them.
     */
    public static int toIntOrZero(String s) {
        int result = 0;
        try {
            result = Integer.parseInt(s);
        } catch (Exception x) {
        }
        return result;
    }

    public static long toLongOrZero(String s) {
        long result = 0;
        try {
            result = Long.parseLong(s);
        } catch (Exception x) {
        }
        return result;
    }

    /**
     * Only positive numbers become ordinals. "DNF", "0" or negative text comes back unchanged.
     */
    public static String toOrdinalString(String s) {
        int number = 0;
        try {
            number = Integer.parseInt(s);
        } catch (Exception e) {
        }
        return number > 0 ? ordinal(number) : s;
    }

    public static String ordinal(int input) {
        String suffix;

        // Special case some numbers
        int lastTwoDigits = input > 99 ? input % 100 : 0;
        if (input == 0) return "0";
        if ((input > 9 && input < 20) || (lastTwoDigits > 9 && lastTwoDigits < 20))
            suffix = "th";
        else switch (input % 10) {
            case 1:
                suffix = "st";
                break;
            case 2:
                suffix = "nd";
                break;
            case 3:
                suffix = "rd";
                break;
            default:
                suffix = "th";
        }
        return String.valueOf(input) + suffix;
    }

}
