/*
 * Holds an explode transform template: an id, a name, an optional description and a list of paths.
 * Instances are built directly, or by createFromElement from the elements returned by the describe
 * service. templates() applies createFromElement to each "template" element of that reply.
 * Constructors that take no id set it to 0, which createFromElement never produces.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.Output;
import arc.mf.client.future.Future;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.service.ServiceTransform;

import java.util.ArrayList;
import java.util.List;

public class ExplodeTransformTemplate {

    public static final String OBJECT_TYPE = "explode.transform.template";

    private long _id;

    private String _name;

    private String _description;

    /**
     * May be null until add or setPaths supplies a list; paths() returns that same list.
     */
    private List<String> _paths;

    public ExplodeTransformTemplate(String name) {
	this(0, name, null, null);
    }

    public ExplodeTransformTemplate(long id, String name) {
	this(id, name, null, null);
    }

    public ExplodeTransformTemplate(String name, String description,
	    List<String> paths) {
	this(0, name, description, paths);
    }

    public ExplodeTransformTemplate(long id, String name, String description,
	    List<String> paths) {
	_id = id;
	_name = name;
	_description = description;
	_paths = paths;
    }

    public long id() {
	return _id;
    }

    public void setId(long id) {
	_id = id;
    }

    public String name() {
	return _name;
    }

    public void setName(String name) {
	_name = name;
    }

    public String description() {
	return _description;
    }

    public void setDescription(String description) {
	_description = description;
    }

    public List<String> paths() {
	return _paths;
    }

    public void setPaths(List<String> paths) {
	_paths = paths;
    }

    /**
     * Creates the list on the first add, so a template made without paths can still collect them.
     */
    public void add(String path) {
	if (_paths == null) {
	    _paths = new ArrayList<String>();
	}
	_paths.add(path);
    }

    @Override
    public String toString() {
	return _name;
    }

    public static ExplodeTransformTemplate createFromElement(XmlElement el)
	    throws Throwable {
	// The id comes from the id attribute and defaults to 0. The name is the element's own text,
	// and the description comes from its child.
	long id = el.longValue("@id", 0);
	String name = el.value();
	String description = el.value("description");
	// An element without a positive id or without text yields null instead of a template.
	if (id <= 0 || name == null) {
	    return null;
	}
	return new ExplodeTransformTemplate(id, name, description,
		el.values("path"));
    }

    public static Future<List<ExplodeTransformTemplate>> templates() {

	return AssetServices.ASSET_EXPLODE_TRANSFORM_TEMPLATE_DESCRIBE
		.call(new ServiceTransform<List<ExplodeTransformTemplate>>() {

		    @Override
		    public List<ExplodeTransformTemplate> transform(
			    XmlElement se, List<Output> outputs)
			    throws Throwable {
			return se
				.elements(
				    "template",
				    new Transformer<XmlElement, ExplodeTransformTemplate>() {

					@Override
					protected ExplodeTransformTemplate doTransform(
						XmlElement te) throws Throwable {
					    return ExplodeTransformTemplate
						    .createFromElement(te);
					}
				    });
		    }
		});
    }

}
