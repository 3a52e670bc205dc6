/*
 * Tests parse the DEFN text into an Element tree and check path lookup, saving, deep copies,
 * change counting, visiting and validation, then check the date, long, enumeration and asset data
 * types that DataTypeRegistry builds from XML. The helper root parses XML into a parentless tree,
 * save writes a tree back out, and check turns a validate callback into a returned reason. Each
 * test builds its own tree, so no state is shared between tests.
 */
package arc.mf.xml.defn;

import static org.junit.Assert.*;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.dtype.AssetType;
import arc.mf.dtype.DataType;
import arc.mf.dtype.DataTypeRegistry;
import arc.mf.dtype.DateAndTime;
import arc.mf.dtype.DateType;
import arc.mf.dtype.EnumerationType;
import arc.mf.dtype.LongType;
import arc.mf.dtype.ValidationHandler;
import arc.mf.expr.RangeOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Definition nodes and the data types they are read with.
 */
public class DefinitionTest {

    /**
     * Fixture: title is a string with a default and a value child; when is repeated, indexed and
     * timeless, and carries the long attribute by (minimum 1, value 5) and the hidden enumeration
     * child place; other is a reference. Assertions in several tests depend on these exact names
     * and settings.
     */
    private static final String DEFN = "<definition><element name=\"title\" type=\"string\" label=\"Title\" default=\"none\">"
            + "<description>d</description><value>ignored</value></element>"
            + "<element name=\"when\" type=\"date\" max-occurs=\"infinity\" index=\"true\"><restriction base=\"date\"><time>false</time>"
            + "</restriction><attribute name=\"by\" type=\"long\"><restriction base=\"long\"><minimum>1</minimum></restriction>"
            + "<value>5</value></attribute><element name=\"place\" type=\"enumeration\" visible=\"false\"><restriction base=\"enumeration\">"
            + "<value>here</value><value>there</value></restriction></element></element>"
            + "<reference name=\"other\" type=\"ns:other\"><description>o</description></reference></definition>";

    /**
     * A null parent makes this the root, whose name stays null until setName is called; the visit
     * order in copiesTracksAndVisits shows that null.
     */
    private static Element root(String xml) throws Throwable {
        return new Element(null, XmlElement.parse(xml));
    }

    /**
     * Writes only the root's children, every element before every reference, without a wrapping
     * element, so the output must be wrapped again before it can be reparsed.
     */
    private static String save(Element root) {
        XmlStringWriter w = new XmlStringWriter();
        for (Element e : root.elements()) {
            e.save(w);
        }
        for (Reference r : root.references()) {
            r.save(w);
        }
        return w.document();
    }

    /** Gives the reason, or null when valid. */
    private static String check(DataType t, Object v) {
        // A one-slot array lets the anonymous handler assign to it; "unset" survives if neither
        // callback runs, and that would fail any assertNull on the result.
        final String[] r = { "unset" };
        t.validate(v, new ValidationHandler() {
            public void valid(Object value) {
                r[0] = null;
            }

            public void invalid(Object value, String reason) {
                r[0] = reason;
            }
        });
        return r[0];
    }

    /** 4.15: a definition is read into nodes with their types and values, found by path, and saved as it was read. */
    @Test
    public void readsFindsAndSavesDefinition() throws Throwable {
        Element root = root(DEFN);
        // The root name becomes the first step of every path, as the ns:doc/when/@by path below
        // shows.
        root.setName("ns:doc");
        Element title = (Element) root.findByPath("title");
        // Of the fixture's default attribute and value child, the default is what the parsed value
        // holds, with the DEFAULT binding.
        assertEquals("none", title.value().toString());
        assertSame(Value.Binding.DEFAULT, title.value().binding());
        assertEquals("Title", title.label());
        assertTrue(title.visible() && title.active() && !title.index());
        Element when = (Element) root.findByPath("when");
        // A max-occurs of infinity is read as Integer.MAX_VALUE, and an absent min-occurs reads as
        // 1.
        assertEquals(Integer.MAX_VALUE, when.maxOccurs());
        assertEquals(1, when.minOccurs());
        assertFalse(((DateType) when.type()).includesTime());
        Node by = root.findByPath("when/@by");
        assertEquals("ns:doc/when/@by", by.path());
        assertEquals(1, ((LongType) by.type()).minimum());
        assertEquals("5", by.value().toString());
        Node place = root.find(new arc.mf.client.xml.XmlNodePath("when/place"));
        assertEquals("ns:doc/when/place", place.path());
        assertFalse(place.visible());
        // A missing child, or an attribute looked up on an element that lacks it, gives null
        // rather than an exception.
        assertNull(root.findByPath("when/nothing"));
        assertNull(root.findByPath("title/@by"));
        assertEquals("other", root.references().get(0).name());
        String saved = save(root);
        // Compares a second save with the first rather than with DEFN, so the check is that saving
        // is stable after one read and write.
        assertEquals(saved, save(root("<definition>" + saved + "</definition>")));
        assertTrue(saved.contains("max-occurs=\"infinity\""));
        assertTrue(saved.contains("<reference name=\"other\" type=\"ns:other\">"));
    }

