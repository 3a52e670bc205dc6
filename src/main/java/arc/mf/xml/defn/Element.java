/*
 * Reads a definition tree recursively, with each child keeping a back-reference to its parent
 * element. path and markModified climb those references. open and save write the tree back in the
 * same tag layout, and the copy constructors rebuild it with re-pointed parents. findByPath walks
 * the tree by name, while validate and visit traverse it in a fixed order: attributes, then
 * elements, then references.
 */
package arc.mf.xml.defn;

import arc.mf.client.util.StringTokenizer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlNodePath;
import arc.mf.client.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * A definition element: a node that may occur several times and holds sub-elements, attributes and
 * references. A root element is read from a whole "definition".
 */
public class Element extends Node {

    /**
     * The text that stands for an unbounded count, held in memory as Integer.MAX_VALUE.
     */
    private static final String INFINITY = "infinity";

    private Element _parent;
    /**
     * Both counts default to 1, which open leaves out of the saved XML.
     */
    private int _minOccurs = 1;
    private int _maxOccurs = 1;
    private List<Element> _elements = new ArrayList<Element>();
    private List<Attribute> _attributes = new ArrayList<Attribute>();
    private List<Reference> _references = new ArrayList<Reference>();

    /**
     * An element made from a name alone has no parent, occurs once, and has no children.
     */
    public Element(String name) {
        super(name);
    }

    public Element(Element parent, XmlElement xe) throws Throwable {
        super(xe, true);
        _parent = parent;
        // A missing attribute reads as 1 and "infinity" as Integer.MAX_VALUE; any other
        // non-numeric text throws NumberFormatException out of this constructor.
        _minOccurs = occurs(xe.value("@min-occurs"));
        _maxOccurs = occurs(xe.value("@max-occurs"));
        List<XmlElement> cs = xe.elements();
        if (cs == null) {
            return;
        }
        // Children are sorted into the three lists in document order; tags with other names are
        // ignored.
        for (XmlElement c : cs) {
            if ("element".equals(c.name())) {
                _elements.add(new Element(this, c));
            } else if ("attribute".equals(c.name())) {
                _attributes.add(new Attribute(this, c));
            } else if ("reference".equals(c.name())) {
                _references.add(new Reference(this, c));
            }
        }
    }

    protected Element(Element source) {
        this(null, source);
    }

    /**
     * Each copied child is parented to the copy, so path and markModified on the copy never reach
     * the source tree.
     */
    private Element(Element parent, Element source) {
        super(source);
        _parent = parent;
        _minOccurs = source._minOccurs;
        _maxOccurs = source._maxOccurs;
        for (Element e : source._elements) {
            _elements.add(new Element(this, e));
        }
        for (Attribute a : source._attributes) {
            _attributes.add(new Attribute(this, a));
        }
        for (Reference r : source._references) {
            _references.add(new Reference(this, r));
        }
    }

    private static int occurs(String v) {
        if (v == null) {
            return 1;
        }
        return INFINITY.equals(v) ? Integer.MAX_VALUE : Integer.parseInt(v);
    }

    /**
     * The inverse of the parser above: 1 gives null (the attribute is omitted), Integer.MAX_VALUE
     * gives "infinity", and 0 gives "0". An omitted attribute reads back as 1.
     */
    private static String occurs(int v) {
        if (v == 1) {
            return null;
        }
        return v == Integer.MAX_VALUE ? INFINITY : String.valueOf(v);
    }

    /**
     * These return the live lists, and editing them does not call markModified.
     */
    public List<Element> elements() {
        return _elements;
    }

    public List<Attribute> attributes() {
        return _attributes;
    }

    public List<Reference> references() {
        return _references;
    }

    public int minOccurs() {
        return _minOccurs;
    }

    public void setMinOccurs(int minOccurs) {
        _minOccurs = minOccurs;
        // The change is passed up to every ancestor.
        markModified();
    }

    public int maxOccurs() {
        return _maxOccurs;
    }

    public void setMaxOccurs(int maxOccurs) {
        _maxOccurs = maxOccurs;
        markModified();
    }

    /**
     * A deep copy, with no parent.
     */
    public Element copyOf() {
        return new Element(this);
    }

    @Override
    public Node parent() {
        return _parent;
    }

