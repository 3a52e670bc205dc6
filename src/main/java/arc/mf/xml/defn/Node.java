/*
 * Holds the state shared by every node of an XML document definition: name, label, data type,
 * description, instructions, the visible, active, index and encrypt flags, and a value. A node is
 * built from a name, parsed from an XML element, or copied from another node. When parsed with a
 * type or copied from a node that has one, a listener is put on the data type so that changes to
 * the type call markModified. Each setter also calls markModified, which subclasses supply along
 * with parent, path and save. validate checks the name, the type and the index/encrypt pairing,
 * and sends each problem to a report the caller passes in.
 */
package arc.mf.xml.defn;

import arc.mf.client.util.StringUtil;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlWriter;
import arc.mf.dtype.DataType;
import arc.mf.dtype.DataTypeListener;
import arc.mf.dtype.DataTypeRegistry;

public abstract class Node {
    
    private String _name;
    private String _label;
    private DataType _type;
    private String _description, _instructions;
    private boolean _visible, _active, _index,_encrypt=false;
    private Value _value;
    /**
     * Key returned by DataType.subscribe. setDataType passes it to unsubscribe before a new type
     * is attached, so the old type stops marking this node modified.
     */
    private Object _currentDataTypeListener;
    
    public Node() {
        this((String)null);
    }
    
    public Node(String name) {
        _name = name;
        _label = null;
        _type = null;
        _description = null;
        _visible = true;
        _active = true;
        _index = false;
        _value = null;
        _currentDataTypeListener = null;
    }
    
    /**
     * Name and label are always read, and so are the description and instructions child values.
     * Type, default value and the flags are read only when eleOrAttr is true. A type name is
     * resolved through DataTypeRegistry, which may throw.
     */
    protected Node(XmlElement xe,boolean eleOrAttr) throws Throwable {
        _name = xe.value("@name");
        _label = xe.value("@label");
        _type = null;
        _value = null;
	_index = false;

        if(eleOrAttr) {	
           String dt = xe.value("@type");
            if (dt != null) {
                _type = DataTypeRegistry.instantiate(dt, xe);
                _currentDataTypeListener = _type.subscribe(
                    new DataTypeListener() {

                        @Override
                        public void modified(DataType dt) {
                            markModified();
                        }
                    });
            }
            // The type is resolved first because a nested value element is parsed against _type. A
            // default attribute wins over a value element and is bound as DEFAULT. With neither,
            // the value stays null.
            String defVal = xe.value("@default");
            if (defVal == null) {
                XmlElement ve = xe.element("value");
                if (ve == null) {
                    _value = null;
                } else {
                    _value = new Value(ve, _type);
                }
            } else {
                _value = new Value(defVal, Value.Binding.DEFAULT);
            }
            _visible = xe.booleanValue("@visible", true);
            _active = xe.booleanValue("@active", true);
            _index = xe.booleanValue("@index", false);
            _encrypt = xe.booleanValue("@encrypt",false);
        }
        _description = xe.value("description");
        _instructions = xe.value("instructions");
    }
    
    protected Node(Node n) {
        _name = n.name();
        _label = n.label();
        _description = n.description();
        _instructions = n.instructions();
        // The data type object is shared with the source node, not copied, and a second listener
        // is subscribed on it, so a change to that type marks both nodes modified. The value, by
        // contrast, is copied with copyOf.
        _type = n.type() == null ? null : n.type();
        if (_type != null) {
            _currentDataTypeListener = _type.subscribe(
                new DataTypeListener() {

                    @Override
                    public void modified(DataType dt) {
                        markModified();
                    }
                });
        }
        _value = n.value() == null ? null : n.value().copyOf();
        _visible = n.visible();
        _active = n.active();
        _index = n.index();
        _encrypt = n.encrypt();

    }
     
    public abstract Node parent();
    
    public abstract String path();
    