    /** 4.15: a copy is deep; a change inside a node's data type marks the node and its parents modified; a visit stops when told. */
    @Test
    public void copiesTracksAndVisits() throws Throwable {
        final int[] modified = { 0 };
        // Counts markModified calls made on this root only; edits that do not reach the root leave
        // the count unchanged.
        Element root = new Element(null, XmlElement.parse(DEFN)) {
            @Override
            protected void markModified() {
                modified[0]++;
            }
        };
        Element copy = root.copyOf();
        copy.findByPath("title").setValue(new Value("other", Value.Binding.DEFAULT));
        assertEquals("none", root.findByPath("title").value().toString());
        assertNotSame(root.findByPath("when/@by"), copy.findByPath("when/@by"));
        // Editing the copy changed neither the root's value nor its counter, so the copy shares no
        // nodes with the root.
        assertEquals(0, modified[0]);
        ((DateType) root.findByPath("when").type()).setIncludeSeconds(false);
        assertEquals(1, modified[0]);
        root.findByPath("when/place").setLabel("Place");
        assertEquals(2, modified[0]);
        final List<String> seen = new ArrayList<String>();
        // Nodes are visited depth first with the parent before its children; returning false at by
        // ends the whole walk, so place and the reference are never seen.
        root.visit(new NodeVisitor() {
            public boolean visit(Node n) {
                seen.add(n.name());
                return !"by".equals(n.name());
            }
        });
        assertEquals(Arrays.asList(null, "title", "when", "by"), seen);
    }

    /** 4.15 rules: a nameless, typeless or indexed encrypted node is reported; the worst event is returned. */
    @Test
    public void validatesNodes() throws Throwable {
        final List<String> reports = new ArrayList<String>();
        ValidationReport vr = new ValidationReport() {
            public void report(Event e, Node node, String details) {
                reports.add(e + " " + node.name() + ": " + details);
            }
        };
        assertNull(root(DEFN).validate(vr, false));
        // Three faults: a string element with no name, element a with no type, and its child b, a
        // long that is both indexed and encrypted.
        Element root = root("<definition><element type=\"string\"/><element name=\"a\"><element name=\"b\" type=\"long\" "
                + "index=\"true\" encrypt=\"true\"/></element></definition>");
        assertSame(ValidationReport.Event.ERROR, root.validate(vr, false));
        // Reports come in document order, a parent before its child, and every rule breach here is
        // an ERROR.
        assertEquals(Arrays.asList("ERROR null: Node has no name", "ERROR a: Node has no data type",
                "ERROR b: Encrypted fields cannot be indexed"), reports);
        assertSame(ValidationReport.Event.ERROR, ValidationReport.Event.worseCase(ValidationReport.Event.WARNING, ValidationReport.Event.ERROR));
        // A null argument counts as no event, so the other event is returned.
        assertSame(ValidationReport.Event.WARNING, ValidationReport.Event.worseCase(null, ValidationReport.Event.WARNING));
    }

