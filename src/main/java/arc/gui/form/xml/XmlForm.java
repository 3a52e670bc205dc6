package arc.gui.form.xml;

import arc.gui.form.CustomField;
import arc.gui.form.Field;
import arc.gui.form.FieldDefinition;
import arc.gui.form.Form;
import arc.gui.form.FormEditMode;
import arc.gui.form.FormItem;
import arc.gui.gwt.form.item.FormItemFocusListener;
import arc.gui.gwt.form.item.FormSubmitOnEnter;
import arc.gui.gwt.widget.label.Label;
import arc.gui.gwt.widget.panel.SimplePanel;
import arc.gui.gwt.widget.panel.VerticalPanel;
import arc.mf.client.util.Predicate;
import arc.mf.client.util.Validity;
import arc.mf.client.xml.XmlWriter;
import arc.mf.dtype.DataType;
import arc.mf.xml.defn.Attribute;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.Node;

import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * Forms built from a document definition: a field for each visible leaf element or attribute,
 * holding the value the definition carries, and an indented group for each element with
 * sub-elements.
 */
public class XmlForm {

	/**
	 * An element with sub-elements: its title over the form of its children.
	 */
	private static class Group extends Field<Object> implements CustomField {

		private Form _form;

		Group(Element e, Form form) {
			super(new FieldDefinition(e.name(), e.labelOrName(true), null, e.description(), e.instructions(),
					e.minOccurs(), e.maxOccurs()));
			_form = form;
		}

		@Override
		public String type() {
			return "custom";
		}

		@Override
		public Widget gui(Form form, FormItemFocusListener fl, FormSubmitOnEnter se) {
			VerticalPanel vp = new VerticalPanel();
			vp.add(new Label(title()));
			SimplePanel indent = new SimplePanel();
			indent.setMarginLeft(16);
			indent.setContent(_form.gui());
			vp.add(indent);
			return vp;
		}

		@Override
		public Validity valid() {
			return _form.valid();
		}

		@Override
		public boolean hasSomeValue() {
			for (FormItem<?> item : _form.items()) {
				if (item.hasSomeValue()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Writes the element around its children, when one of them has a value.
		 */
		@Override
		public void save(XmlWriter w, Predicate<FormItem<Object>> p) {
			if (hasSomeValue()) {
				w.push(definition().name());
				_form.save(w);
				w.pop();
			}
		}
	}

	public static Form formFor(FormEditMode mode, Element root) throws Throwable {
		Form form = new Form(mode);
		addChildren(form, mode, root);
		return form;
	}

	private static void addChildren(Form form, FormEditMode mode, Element e) throws Throwable {
		addAttributes(form, e);
		List<Element> es = e.elements();
		if (es == null) {
			return;
		}
		for (Element c : es) {
			if (!c.visible()) {
				continue;
			}
			if (c.elements() == null || c.elements().isEmpty()) {
				form.add(field(c, c.minOccurs(), c.maxOccurs()));
				addAttributes(form, c);
			} else {
				form.add(new Group(c, formFor(mode, c)));
			}
		}
	}

	private static void addAttributes(Form form, Element e) {
		List<Attribute> as = e.attributes();
		if (as == null) {
			return;
		}
		for (Attribute a : as) {
			if (a.visible()) {
				form.add(field(a, 0, 1));
			}
		}
	}

	/**
	 * The node's value is parsed by its data type; the text is kept when there is no type or it
	 * does not parse.
	 */
	private static Field<Object> field(Node n, int minOccurs, int maxOccurs) {
		DataType t = n.type();
		Field<Object> f = new Field<Object>(new FieldDefinition(n.name(), n.labelOrName(true), t, n.description(),
				n.instructions(), minOccurs, maxOccurs));
		if (n.value() != null) {
			String text = n.value().toString();
			Object v = text;
			if (t != null) {
				try {
					v = t.value(text);
				} catch (Throwable e) {
					v = text;
				}
			}
			f.setValue(v);
		}
		return f;
	}
}
