package arc.gui.form;

import arc.gui.InterfaceComponent;
import arc.gui.gwt.widget.label.Label;
import arc.gui.gwt.widget.panel.HorizontalPanel;
import arc.gui.gwt.widget.panel.VerticalPanel;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.Validity;
import arc.mf.client.xml.XmlWriter;

import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Items laid out one to a row, each after its title, in one edit mode. A mark follows the title of
 * a mandatory field. A custom field's widget takes its row alone.
 */
public class Form implements InterfaceComponent {

	private class FormPanel extends VerticalPanel {

		void layout() {
			resized();
		}
	}

	private class Row {

		FormItem<?> _item;
		Widget _widget;
	}

	private FormEditMode _mode;
	private List<FormItem<?>> _items = new ArrayList<FormItem<?>>();
	private List<Row> _rows = new ArrayList<Row>();
	private FormPanel _gui;

	public Form(FormEditMode mode) {
		_mode = mode;
	}

	public FormEditMode editMode() {
		return _mode;
	}

	public List<FormItem<?>> items() {
		return _items;
	}

	public <T> void add(FormItem<T> item) {
		_items.add(item);
		item.addListener(new FormItemListener<T>() {

			@Override
			public void itemValueChanged(FormItem<T> item) {
				// A value change needs nothing here.
			}

			@Override
			public void itemPropertyChanged(FormItem<T> item, FormItem.Property property) {
				if (property == FormItem.Property.VISIBLE) {
					for (Row r : _rows) {
						if (r._item == item) {
							r._widget.setVisible(item.visible());
						}
					}
				}
			}
		});
	}

	/**
	 * Built once; later calls return the same widget.
	 */
	@Override
	public Widget gui() {
		if (_gui != null) {
			return _gui;
		}
		_gui = new FormPanel();
		for (FormItem<?> item : _items) {
			Row r = new Row();
			r._item = item;
			Widget w = item.gui(this, null, null);
			if (item instanceof CustomField) {
				r._widget = w;
			} else {
				HorizontalPanel hp = new HorizontalPanel();
				hp.setSpacing(2);
				hp.add(new Label(item.title()));
				if (item instanceof Field && ((Field<?>) item).definition().mandatory()) {
					hp.add(new Label("*"));
				}
				hp.add(w);
				r._widget = hp;
			}
			_rows.add(r);
			_gui.add(r._widget);
		}
		return _gui;
	}

	/**
	 * A field's widget changed size: the form lays out again. Nothing to do before gui().
	 */
	public void notifyOfFieldResize() {
		if (_gui != null) {
			_gui.layout();
		}
	}

	/**
	 * The first invalid item's validity, else valid.
	 */
	public Validity valid() {
		for (FormItem<?> item : _items) {
			Validity v = item.valid();
			if (!v.valid()) {
				return v;
			}
		}
		return IsValid.INSTANCE;
	}

	/**
	 * Every item writes its argument element(s).
	 */
	public void save(XmlWriter w) {
		for (FormItem<?> item : _items) {
			item.save(w, null);
		}
	}
}
