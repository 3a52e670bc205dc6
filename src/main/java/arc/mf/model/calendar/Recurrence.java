/*
 * Describes a repeating calendar pattern: how often it repeats and in which unit, an optional
 * on-constraint made of an order and a day type, the pattern dates, and how the series ends,
 * either on a date or after a number of occurrences. saveTo writes it as a recurrence XML element.
 * isSameAs and hasSameRecurrenceRule compare two patterns with different strictness.
 * setOnConstraint sets the on-constraint fields together, and clearOnConstraint clears them
 * together.
 */
package arc.mf.model.calendar;

import arc.mf.client.xml.XmlStringWriter;

import java.util.Date;
import java.util.Objects;

public class Recurrence {
    /**
     * These are the termination scheme values. hasSameRecurrenceRule matches them ignoring case
     * and treats any other non-empty scheme as a mismatch.
     */
    public static final String ON_DATE = "On Date";
    public static final String AFTER = "After Occurrences";

    public static final String FIRST = "First";
    public static final String SECOND = "Second";
    public static final String THIRD = "Third";
    public static final String FOURTH = "Fourth";
    public static final String FIFTH = "Fifth";
    public static final String LAST = "Last";

    public static final String SUN = "Sunday";
    public static final String MON = "Monday";
    public static final String TUE = "Tuesday";
    public static final String WED = "Wednesday";
    public static final String THU = "Thursday";
    public static final String FRI = "Friday";
    public static final String SAT = "Saturday";
    public static final String WEEKDAY = "Weekday";
    public static final String WEEKENDDAY = "Weekend Day";

    public enum Unit {
        DAY("Daily"), WEEK("Weekly"), MONTH("Monthly"), YEAR("Yearly");

        /**
         * Matches the display value, not the constant name, and ignores case: "weekly" gives WEEK,
         * while "WEEK" or an unknown string gives null.
         */
        public static Unit from(String value) {

            for (Unit v : Unit.values()) {
                if (v.value().equalsIgnoreCase(value)) {
                    return v;
                }
            }
            return null;
        }

        private final String _value;

        private Unit(String v) {

            _value = v;
        }

        public String value() {

            return _value;
        }

    }

    private Integer _frequency;
    private Unit _unit;
    /**
     * Boxed, but never null after construction because the constructor calls clearOnConstraint;
     * hasOnConstraint unboxes it.
     */
    private Boolean _onConstraint;
    private String _onOrder;
    private String _onType;
    private Date _startPattern;
    private Date _endPattern;

    private Date _startSpan;
    private Date _endSpan;
    private Integer _terminateAfterOccurrences;
    private String _terminationScheme;

    public Recurrence(Integer freq, Unit unit, Date ps, Date pe, Date instanceStart, Date instanceEnd, Integer occurrences, String terminationScheme) {
        _frequency = freq;
        _unit = unit;
        _startPattern = ps;
        _endPattern = pe;
        _startSpan = instanceStart;
        _endSpan = instanceEnd;
        _terminateAfterOccurrences = occurrences;
        _terminationScheme = terminationScheme;
        // Starts with no on-constraint so the flag is false rather than null; callers add one
        // afterwards with setOnConstraint.
        clearOnConstraint();
    }

    public void saveTo(XmlStringWriter w) {
        w.push("recurrence");
        w.add("unit", _unit.value());
        w.add("frequency", _frequency);

        // The on-constraint element is written only when one is set, and the occurrence count and
        // end date are left out when null, so the output holds only the fields that apply.
        if (hasOnConstraint()) {
            w.push("on-constraint");
            w.add("order", _onOrder);
            w.add("type", _onType);
            w.pop();
        }

        w.add("start-pattern", _startPattern);
        w.add("end-pattern", _endPattern);
        w.add("termination-scheme", _terminationScheme);
        if (_terminateAfterOccurrences != null) {
            w.add("terminate-after-occurrences", _terminateAfterOccurrences);
        }

        if (_endSpan != null) {
            w.add("terminate-on-date", _endSpan);
        }
        w.pop();
    }

    public Integer frequency() {

        return _frequency;
    }

    public Unit unit() {

        return _unit;
    }

    public Date startPattern() {
        return _startPattern;
    }

    public Date endPattern() {
        return _endPattern;
    }

    public Date startSpan() {
        return _startSpan;
    }

    public Date endSpan() {
        return _endSpan;
    }

