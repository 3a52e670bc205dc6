/*
 * Turns dates into text and text into dates through Date's deprecated field accessors, so both
 * directions work in the local zone. Every parse method ends in one parser that takes either the
 * year-first numeric date or the day-first month-name date. With humanAge, the client parser also
 * takes a count and unit, counted back from now. All output fields go through one zero-padding
 * helper.
 */
package arc.mf.client.util;

import java.util.Date;
import java.util.List;

/**
 * Dates as text, in the client's zone. Server: yyyy-MM-dd and yyyy-MM-dd HH:mm:ss.SSS; client:
 * d-MMM-yyyy and d-MMM-yyyy HH:mm:ss. Either date form is read, with an optional HH:mm[:ss[.SSS]].
 */
@SuppressWarnings("deprecation")
public class DateTime {

    private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec" };
    private static final String[] UNITS = { "second", "minute", "hour", "day", "week" };
    /**
     * Milliseconds per unit, in the same order as UNITS; months and years are handled apart
     * because their lengths vary.
     */
    private static final long[] UNIT_MS = { 1000L, 60000L, 3600000L, 86400000L, 604800000L };

    public static Date parseClientDate(String s) throws Throwable {
        return parse(s);
    }

    /**
     * With humanAge, also reads an age such as "3 days": that long before now.
     */
    public static Date parseClientDate(String s, boolean humanAge) throws Throwable {
        if (humanAge && s != null) {
            List<String> ts = new StringTokenizer(s, " ").tokens();
            // Only two space-separated tokens with an all-digit first one count as an age, so "3
            // days" goes to age and anything else to parse; a count too large for an int throws.
            if (ts.size() == 2 && isDigits(ts.get(0))) {
                return age(Integer.parseInt(ts.get(0)), ts.get(1).toLowerCase(), s);
            }
        }
        return parse(s);
    }

    public static Date parseClientDateTime(String s) throws Throwable {
        return parse(s);
    }

    public static Date parseServerDate(String s) throws Throwable {
        return parse(s);
    }

    public static Date parseServerDateTime(String s) throws Throwable {
        return parse(s);
    }

    public static String dateTimeAsClientString(Date d) {
        return dateTimeAsClientString(d, true, false);
    }

    public static String dateTimeAsClientString(Date d, boolean secs, boolean millis) {
        return d == null ? null : dateAsClientString(d) + " " + time(d, secs, millis);
    }

    public static String dateTimeMilliSecsAsClientString(Date d) {
        return dateTimeAsClientString(d, true, true);
    }

    public static String dateAsClientString(Date d) {
        // The day is not padded, so the fifth of March writes as "5-Mar-" followed by the
        // four-digit year.
        return d == null ? null : d.getDate() + "-" + MONTHS[d.getMonth()] + "-" + (d.getYear() + 1900);
    }

    public static String dateTimeAsServerString(Date d, boolean secs, boolean millis) {
        return d == null ? null : dateAsServerString(d) + " " + time(d, secs, millis);
    }

    public static String dateAsServerString(Date d) {
        return d == null ? null : (d.getYear() + 1900) + "-" + pad(d.getMonth() + 1, 2) + "-" + pad(d.getDate(), 2);
    }

    /**
     * [h:]mm:ss
     */
    public static String durationAsString(long millis) {
        // Example: 3,725,000 ms is 3725 s, giving "02:05" for minutes and seconds and "1:02:05"
        // with the unpadded hour; leftover milliseconds are dropped.
        long s = millis / 1000;
        String ms = pad((int) (s / 60 % 60), 2) + ":" + pad((int) (s % 60), 2);
        return s >= 3600 ? (s / 3600) + ":" + ms : ms;
    }

    private static String time(Date d, boolean secs, boolean millis) {
        String t = pad(d.getHours(), 2) + ":" + pad(d.getMinutes(), 2);
        if (secs) {
            t += ":" + pad(d.getSeconds(), 2);
            if (millis) {
                // getTime() % 1000 is negative before 1970, so adding 1000 and taking % 1000 again
                // keeps the value in 0..999.
                t += "." + pad((int) (((d.getTime() % 1000) + 1000) % 1000), 3);
            }
        }
        return t;
    }

    private static String pad(int v, int n) {
        String s = String.valueOf(v);
        while (s.length() < n) {
            s = "0" + s;
        }
        return s;
    }

    private static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        // Checked last so that an empty string is not taken as digits.
        return !s.isEmpty();
    }

    private static Date age(int n, String unit, String s) throws Throwable {
        Date d = new Date();
        // Drops one trailing s, so "days" and "day" both match.
        if (unit.endsWith("s")) {
            unit = unit.substring(0, unit.length() - 1);
        }
        if (unit.equals("month")) {
            // Date's setters roll over, so going back 2 months from month 0 lands on month 10 of
            // the year before.
            d.setMonth(d.getMonth() - n);
            return d;
        }
        if (unit.equals("year")) {
            d.setYear(d.getYear() - n);
            return d;
        }
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].equals(unit)) {
                // UNIT_MS is long, so the product is long: "2 hours" subtracts 7,200,000 ms from
                // now.
                return new Date(d.getTime() - n * UNIT_MS[i]);
            }
        }
        throw new Exception("Not a date or age: " + s);
    }

    private static Date parse(String s) throws Throwable {
        if (s == null) {
            return null;
        }
        s = s.trim();
        int sp = s.indexOf(' ');
        // The date part is all text before the first space, split at '-'; with no space the time
        // defaults to "0:0", midnight.
        List<String> dp = new StringTokenizer(sp == -1 ? s : s.substring(0, sp), "-").tokens();
        // Splitting at ':' and '.' turns "10:30:15.250" into hours, minutes, seconds and
        // milliseconds.
        List<String> tp = new StringTokenizer(sp == -1 ? "0:0" : s.substring(sp + 1), ":.").tokens();
        if (dp.size() != 3 || tp.size() < 2 || tp.size() > 4) {
            throw new Exception("Not a date: " + s);
        }
        int y, m, d;
        // A four-digit first part means the year-first form with a numeric month; otherwise it is
        // the day-first form with a month name.
        if (dp.get(0).length() == 4) {
            y = Integer.parseInt(dp.get(0));
            m = Integer.parseInt(dp.get(1)) - 1;
            d = Integer.parseInt(dp.get(2));
        } else {
            d = Integer.parseInt(dp.get(0));
            m = -1;
            for (int i = 0; i < MONTHS.length; i++) {
                // With no match m stays -1, which the range check below rejects.
                if (MONTHS[i].equalsIgnoreCase(dp.get(1))) {
                    m = i;
                }
            }
            y = Integer.parseInt(dp.get(2));
        }
        if (m < 0 || m > 11) {
            throw new Exception("Not a date: " + s);
        }
        int[] t = new int[4];
        for (int i = 0; i < tp.size(); i++) {
            t[i] = Integer.parseInt(tp.get(i));
        }
        // The constructor normalises out-of-range fields instead of rejecting them, so day 32
        // rolls into the next month.
        Date r = new Date(y - 1900, m, d, t[0], t[1], t[2]);
        // The constructor has no millisecond field, so the fraction is added afterwards as a whole
        // number of milliseconds.
        r.setTime(r.getTime() + t[3]);
        return r;
    }
}
