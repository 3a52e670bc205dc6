/*
 * Describes the date data type: optional lower and upper bounds, a three-valued time flag, and
 * flags for seconds, milliseconds and human age. The value method turns dates, epoch numbers,
 * collections and strings into dates, and the format methods render those dates for the client,
 * the server or HTML according to the flags. Restrictions are written as XML only where they
 * differ from the defaults the XML constructor assumes. Setters call markModified.
 */
package arc.mf.dtype;

import arc.gui.util.HTMLUtil;
import arc.mf.client.util.DateTime;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.util.ListUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.expr.Operator;
import arc.mf.expr.RangeOperator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DateType extends DataType {

    public static final String TYPE_NAME = "date";
    public static final DateType DATE_AND_TIME = new DateType();
    public static final DateType DATE_AND_TIME_WITHOUT_SECONDS = dateTimeWithoutSeconds();
    public static final DateType DATE_ONLY = dateOnly();
    public static final DateType DEFAULT = DATE_AND_TIME;

    /**
     * Each call creates a new type whose minimum is the instant of the call and which has no
     * maximum.
     */
    public static final DateType futureDateAndTime() {
        DateType dt = new DateType(new Date(), null);
        dt.setIncludeTime(true);
        return dt;
    }

    public static final DateType futureDateOnly() {
        DateType dt = new DateType(new Date(), null);
        dt.setIncludeTime(false);
        return dt;
    }

    private static DateType dateOnly() {
        DateType dt = new DateType();
        dt.setIncludeTime(false);
        return dt;
    }

    private static DateType dateTimeWithoutSeconds() {
        DateType dt = new DateType();
        dt.setIncludeTime(true);
        dt.setIncludeSeconds(false);
        return dt;
    }

    public static final List<Operator> OPERATORS = ListUtil.list(new Operator[] {
            new Operator("=", "Precisely this day or day and time"),
            new Operator("!=", "Any other than this day or time"),
            new Operator(">", "Any day or time after"),
            new Operator(">=", "Any day or time on or after"),
            new Operator("<", "Any day or time prior to"),
            new Operator("<=", "Any day or time on or prior to"),
            new RangeOperator("Any day or time within the specified range") });
    
    /**
     * A null bound leaves that side open; constrainedRange reports true if either bound is set.
     */
    private Date _min, _max;
    /**
     * Stored as Fuzzy rather than boolean: relaxedForm stores MAYBE here, while the boolean setter
     * and the XML constructor store only YES or NO.
     */
    private Fuzzy _time;
    private boolean _includeSeconds = true;
    private boolean _includeMillisecs = false;
    private boolean _humanAge;

    public DateType() {
        this(null, null);
    }

    public DateType(Date min, Date max) {
        super(TYPE_NAME);
        _min = min;
        _max = max;
        _time = Fuzzy.YES;
    }

    public DateType(XmlElement xe) throws Throwable {
        super(TYPE_NAME);
        _min = null;
        _max = null;
        // A flag missing from the element falls back to the field's own default, which is also the
        // value saveRestrictions leaves out; bounds are not read from XML.
        _time = xe.booleanValue(xpath(name(), "time"), true) ? Fuzzy.YES : Fuzzy.NO;
        _includeSeconds = xe.booleanValue(xpath(name(), "time-include-seconds"), true);
        _includeMillisecs = xe.booleanValue(xpath(name(), "time-include-milliseconds"), false);
        _humanAge = xe.booleanValue(xpath(name(), "human-age"), false);
    }

    @Override
    public String name() {
        return TYPE_NAME;
    }

    public Date minimum() {
        return _min;
    }

    public void setMinimum(Date min) {
        _min = min;
        markModified();
    }

    public Date maximum() {
        return _max;
    }

    public void setMaximum(Date max) {
        _max = max;
        markModified();
    }

    public boolean includesTime() {
        return _time.yes();
    }

    public boolean mayIncludeTime() {
        return _time.maybe();
    }
    
    
    
    public void setHumanAge(boolean humanAge) {
        // Unlike the other setters, an unchanged value returns early without marking the type
        // modified.
        if(humanAge == _humanAge){
            return;
        }
        _humanAge=humanAge;
        markModified();
    }

    public void setIncludeTime(boolean include) {
        _time = include ? Fuzzy.YES : Fuzzy.NO;
        markModified();
    }

    public void setIncludeTime(Fuzzy tm) {
        _time = tm;
        markModified();
    }
    
    public void setIncludeSeconds(boolean includeSeconds) {
        _includeSeconds = includeSeconds;
        markModified();
    }

    public boolean includeSeconds() {
        return _includeSeconds;
    }

    public boolean includeMilliSeconds() {
        return _includeMillisecs;
    }

    public void setInludeMilliSeconds(boolean include) {
        _includeMillisecs = include;
        markModified();
    }
    
    public boolean humanAge(){
        return _humanAge;
    }
    
    public boolean constrainedRange() {
        if (_min != null) {
            return true;
        }
        if (_max != null) {
            return true;
        }
        return false;
    }

    @Override
    public String summaryHelpText() {
        String help = "";
        // Example: a date-only type with only a minimum gives "Range [<min date> .. ], Time: "
        // followed by the flag's string form, while an unbounded type gives just the Time part.
        if (_min != null || _max != null) {
            help += "Range [";
            if (_min != null) {
                if (_time.no()) {
                    help += dateAsString(_min);
                } else {
                    help += dateTimeAsString(_min, _includeMillisecs);
                }
            }
            help += " .. ";
            if (_max != null) {
                if (_time.no()) {
                    help += dateAsString(_max);
                } else {
                    help += dateTimeAsString(_max, _includeMillisecs);
                }
            }
            help += "]";
        }
        if (help.length() > 0) {
            help += ", ";
        }
        help += "Time: " + _time;
        if (help.length() > 0) {
            return help;
        }
        return null;
    }

    /**
     * Both generic parsers, parseDate and parseDateTime, delegate to the client formats.
     */
    public static Date parseDate(String date) throws Throwable {
        return parseClientDate(date);
    }

    public static Date parseClientDate(String date) throws Throwable {
        return DateTime.parseClientDate(date);
    }

    public static Date parseClientDate(String date, boolean humanAge) throws Throwable {
        return DateTime.parseClientDate(date, humanAge);
    }

    public static Date parseDateTime(String dateTime) throws Throwable {
        return parseClientDateTime(dateTime);
    }

    public static Date parseClientDateTime(String dateTime) throws Throwable {
        return DateTime.parseClientDateTime(dateTime);
    }

    public static Date parseServerDate(String date) throws Throwable {
        return DateTime.parseServerDate(date);
    }

    public static Date parseServerDateTime(String dateTime) throws Throwable {
        return DateTime.parseServerDateTime(dateTime);
    }

    public static String dateTimeAsString(Date date) {
        return DateTime.dateTimeAsClientString(date);
    }

    public static String dateTimeAsString(Date date, boolean withMillisecs) {
        if(withMillisecs){
            return DateTime.dateTimeMilliSecsAsClientString(date);
        }
        return DateTime.dateTimeAsClientString(date);
    }

    public static String dateAsString(Date date) {
        return DateTime.dateAsClientString(date);
    }

    @Override
    public void validate(Object v, ValidationHandler vh) {
        try {
            // A value counts as valid when value() converts it without throwing; null converts to
            // null and is reported valid.
            value(v);
            vh.valid(v);
        } catch (Throwable t) {
            vh.invalid(v, "Expected date. Found: " + v.toString());
        }
    }

    @Override
    public Object value(Object value) throws Throwable {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return value;
        }
        // A number is read as milliseconds since the epoch, as java.util.Date defines it.
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        // A collection made only of Date objects is returned as it is; if any element is not a
        // Date, the whole collection is converted element by element into a new list.
        if (value instanceof Collection) {
            Collection  collection = (Collection) value;
            for (Object o : collection ) {
                if (!(o instanceof Date)) {
                    return values(collection);
                }
            }
            return collection;
        }
        try {
            String val = value.toString();
            // Strings try the server format first. With time included, the string is parsed as a
            // date-time. Otherwise a string with a space is parsed as a date-time and wrapped as a
            // DateAndTime, and one without a space is parsed as a plain date.
            if (_time.yes()) {
                return parseServerDateTime(val);
            } else {
                if (val.indexOf(' ') != -1) {
                    Date d = parseServerDateTime(val);
                    return new DateAndTime(d.getTime(), true);
                } else {
                    return parseServerDate(val);
                }
            }
        } catch(Throwable t){
            // After any failure the client date format is tried, then the server date-time format;
            // if that also fails, its throwable reaches the caller.
            try {
                return parseClientDate(value.toString());
            } catch(Throwable tt){
                return parseServerDateTime(value.toString());
            }
        }
    }

    /**
     * Converts through value, so nested collections are converted too; the result is a new list in
     * the original order.
     */
    private Collection  values(Collection collection) throws Throwable {
        if(collection==null){
            return collection;
        }
        List dates = new ArrayList(collection.size());
        for (Object o : collection ) {
            dates.add(value(o));
        }
        return dates;
    }

    @Override
    public String formatForClient(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Date) {
            // A date-only type shows the date alone; otherwise the seconds and milliseconds flags
            // are followed.
            return _time.no() ? DateTime.dateAsClientString((Date) o)
                    : DateTime.dateTimeAsClientString((Date)o, includeSeconds(), includeMilliSeconds());
        }
        if (o instanceof Collection) {
            return super.formatForClient(o);
        }
        try {
            // Anything that does not convert to a single Date, such as an unparseable string, ends
            // in the catch and is shown with toString.
            Date d = (Date) value(o);
            return _time.no() ? DateTime.dateAsClientString(d)
                    : DateTime.dateTimeAsClientString(d, includeSeconds(), includeMilliSeconds());
        } catch (Throwable t) {
            return o.toString();
        }
    }

    @Override
    public String formatForServer(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Date) {
            // Server output includes time only when the flag reports yes, while formatForClient
            // drops time only when it reports no. A flag that is neither is formatted with time
            // for the client and without time for the server.
            if (includesTime()) {
                return DateTime.dateTimeAsServerString((Date)o, includeSeconds(), includeMilliSeconds());
            }
            return DateTime.dateAsServerString((Date) o);
        }
        try {
            // Values that do not convert to a single Date, collections included, fall back to
            // toString.
            Date d = (Date) value(o);
            if (includesTime()) {
                return DateTime.dateTimeAsServerString(d, includeSeconds(), includeMilliSeconds());
            }
            return DateTime.dateAsServerString(d);
        } catch (Throwable t) {
            return o.toString();
        }
    }

    @Override
    public String formatForHTML(Object o) {
        return HTMLUtil.noWrap(formatForClient(o));
    }

    @Override
    public void saveRestrictions(XmlWriter writer) {
        // All-default settings write nothing, so a plain date-and-time type adds no restriction
        // element.
        if (_time.yes() && _includeSeconds && !_includeMillisecs && !_humanAge) {
            return;
        }
        writer.push("restriction", new String[] { "base", "date" });
        // Only non-default settings are written: milliseconds only when seconds are kept, seconds
        // off only when time is on, and time=false whenever the flag does not report yes. Example:
        // a date-only human-age type writes time=false and human-age=true. Bounds are never
        // written.
        if (_time.yes()) {
            if (_includeSeconds) {
                if (_includeMillisecs) {
                    writer.add("time-include-milliseconds", true);
                }
            } else {
                writer.add("time-include-seconds", false);
            }
        } else {
            writer.add("time", false);
        }
        if(_humanAge){
            writer.add("human-age", true);
        }
        writer.pop();
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

    @Override
    public DataType relaxedForm() {
        // A type without time is returned unchanged. Otherwise a new type is built with the same
        // bounds and a MAYBE time flag, and its seconds, milliseconds and human-age flags are left
        // at their defaults.
        if (!includesTime()) {
            return this;
        }
        DateType dt = new DateType(_min, _max);
        dt.setIncludeTime(Fuzzy.MAYBE);
        return dt;
    }
}
