/*
 * Holds one asset id as a form field by handing nearly every query and action to an
 * EmbeddedAssetGui that is built in gui(). Before that widget exists, queries give fixed defaults:
 * not changed, not enabled, read-only, valid, no value, and the id given to the constructor. State
 * changes from the widget go out again to listeners added through addChangeListener. Item events
 * go out to listeners added through addListener. save writes the id under the field name only when
 * the widget holds an asset.
 */
package arc.gui.form;

import arc.gui.gwt.form.item.FormItemFocusListener;
import arc.gui.gwt.form.item.FormSubmitOnEnter;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.Predicate;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.client.xml.XmlWriter;
import arc.mf.dtype.LongType;

import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collection;

public class AssetReferenceField extends Field<Long> implements CustomField {

	private String _docDef;
	private long _id;
	private EmbeddedAssetGui _gui;
	private String _description;
	private String _label;
	private String _name;
	private String _instructions;
	/**
	 * True when minOccurs is above zero; the widget then reports a missing value while its id is
	 * -1.
	 */
	boolean _mandatory;
	
	private StateChangeListenerRegistry _stateListeners = new StateChangeListenerRegistry();
	/**
	 * Each widget state change is sent on with a null argument to every listener in
	 * _stateListeners.
	 */
	private StateChangeListener _stateListener = new StateChangeListener() {

		@Override
		public void notifyOfChangeInState() {
			_stateListeners.send(null);
		}
	};
	
	private Collection<FormItemListener> _itemListeners = new ArrayList<FormItemListener>();
	/**
	 * Fans widget item events out to every listener added through addListener. The widget gives
	 * no item for a value change, so this field is passed as the item.
	 */
	private FormItemListener _itemListener = new FormItemListener() {

        @Override
        public void itemValueChanged(FormItem item) {
            for (FormItemListener listener : _itemListeners) {
                listener.itemValueChanged(AssetReferenceField.this);
            }
        }

        @Override
        public void itemPropertyChanged(FormItem item, FormItem.Property property) {
            // Unlike value changes, property changes pass the widget's own item through unchanged.
            for (FormItemListener listener : _itemListeners) {
                listener.itemPropertyChanged(item, property);
            }
        }
    };
    
    public AssetReferenceField(String name, String label, String description, String instructions,
	        String docDef, int minOccurs, int maxOccurs, long id) {
		super(new FieldDefinition(name, label, LongType.POSITIVE_ONE, description, instructions, minOccurs, maxOccurs));
		_docDef = docDef;
		_id = id;
		_description = description;
		_label = label;
		_name = name;
		_instructions = instructions;
		_mandatory = minOccurs > 0;
	}

	public String docDef() {
		return _docDef;
	}

	@Override
	public String type() {
		return "custom";
	}

	@Override
	public Widget gui(Form form, FormItemFocusListener focusListener,
			FormSubmitOnEnter submitOnEnter) {

		// Each call builds a new widget seeded from value(), so a later call starts from the
		// previous widget's id and replaces _gui.
		_gui = new EmbeddedAssetGui(_docDef, value(), _mandatory, form);
		_gui.addChangeListener(_stateListener);
		_gui.addFormItemListener(_itemListener);
		// In a read-only form the widget is disabled, so checkCanDrop and drop refuse any asset.
		if (form.editMode() == FormEditMode.READ_ONLY) {
			_gui.setEnabled(false);
		} else {
			_gui.setEnabled(true);
		}
		return _gui;
	}
	
	@Override
	public boolean changed() {
		// With no widget built yet, nothing can have been edited.
		if (_gui == null) {
			return false;
		}
		return _gui.changed();
	}

    @Override
	public void addChangeListener(StateChangeListener listener) {
		_stateListeners.add(listener);
	}

	@Override
	public void removeChangeListener(StateChangeListener listener) {
		_stateListeners.remove(listener);
	}

	@Override
	public String title() {
		return _label;
	}

	@Override
	public String description() {
		return _description;
	}

	@Override
	public String helpText() {
		return _instructions;
	}

	@Override
	public boolean enabled() {
		if (_gui == null) {
			return false;
		}
		return _gui.enabled();
	}

	@Override
	public void enable() {
		setEnabled(true);
	}

	@Override
	public void disable() {
		setEnabled(false);
	}

	@Override
	public void setEnabled(boolean enable) {
		if (_gui != null) {
			_gui.setEnabled(enable);
		}
	}

	@Override
	public boolean isReadOnly(FormEditMode mode) {
		// Without a widget the field counts as read-only.
		if (_gui == null) {
			return true;
		}
		return _gui.isReadOnly(mode);
	}

    @Override
    public Validity valid() {
        // Without a widget there is nothing to validate, so the field counts as valid.
        if (_gui == null) {
            return IsValid.INSTANCE;
        }
        return _gui.valid();
    }

	@Override
	public String reasonForIssue() {
        if (_gui == null) {
            return null;
        }
        return _gui.reasonForIssue();
	}

	@Override
	public boolean hasSomeValue() {
		if (_gui == null) {
			return false;
		}
		return _gui.hasSomeValue();
	}

	@Override
	public boolean hasInitialValue() {
		// Checks only the constructor id against -1, the widget's "no asset" value; later edits
		// are ignored.
		return (_id != -1L);
	}

	@Override
	public boolean haveMissingMandatory() {
		if (_gui == null) {
			return false;
		}
		return _gui.haveMissingMandatory();
	}

	@Override
	public boolean haveInvalidValue() {
		if (_gui == null) {
			return false;
		}
		return _gui.haveInvalidValue();
	}

	@Override
	public boolean hasBeenModified() {
		if (_gui == null) {
			return false;
		}
		return _gui.hasBeenModified();
	}

	@Override
	public Long value() {
		if (_gui == null) {
			// Before gui() this is the constructor id, which may be -1 for "no asset".
			return _id;
		}
		return _gui.value();
	}

	@Override
	public String valueAsString() {
		// Formats the boxed id as decimal text, e.g. 42 gives "42" and -1 gives "-1".
		return String.valueOf(value());
	}

	@Override
	public void clear() {
		if (_gui != null) {
			_gui.clear();
		}
	}

	@Override
	public boolean visible() {
		if (_gui == null) {
			return false;
		}
		return _gui.visible();
	}

	@Override
	public void setVisible(boolean visible) {
		if (_gui != null) {
			_gui.setVisible(visible);
		}
	}

	@Override
	public void save(XmlWriter w, Predicate<FormItem<Long>> predicate) {
        // The predicate is not consulted; hasSomeValue is false before gui() is called, so nothing
        // is written until a widget exists and holds an asset.
        if (hasSomeValue()) {
            w.add(_name, valueAsString());
        }
	}

	@Override
	public void addListener(FormItemListener listener) {
		_itemListeners.add(listener);
	}

	@Override
	public void removeListener(FormItemListener listener) {
		_itemListeners.remove(listener);
	}
}