    public String name() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
        markModified();
    }

    public String label() {
        return _label;
    }

    /**
     * With useLabel true, an empty or null label falls back to the name: label "" and name "age"
     * give "age". With useLabel false, the name is returned even when a label exists.
     */
    public String labelOrName(boolean useLabel) {
        return useLabel ? StringUtil.isEmptyOrNull(_label) ? _name : _label
                : _name;
    }

    public void setLabel(String label) {
        _label = label;
        markModified();
    }
    
    public DataType type() {
        return _type;
    }
    
    /**
     * The listener is swapped along with the type: the old one is detached first, and a new one is
     * attached only to a non-null type. markModified runs in every case, even when the same type
     * is set again.
     */
    public void setDataType(DataType type) {
        if (_type != null) {
            if (_currentDataTypeListener != null) {
                _type.unsubscribe(_currentDataTypeListener);
                _currentDataTypeListener = null;
            }
        }
        _type = type;
        if (_type != null) {
            _currentDataTypeListener = _type.subscribe(new DataTypeListener() {

                @Override
                public void modified(DataType dt) {
                    markModified();
                }
            });
        }
        markModified();
    }
    
    public String description() {
        return _description;
    }
    
    public void setDescription(String description) {
        _description = description;
        markModified();
    }
    
    public String instructions() {
        return _instructions;
    }
    
    public void setInstructions(String instructions) {
        _instructions = instructions;
        markModified();
    }
    
    public boolean visible() {
        return _visible;
    }

    public void setVisible(boolean visible) {
        _visible = visible;
        markModified();
    }

    public boolean active() {
        return _active;
    }

    public void setActive(boolean active) {
        _active = active;
        markModified();
    }
    
    public boolean index() {
        return _index;
    }
    
    public void setIndex(boolean index) {
        _index = index;
        markModified();
    }
    
    public boolean encrypt() {
    	return _encrypt;
    }
    
    public void setEncrypt(boolean encrypt) {
    	_encrypt = encrypt;
    	markModified();
    }
    
    public Value value() {
        return _value;
    }

    public void setValue(Value value) {
        _value = value;
        markModified();
    }
    
    // Forwards data type validation events to a definition validation report.
    private static class TypeValidationReport implements arc.mf.dtype.ValidationReport {
        private Node _node;
        /**
         * Worst event seen so far. It stays null until report is first called.
         */
        private arc.mf.xml.defn.ValidationReport.Event _ve;
        private arc.mf.xml.defn.ValidationReport _vr;
        
        public TypeValidationReport(Node node, arc.mf.xml.defn.ValidationReport vr) {
            _node = node;
            _ve = null;
            _vr = vr;
        }
        
        public arc.mf.xml.defn.ValidationReport.Event event() {
            return _ve;
        }
        
        @Override
        public void report(arc.mf.dtype.ValidationReport.Event event, String details) {
            arc.mf.xml.defn.ValidationReport.Event ve;
            if(event.equals(arc.mf.dtype.ValidationReport.Event.ERROR)) {
                ve = arc.mf.xml.defn.ValidationReport.Event.ERROR;
            } else {
                ve = arc.mf.xml.defn.ValidationReport.Event.WARNING;
            }
            _vr.report(ve, _node, details);
            _ve = arc.mf.xml.defn.ValidationReport.Event.worseCase(_ve, ve);
        }
    }
    
    /**
     * Checks run in order: missing name, then a missing type or problems in the type definition,
     * then index combined with encrypt. Each problem goes to vr as it is found, and the returned
     * event folds them together with worseCase, starting from null.
     */
    public arc.mf.xml.defn.ValidationReport.Event validate(arc.mf.xml.defn.ValidationReport vr) {
        arc.mf.xml.defn.ValidationReport.Event ve = null;
        if(_name==null) {
            vr.report(arc.mf.xml.defn.ValidationReport.Event.ERROR, this, "Node has no name");
            ve = arc.mf.xml.defn.ValidationReport.Event.ERROR;
        }
        if(_type==null) {
            vr.report(arc.mf.xml.defn.ValidationReport.Event.ERROR, this, "Node has no data type");
            ve = arc.mf.xml.defn.ValidationReport.Event.ERROR;
        } else {
            TypeValidationReport tvr = new TypeValidationReport(this, vr);
            // Type problems reach vr through the adapter, which tags each one with this node and
            // keeps the worst, so nothing more is reported here.
            _type.validateDefinition(tvr);
            ve = arc.mf.xml.defn.ValidationReport.Event.worseCase(ve,tvr.event());
        }
        if(_index && _encrypt) {
        	vr.report(arc.mf.xml.defn.ValidationReport.Event.ERROR, this, "Encrypted fields cannot be indexed");
        	ve = arc.mf.xml.defn.ValidationReport.Event.worseCase(ve,arc.mf.xml.defn.ValidationReport.Event.ERROR);
        }
        return ve;
    }
    
    public boolean visit(NodeVisitor nv) {
        return nv.visit(this);
    }
    
    /**
     * Called by every setter and by the data type listeners; subclasses decide what a change does.
     */
    protected abstract void markModified();
    
    public abstract void save(XmlWriter w);
}
