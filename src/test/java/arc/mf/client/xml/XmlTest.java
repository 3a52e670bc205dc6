/*
 * Exercises XmlElement parsing and lookup, and XmlStringWriter output. Parsing is checked with a
 * prolog and comment, entities, CDATA and prefixed or punctuated names, and must throw on
 * malformed input; lookups use slash paths with @attribute steps and [@attr='value'] predicates,
 * and typed getters either convert the text, fall back to a default, or throw. The writer tests
 * build documents with push and pop, check what is escaped and what is written raw, then parse one
 * back and write its elements again. throwsOn passes when the call throws anything and fails only
 * if it returns.
 */
package arc.mf.client.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import arc.mf.client.util.DateTime;
import arc.mf.client.util.Fuzzy;
import arc.mf.client.util.Transformer;

public class XmlTest {

    /**
     * The prolog, the comment and the whitespace before name must all be skipped when parsing.
     */
    private static final String ASSET = "<?xml version=\"1.0\"?><!-- reply --><asset id=\"7\">\n <name>P</name>"
            + "<meta><doc t=\"x\">hi</doc></meta><n>12</n><f>true</f></asset>";

    interface Call {
        void run() throws Throwable;
    }

    private static void throwsOn(Call c) {
        try {
            c.run();
        } catch (Throwable t) {
            return;
        }
        fail("no error");
    }

    @Test
    public void readsByPathPredicateAndAttribute() throws Throwable {
        XmlElement a = XmlElement.parse(ASSET);
        assertEquals("7", a.value("@id"));
        assertEquals(12, a.longValue("n"));
        // A missing element reads as 0, or as the default given.
        assertEquals(0, a.intValue("zz"));
        assertEquals(5, a.intValue("zz", 5));
        assertTrue(a.booleanValue("f"));
        assertEquals("x", a.value("meta/doc/@t"));
        assertEquals("hi", a.value("meta/doc[@t='x']"));
        // A predicate that matches no element gives null.
        assertNull(a.value("meta/doc[@t='y']"));
        assertNull(a.element("zz"));
        // A missing path gives null from elements, not an empty list.
        assertNull(a.elements("zz"));
        assertTrue(a.element("meta").hasElements());
        // An element with only child elements has a null value.
        assertNull(a.value("meta"));
        assertEquals("P", a.stringValue("name", "d"));
        assertEquals("d", a.stringValue("zz", "d"));

        // Every element an earlier step matches is searched, in document order; '/' in a predicate.
        XmlElement s = XmlElement.parse("<r><settings><metadata type='A'><i>1</i></metadata></settings>"
                + "<settings><metadata type=\"a/b\"><i>2</i></metadata><metadata type='a/b'><i>3</i></metadata>"
                + "</settings></r>");
        // The first match in document order wins, which is the second settings' first metadata;
        // the slash inside the quoted value is not taken as a path step.
        assertEquals("2", s.value("settings/metadata[@type='a/b']/i"));
        // values collects matches from every settings element, in document order.
        assertEquals(Arrays.asList("1", "2", "3"), s.values("settings/metadata/i"));
        assertEquals(Arrays.asList("A", "a/b", "a/b"), s.values("settings/metadata/@type"));
        assertNull(s.values("settings/zz"));
        assertEquals(2, s.elements("settings").size());
    }

    @Test
    public void parsesEntitiesCdataAndNames() throws Throwable {
        // The decoding expected: &amp; becomes &, &#65; and &#x42; become A and B, &quot; a double
        // quote, and the CDATA text is kept literally.
        XmlElement e = XmlElement.parse("<a:b x:y='1 &amp; 2'><c-d.e>&lt;&#65;&#x42;&gt; &quot;<![CDATA[<i>]]></c-d.e><e/></a:b>");
        assertEquals("a:b", e.name());
        assertEquals("x:y", e.attributes().get(0).qname());
        assertEquals("1 & 2", e.value("@x:y"));
        assertEquals("<AB> \"<i>", e.value("c-d.e"));
        // A childless, attribute-free element returns null for both lists, not empty ones.
        assertNull(e.element("e").elements());
        assertNull(e.element("e").attributes());
        // A mismatched end tag, an unknown entity, an unclosed root and two roots must each throw.
        throwsOn(() -> XmlElement.parse("<a><b></a>"));
        throwsOn(() -> XmlElement.parse("<a>&nope;</a>"));
        throwsOn(() -> XmlElement.parse("<a>"));
        throwsOn(() -> XmlElement.parse("<a/><b/>"));
    }