    /** An invalid value is refused by its data type, at read time and by validate; an unknown type name is an error. */
    @Test
    public void refusesInvalidValues() throws Throwable {
        // A value child that the element's type cannot parse fails while the tree is being read,
        // with the parser's NumberFormatException, not later at validate.
        try {
            root("<definition><element name=\"n\" type=\"long\"><value>x</value></element></definition>");
            fail();
        } catch (NumberFormatException e) {
        }
        try {
            // The error message for an unknown type name must contain that name.
            DataTypeRegistry.instantiate("colour", XmlElement.parse("<element/>"));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("colour"));
        }
        DataType l = DataTypeRegistry.instantiate("long", XmlElement.parse("<e><restriction base=\"long\"><maximum>9</maximum></restriction></e>"));
        // The maximum is inclusive, the string "9" is converted before the check, and the text
        // "nine" gets a reason rather than an exception.
        assertNull(check(l, "9"));
        assertNotNull(check(l, 10));
        assertNotNull(check(l, "nine"));
        DataType en = DataTypeRegistry.instantiate("enumeration",
                XmlElement.parse("<e><restriction base=\"enumeration\"><value>a</value></restriction></e>"));
        assertNull(check(en, "a"));
        assertNotNull(check(en, "b"));
        assertEquals("Expected date. Found: soon", check(DateType.DEFAULT, "soon"));
    }

    /** 4.16: the date type parses server and client text, formats by its time flags, keeps its restrictions and offers a range. */
    @Test
    public void datesParseFormatAndRange() throws Throwable {
        // The text carries milliseconds (.089); the server format drops them, and the client
        // format is day-month-year with a short month name.
        Date d = (Date) DateType.DEFAULT.value("2026-03-04 05:06:07.089");
        assertEquals("2026-03-04 05:06:07", DateType.DEFAULT.formatForServer(d));
        assertEquals("4-Mar-2026 05:06:07", DateType.DEFAULT.formatForClient(d));
        assertEquals("2026-03-04", DateType.DATE_ONLY.formatForServer(d));
        assertEquals("4-Mar-2026 05:06", DateType.DATE_AND_TIME_WITHOUT_SECONDS.formatForClient(d));
        assertEquals(d, DateType.DEFAULT.value(d.getTime()));
        // The deprecated constructor counts years from 1900 and months from 0, so (126, 2, 4) is 4
        // March 2026 at local midnight.
        assertEquals(new Date(126, 2, 4), DateType.DATE_ONLY.value("4-Mar-2026"));
        // DATE_ONLY still accepts text with a time and returns a DateAndTime that records that a
        // time was given.
        DateAndTime dt = (DateAndTime) DateType.DATE_ONLY.value("2026-03-04 05:06");
        assertTrue(dt.timeIncluded());
        // A list is formatted comma-separated, and the DateAndTime without seconds is shown with
        // :00.
        assertEquals("4-Mar-2026 05:06:00, 4-Mar-2026 05:06:07", DateType.DEFAULT.formatForClient(Arrays.asList(dt, d)));
        // A minimum of 1 Jan 2026 and a null maximum give a range whose help text leaves the upper
        // bound empty.
        DateType range = new DateType(new Date(126, 0, 1), null);
        range.setIncludeTime(false);
        assertTrue(range.summaryHelpText().startsWith("Range [1-Jan-2026 .. ], Time: "));
        // Relies on the position of each operator in the list: index 6 is the range and index 5 is
        // on-or-before.
        assertTrue(DateType.DEFAULT.operators().get(6) instanceof RangeOperator);
        assertEquals("Any day or time on or prior to", DateType.DEFAULT.operators().get(5).description());
        DateType ms = new DateType();
        ms.setInludeMilliSeconds(true);
        // The restrictions are written under an element named "element", so the registry can read
        // them back as a date type, and the millisecond flag must survive that round trip.
        XmlStringWriter w = new XmlStringWriter("element");
        ms.saveRestrictions(w);
        DateType back = (DateType) DataTypeRegistry.instantiate("date", XmlElement.parse(w.document()));
        assertTrue(back.includeMilliSeconds());
        assertTrue(DateType.DATE_ONLY.relaxedForm() == DateType.DATE_ONLY && ((DateType) DateType.DEFAULT.relaxedForm()).mayIncludeTime());
    }

    /** 4.17: the asset-id type is a long from 1 that accepts every value and offers only equality. */
    @Test
    public void assetIdType() throws Throwable {
        DataType a = DataTypeRegistry.instantiate("asset", XmlElement.parse("<element/>"));
        assertEquals("asset", a.name());
        // The minimum is 1, yet validating 0 gives no reason, so this type does not enforce its
        // minimum.
        assertEquals(1, ((AssetType) a).minimum());
        assertNull(check(a, 0));
        assertEquals("=", a.operators().get(0).symbol());
        assertEquals(1, a.operators().size());
        // The text "42" comes back as a Long, which is why the literal 42L is needed for
        // assertEquals.
        assertEquals(42L, a.value("42"));
    }
}
