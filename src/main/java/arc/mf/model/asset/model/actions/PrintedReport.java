/*
 * Reads a list-scoped report action from XML: an id, a name that also serves as its label,
 * instructions, an output filename and a list of parameters. Each parameter becomes an optional
 * single-valued string Element definition, with any default attached as a default-bound value.
 * value() reads that Element's current value back as text. The action has no service or condition
 * and is never a separator.
 */
package arc.mf.model.asset.model.actions;

import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.dtype.StringType;
import arc.mf.model.service.ServiceRef;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.Value;

import java.util.Collection;

public class PrintedReport implements ActionInLayout {

	public static class ReportParameter {

		private Element _e;
		private String _name;

		public ReportParameter(XmlElement xe) {

			_name = xe.value("name");
			String label = xe.value("label");
			String instructions = xe.value("instructions");
			String defaultValue = xe.value("default");
			String description = xe.value("description");
			_e = new Element(_name);
			_e.setLabel(label);
			_e.setInstructions(instructions);
			_e.setDescription(description);
			_e.setDataType(StringType.DEFAULT);
			// Each parameter is optional and takes at most one value.
			_e.setMaxOccurs(1);
			_e.setMinOccurs(0);
			if (defaultValue != null) {
				_e.setValue(new Value(defaultValue, Value.Binding.DEFAULT));
			}
		}

		public Element element() {
			
			return _e;
		}

		public String name() {
			
			return _name;
		}

		/**
		 * Returns the Element's current value as text, or null when no default was given and no
		 * value has been set.
		 */
		public String value() {

			Value v = _e.value();
			if (v == null) {
				return null;
			}
			return v.toString();
		}
	}

	private String _name;
	private String _instructions;
	private String _id;
	private String _filename;
	private Collection<ReportParameter> _parms;

	public PrintedReport(XmlElement xe) throws Throwable {

		_id = xe.value("id");
		_name = xe.value("name");
		_instructions = xe.value("instructions");
		_filename = xe.value("filename");

		_parms = xe.elements("parameter", new Transformer<XmlElement, ReportParameter>() {
			@Override
			protected ReportParameter doTransform(XmlElement fe) throws Throwable {
				return new ReportParameter(fe);
			}
		});
	}

	public String id() {

		return _id;
	}

	public String name() {

		return _name;
	}

	/**
	 * The report name doubles as its label.
	 */
	public String label() {

		return _name;
	}

	public Collection<ReportParameter> parameters() {

		return _parms;
	}

	public String instructions() {

		return _instructions;
	}

	public String filename() {

		return _filename;
	}

	@Override
	public Scope scope() {

		return Scope.LIST;
	}

	@Override
	public ServiceRef service() {

		return null;
	}

	@Override
	public ServiceRef condition() {

		return null;
	}

	@Override
	public boolean separator() {

		return false;
	}
}
