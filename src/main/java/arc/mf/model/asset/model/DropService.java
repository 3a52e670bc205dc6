package arc.mf.model.asset.model;

import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.service.ServiceRef;

import java.util.Arrays;
import java.util.Collection;

/**
 * A service of a drop response, with the names of its source and target id arguments.
 */
public class DropService extends ServiceRef {

	private String _fromArg;
	private String _toArg;

	public DropService(XmlElement e) throws Throwable {

		super(e.value("service-name"));
		_fromArg = e.stringValue("from-id-arg", "from");
		_toArg = e.stringValue("to-id-arg", "to");
	}

	/**
	 * The source argument's name, then the target's.
	 */
	public Collection<String> idArgs() {

		return Arrays.asList(_fromArg, _toArg);
	}

	public void addArgs(XmlWriter w, long fromId, long toId) {

		w.add(_fromArg, String.valueOf(fromId));
		w.add(_toArg, String.valueOf(toId));
	}

	/**
	 * One source argument per source, then the target.
	 */
	public void addArgs(XmlWriter w, Collection<AssetRef> from, AssetRef to) {

		for (AssetRef a : from) {
			w.add(_fromArg, String.valueOf(a.id()));
		}
		w.add(_toArg, String.valueOf(to.id()));
	}
}