    /**
     * Stricter than hasSameRecurrenceRule: it compares frequency, unit, pattern dates, termination
     * scheme, span dates and occurrence count whatever the scheme, but does not compare the
     * on-constraint. Dates are compared with compareTo, so equal instants match.
     */
    public boolean isSameAs(Recurrence otherRecurrence) {
        if (!Objects.equals(_frequency, otherRecurrence.frequency())) {
            return false;
        }

        if (_unit != otherRecurrence.unit()) {
            return false;
        }

        if (_startPattern.compareTo(otherRecurrence.startPattern()) != 0) {
            return false;
        }

        if (_endPattern.compareTo(otherRecurrence.endPattern()) != 0) {
            return false;
        }

        if (!hasSameTerminationScheme(otherRecurrence)) {
            return false;
        }

        if (_startSpan.compareTo(otherRecurrence.startSpan()) != 0) {
            return false;
        }

        if (_endSpan.compareTo(otherRecurrence.endSpan()) != 0) {
            return false;
        }

        if (!Objects.equals(_terminateAfterOccurrences, otherRecurrence.terminateAfterOccurrences())) {
            return false;
        }

        return true;
    }

    public boolean hasSameRecurrenceSpan(Recurrence otherRecurrence) {

        if (this.startSpan().compareTo(otherRecurrence.startSpan()) != 0) {
            return false;
        }

        if (this.endSpan().compareTo(otherRecurrence.endSpan()) != 0) {
            return false;
        }
        return true;
    }

    public boolean hasSameRecurrenceRule(Recurrence otherRecurrence) {
        if (!Objects.equals(_frequency, otherRecurrence.frequency())) {
            return false;
        }

        if (_unit != otherRecurrence.unit()) {
            return false;
        }

        // Both sides must agree on whether they have an on-constraint; if they do, order and type
        // are then compared ignoring case.
        if (_onConstraint.booleanValue() != otherRecurrence.hasOnConstraint()) {
            return false;
        }
        if (_onConstraint.booleanValue()) {

            if (!_onOrder.equalsIgnoreCase(otherRecurrence.onOrder())) {
                return false;
            }
            if (!_onType.equalsIgnoreCase(otherRecurrence.onType())) {
                return false;
            }
        }

        if (!hasSameTerminationScheme(otherRecurrence)) {
            return false;
        }

        // Passing the scheme check with an empty scheme here means the other scheme is empty too,
        // so frequency, unit and on-constraint alone decide the result.
        if ((_terminationScheme == null) || (_terminationScheme.isEmpty())) {
            return true;
        }

        // For an end date only the span dates matter. For example, two weekly rules ending on the
        // same instant match even if their occurrence counts differ.
        if (_terminationScheme.equalsIgnoreCase(Recurrence.ON_DATE)) {

            if (_startSpan.compareTo(otherRecurrence.startSpan()) != 0) {
                return false;
            }

            if (_endSpan.compareTo(otherRecurrence.endSpan()) != 0) {
                return false;
            }
            return true;
        }

        else if (_terminationScheme.equalsIgnoreCase(Recurrence.AFTER)) {

            // For a count-based end only the occurrence counts matter, so 10 and 10 match while 10
            // and 12 do not.
            if (!Objects.equals(_terminateAfterOccurrences, otherRecurrence.terminateAfterOccurrences())) {
                return false;
            }
            return true;
        }

        // Any scheme other than ON_DATE and AFTER ends here as a mismatch.
        return false;

    }

    /**
     * Treats null and empty as no scheme. No scheme on both sides matches. No scheme here against
     * one there does not match. A scheme here against none there matches. Two schemes match when
     * they are equal ignoring case.
     */
    private boolean hasSameTerminationScheme(Recurrence otherRecurrence) {
        String ots = otherRecurrence.terminationScheme();
        if (((this._terminationScheme == null) || (this._terminationScheme.isEmpty())) && ((ots == null) || (ots.isEmpty()))) {
            return true;
        }

        if (((_terminationScheme == null) || (_terminationScheme.isEmpty())) && (ots != null) && (!ots.isEmpty())) {
            return false;
        }

        if ((_terminationScheme != null) && (!_terminationScheme.isEmpty()) && ((ots == null) || (ots.isEmpty()))) {
            return true;

        }
        return _terminationScheme.equalsIgnoreCase(ots);

    }

    public String terminationScheme() {
        return _terminationScheme;
    }

    public Integer terminateAfterOccurrences() {
        return _terminateAfterOccurrences;
    }

    /**
     * hasSameRecurrenceRule calls equalsIgnoreCase on the order and the type, so both need to be
     * non-null while the flag is set.
     */
    public void setOnConstraint(String onOrder, String onType) {
        _onConstraint = true;
        _onOrder = onOrder;
        _onType = onType;
    }

    public void clearOnConstraint() {
        _onConstraint = false;
        _onOrder = null;
        _onType = null;
    }

    public boolean hasOnConstraint() {
        return _onConstraint;
    }

    public String onOrder() {
        return _onOrder;
    }

    public String onType() {
        return _onType;
    }

}
