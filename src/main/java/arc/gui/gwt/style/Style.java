package arc.gui.gwt.style;

import arc.gui.gwt.colour.Colour;
import arc.gui.gwt.widget.image.LinearGradient;
import arc.gui.gwt.widget.style.Display;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.BorderStyle;
import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.dom.client.Style.FontStyle;
import com.google.gwt.dom.client.Style.FontWeight;
import com.google.gwt.dom.client.Style.Overflow;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.TextAlign;
import com.google.gwt.dom.client.Style.VerticalAlign;
import com.google.gwt.dom.client.Style.WhiteSpace;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A CSS rule for the elements that carry its class name. The rule is in the page from the moment
 * the style is made, and each setter updates it.
 */
public class Style {

    private String _name;
    private Style _parent;
    private boolean _variant;
    private Map<String, String> _props = new LinkedHashMap<String, String>();
    private Map<String, Style> _variants;
    private Element _rule;

    Style(String name) {
        _name = name;
    }

    private String selector() {
        if (!_variant)
            return "." + _name;
        return _parent.selector() + "." + _name;
    }

    private Style set(String property, String value) {
        _props.put(property, value);
        update();
        return this;
    }

    private void update() {
        if (_rule == null) {
            _rule = Document.get().createStyleElement();
            Document.get().getHead().appendChild(_rule);
        }
        StringBuilder sb = new StringBuilder(selector()).append(" {");
        for (Map.Entry<String, String> p : _props.entrySet())
            sb.append(p.getKey()).append(':').append(p.getValue()).append(';');
        _rule.setInnerText(sb.append('}').toString());
        if (_variants != null) {
            for (Style v : _variants.values())
                v.update();
        }
    }

    public Style setPosition(Position p) {
        return set("position", p.getCssName());
    }

    public Style setDisplay(Display d) {
        return set("display", d.cssValue());
    }

    public Style setOverflow(Overflow o) {
        return set("overflow", o.getCssName());
    }

    public Style setBackgroundColour(Colour c) {
        return set("background-color", c.toHTML());
    }

    public Style setForegroundColour(Colour c) {
        return set("color", c.toHTML());
    }

    public Style setBackgroundImage(LinearGradient g) {
        return set("background-image", g.css());
    }

    public Style setOpacity(double o) {
        return set("opacity", String.valueOf(o));
    }

    public Style setBorder(int px, Colour c) {
        return setBorder(px, BorderStyle.SOLID, c);
    }

    public Style setBorder(int px, BorderStyle s, Colour c) {
        return set("border", px + "px " + s.getCssName() + " " + c.toHTML());
    }

    public Style setBorderRadius(int px) {
        return set("border-radius", px + "px");
    }

    /**
     * Writes "[inset ]h v blur spread colour".
     */
    public Style setBoxShadow(BoxShadow s) {
        return set("box-shadow", (s.isInset() ? "inset " : "") + s.horizontalOffset() + "px " + s.verticalOffset()
                + "px " + s.blurDistance() + "px " + s.spread() + "px " + s.colour());
    }

    public Style setMargin(int px) {
        return set("margin", px + "px");
    }

    public Style setMarginTop(int px) {
        return set("margin-top", px + "px");
    }

    public Style setMarginBottom(int px) {
        return set("margin-bottom", px + "px");
    }

    public Style setMarginLeft(int px) {
        return set("margin-left", px + "px");
    }

    public Style setMarginRight(int px) {
        return set("margin-right", px + "px");
    }

    public Style setPaddingTop(int px) {
        return set("padding-top", px + "px");
    }

    public Style setPaddingBottom(int px) {
        return set("padding-bottom", px + "px");
    }

    public Style setPaddingLeft(int px) {
        return set("padding-left", px + "px");
    }

    public Style setPaddingRight(int px) {
        return set("padding-right", px + "px");
    }

    public Style setTextAlign(TextAlign a) {
        return set("text-align", a.getCssName());
    }

    public Style setVerticalAlign(VerticalAlign a) {
        return set("vertical-align", a.getCssName());
    }

    public Style setFontSize(int px) {
        return set("font-size", px + "px");
    }

    public Style setFontStyle(FontStyle s) {
        return set("font-style", s.getCssName());
    }

    public Style setFontWeight(FontWeight w) {
        return set("font-weight", w.getCssName());
    }

    public Style setFontFamily(String f) {
        return set("font-family", f);
    }

    public Style setLineHeight(int percent) {
        return set("line-height", percent + "%");
    }

    public Style setWhiteSpace(WhiteSpace w) {
        return set("white-space", w.getCssName());
    }

    public Style setCursor(Cursor c) {
        return set("cursor", c.getCssName());
    }

    public Style setTextShadow(int h, int v, int blur, Colour c) {
        return set("text-shadow", h + "px " + v + "px " + blur + "px " + c.toHTML());
    }

    /**
     * Relates c's style to this one. Its rule applies to c's elements wherever they sit, inside this
     * style's elements (a scroll bar's handle) or around them (a picker's panel): each class's name
     * is its own, so no nesting is needed. Returns c's style.
     */
    public Style relate(Class<?> c) {
        return relate(StyleRegistry.register(c));
    }

    public Style relate(Style child) {
        child._parent = this;
        child.update();
        return child;
    }

    /**
     * Elements with this style also get c's rules: a widget of this style's class carries the
     * class names of its superclasses, c's among them.
     */
    public Style subclass(Class<?> c) {
        return StyleRegistry.register(c);
    }

    /**
     * The named variant of this style, applied as an extra class on elements that have this one.
     */
    public Style defineVariant(String name) {
        if (_variants == null)
            _variants = new LinkedHashMap<String, Style>();
        Style v = _variants.get(name);
        if (v == null) {
            v = new Style(_name + "-" + name);
            v._parent = this;
            v._variant = true;
            _variants.put(name, v);
        }
        return v;
    }

    /**
     * The style this one is a variant of (or related to).
     */
    public Style parent() {
        return _parent;
    }

    public void applyTo(HasStyle target) {
        target.styleElement().addClassName(_name);
    }

    public void revokeFrom(HasStyle target) {
        target.styleElement().removeClassName(_name);
    }
}