    @Test
    public void typedGettersParseOrThrow() throws Throwable {
        XmlElement e = XmlElement.parse("<r><b>TRUE</b><bad>yes</bad><e></e><c>ff</c><d>2.5</d>"
                + "<t>2024-03-05 10:20:30.400</t><z>maybe</z><y>no</y></r>");
        // Boolean text is matched regardless of case.
        assertTrue(e.booleanValue("b"));
        // An empty element falls back to the default instead of throwing.
        assertTrue(e.booleanValue("e", true));
        assertEquals(-1, e.longValue("e", -1));
        // Read in radix 16, "ff" is 255.
        assertEquals(255, e.longValueForRadix("c", 16, -1));
        assertEquals(2.5, e.doubleValue("d"), 0);
        assertEquals(DateTime.parseServerDate("2024-03-05 10:20:30.400"), e.dateValue("t"));
        assertNull(e.dateValue("zz"));
        assertEquals(Fuzzy.MAYBE, e.fuzzyValue("z", Fuzzy.UNKNOWN));
        assertEquals(Fuzzy.NO, e.fuzzyValue("y", Fuzzy.UNKNOWN));
        // The fuzzy getter accepts "yes" although booleanValue rejects it; an absent element gives
        // the default.
        assertEquals(Fuzzy.YES, e.fuzzyValue("bad", Fuzzy.UNKNOWN));
        assertEquals(Fuzzy.UNKNOWN, e.fuzzyValue("zz", Fuzzy.UNKNOWN));
        throwsOn(() -> e.booleanValue("bad"));
        // "ff" is not a decimal integer.
        throwsOn(() -> e.intValue("c"));
        throwsOn(() -> e.dateValue("c"));
        // "2.5" is not a fuzzy value, so the default does not apply and it throws.
        throwsOn(() -> e.fuzzyValue("d", Fuzzy.NO));
    }

    @Test
    public void elementsTransformDropsNulls() throws Throwable {
        XmlElement e = XmlElement.parse("<r><i>1</i><i>2</i><i>3</i></r>");
        List<Long> l = e.elements("i", new Transformer<XmlElement, Long>() {
            protected Long doTransform(XmlElement x) throws Throwable {
                // Returning null drops that element, so the result is [10, 30].
                return x.longValue() == 2 ? null : x.longValue() * 10;
            }
        });
        assertEquals(Arrays.asList(10L, 30L), l);
        // The list returned can be added to.
        l.add(1L);
        // A missing path gives null even when the transformer is null.
        assertNull(e.elements("zz", null));
    }

    @Test
    public void writesEscapedArguments() throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        w.add("id", 7);
        // A null value, as a String or as an Object, writes nothing at all.
        w.add("where", (String) null);
        w.add("n", (Object) null);
        w.push("meta");
        // Attributes come as name, value pairs; a pair with a null value is left out, and the text
        // is escaped.
        w.add("name", new String[] { "lang", "en", "x", null }, "A & B");
        w.pop();
        w.add("force", true);
        assertEquals("<id>7</id><meta><name lang=\"en\">A &amp; B</name></meta><force>true</force>", w.document());

        // The root given to the constructor wraps everything written.
        XmlStringWriter a = new XmlStringWriter("args");
        // In attribute values the double quote, < and > are escaped but the apostrophe is not.
        a.push("q", new String[] { "v", "\"<'>\"" });
        // A name with no value writes an empty element.
        a.add("e");
        // A null value with attributes still writes a self-closing element.
        a.add("c", new String[] { "k", "1" }, (String) null);
        // false writes the text raw into the open element; appValue appends more raw text after
        // it.
        a.setValue("<raw/>", false);
        a.appValue("<x>1</x>");
        assertEquals("<args><q v=\"&quot;&lt;'&gt;&quot;\"><e/><c k=\"1\"/><raw/><x>1</x></q></args>", a.document());

        // An element read is written back whole.
        XmlElement e = XmlElement.parse(a.document());
        XmlStringWriter c = new XmlStringWriter();
        // add(element) writes the element whole, while add(name, element) writes that element's
        // value under the new name.
        c.add(e.element("q"));
        c.add("copy", e.element("q/x"));
        assertEquals("<q v=\"&quot;&lt;'&gt;&quot;\"><e/><c k=\"1\"/><raw/><x>1</x></q><copy>1</copy>", c.document());
        assertEquals("<x>1</x>", e.element("q/x").toString());
    }
}