    @Override
    public String path() {
        // Example: child "b" of root "a" has path "a/b", and its attribute "x" has path "a/b/@x".
        return _parent == null ? name() : _parent.path() + "/" + name();
    }

    @Override
    protected void markModified() {
        if (_parent != null) {
            _parent.markModified();
        }
    }

    /**
     * Pushes tag with the node's attributes, then writes its description, instructions, value and
     * type restrictions. The caller pops.
     */
    static void open(XmlWriter w, String tag, Node n, Element e) {
        Value v = n.value();
        // A default-bound value is written as the default attribute; any other value becomes a
        // value child element.
        boolean dflt = v != null && v.binding() == Value.Binding.DEFAULT;
        // Attributes are null when unset or at their usual setting: visible and active appear only
        // when false, index and encrypt only when true, and occurs only for elements and only when
        // not 1.
        w.push(tag, new String[] { "name", n.name(), "type", n.type() == null ? null : n.type().name(),
                "label", n.label(), "default", dflt ? v.toString() : null,
                "visible", n.visible() ? null : "false", "active", n.active() ? null : "false",
                "index", n.index() ? "true" : null, "encrypt", n.encrypt() ? "true" : null,
                "min-occurs", e == null ? null : occurs(e._minOccurs),
                "max-occurs", e == null ? null : occurs(e._maxOccurs) });
        w.add("description", n.description());
        w.add("instructions", n.instructions());
        if (v != null && !dflt) {
            w.add("value", v.toString());
        }
        if (n.type() != null) {
            n.type().saveRestrictions(w);
        }
    }

    @Override
    public void save(XmlWriter w) {
        // Children are always written as attributes, then elements, then references, whatever
        // order they were read in.
        open(w, "element", this, this);
        for (Attribute a : _attributes) {
            a.save(w);
        }
        for (Element e : _elements) {
            e.save(w);
        }
        for (Reference r : _references) {
            r.save(w);
        }
        w.pop();
    }

    public Node find(XmlNodePath p) {
        return findByPath(p.toString());
    }

    /**
     * relPath names sub-elements separated by "/"; a last step "@x" names an attribute. Null when
     * nothing matches.
     */
    public Node findByPath(String relPath) {
        // Example: "b/c/@x" steps to child b, then to its child c, and returns c's attribute x.
        List<String> steps = new StringTokenizer(relPath, "/").tokens();
        Element e = this;
        for (int i = 0; e != null && i < steps.size(); i++) {
            String step = steps.get(i);
            if (step.startsWith("@")) {
                // An "@" step anywhere but last gives null.
                return i == steps.size() - 1 ? e.attribute(step.substring(1)) : null;
            }
            // The first child with that name is taken; a missing name makes e null, which ends the
            // loop and returns null.
            e = e.element(step);
        }
        return e;
    }

    private Element element(String name) {
        for (Element e : _elements) {
            if (name.equals(e.name())) {
                return e;
            }
        }
        return null;
    }

    private Attribute attribute(String name) {
        for (Attribute a : _attributes) {
            if (name.equals(a.name())) {
                return a;
            }
        }
        return null;
    }

    /**
     * Validates the sub-elements and attributes, recursively, and this element too when
     * includeSelf. References carry no data type and are not validated. Returns the worst event, or
     * null.
     */
    public ValidationReport.Event validate(ValidationReport vr, boolean includeSelf) {
        // Child elements are always validated with themselves included, so only this call decides
        // whether this element is checked.
        ValidationReport.Event ve = includeSelf ? validate(vr) : null;
        for (Attribute a : _attributes) {
            // worseCase keeps whichever of the two events is more severe.
            ve = ValidationReport.Event.worseCase(ve, a.validate(vr));
        }
        for (Element e : _elements) {
            ve = ValidationReport.Event.worseCase(ve, e.validate(vr, true));
        }
        return ve;
    }

    @Override
    public boolean visit(NodeVisitor nv) {
        // Pre-order: a false from the visitor stops the whole walk, and the false is passed back
        // up through every ancestor.
        if (!nv.visit(this)) {
            return false;
        }
        for (Attribute a : _attributes) {
            if (!a.visit(nv)) {
                return false;
            }
        }
        for (Element e : _elements) {
            if (!e.visit(nv)) {
                return false;
            }
        }
        for (Reference r : _references) {
            if (!r.visit(nv)) {
                return false;
            }
        }
        return true;
    }

}
