package arc.gui.form;

import arc.mf.dtype.DataType;

/**
 * What a field is: its argument name, label, data type, texts and occurrences.
 */
public class FieldDefinition {

	private String _name;
	private String _label;
	private DataType _type;
	private String _description;
	private String _instructions;
	private int _minOccurs;
	private int _maxOccurs;

	public FieldDefinition(String name, String label, DataType type, String description, String instructions,
			int minOccurs, int maxOccurs) {
		_name = name;
		_label = label;
		_type = type;
		_description = description;
		_instructions = instructions;
		_minOccurs = minOccurs;
		_maxOccurs = maxOccurs;
	}

	public String name() {
		return _name;
	}

	public String label() {
		return _label;
	}

	/**
	 * May be null: the value is then kept as it is given.
	 */
	public DataType type() {
		return _type;
	}

	public String description() {
		return _description;
	}

	public String instructions() {
		return _instructions;
	}

	public int minOccurs() {
		return _minOccurs;
	}

	public int maxOccurs() {
		return _maxOccurs;
	}

	public boolean mandatory() {
		return _minOccurs > 0;
	}
}
