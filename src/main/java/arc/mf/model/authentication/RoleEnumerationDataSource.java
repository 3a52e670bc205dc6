/*
 * Feeds a dynamic enumeration of roles by calling role.list for a fixed namespace with a prefix, a
 * 1-based index, a page size and a request for the total count. retrieve turns each role element
 * into a value keyed by name. exists checks the listing for an exact name match.
 */
package arc.mf.model.authentication;

import arc.mf.client.Output;
import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.dtype.DynamicEnumerationDataHandler;
import arc.mf.dtype.DynamicEnumerationDataSource;
import arc.mf.dtype.DynamicEnumerationExistsHandler;
import arc.mf.dtype.EnumerationType;
import arc.mf.model.authorization.Role;
import arc.mf.session.ServiceResponseHandler;
import arc.mf.session.Session;

import java.util.List;

/**
 * The roles under a namespace and prefix, listed through role.list.
 */
public class RoleEnumerationDataSource implements DynamicEnumerationDataSource<Role> {

    private String _namespace;
    private String _prefix;
    private boolean _flag;

    public RoleEnumerationDataSource(String namespace, String prefix, boolean flag) {
        _namespace = namespace;
        _prefix = prefix;
        _flag = flag;
    }

    @Override
    public boolean supportPrefix() {
        return true;
    }

    @Override
    public void exists(final String value, final DynamicEnumerationExistsHandler h) {
        // Lists with the value as prefix and no page limit, then only a role whose @name equals
        // the value exactly counts.
        list(value, 0, Integer.MAX_VALUE, new ServiceResponseHandler() {
            @Override
            public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {
                h.exists(value, xe.element("role[@name='" + value + "']") != null);
            }
        });
    }

    @Override
    public void retrieve(String prefix, final long start, final long end, final DynamicEnumerationDataHandler<Role> h) {
        // A null prefix falls back to the one given at construction. The window [start, end)
        // becomes a size of end minus start; for example, start 20 and end 50 ask for 30 roles
        // from index 21.
        list(prefix == null ? _prefix : prefix, start, end - start, new ServiceResponseHandler() {
            @Override
            public void processResponse(XmlElement xe, List<Output> outputs) throws Throwable {
                List<EnumerationType.Value<Role>> vs = xe.elements("role", new Transformer<XmlElement, EnumerationType.Value<Role>>() {
                    @Override
                    protected EnumerationType.Value<Role> doTransform(XmlElement re) {
                        Role r = new Role(re.value("@name"), re.value("description"), Role.Scope.scopeForDisplayName(re.value("@scope")));
                        return new EnumerationType.Value<Role>(r.name(), r.description(), r);
                    }
                });
                long total = xe.longValue("cursor/total");
                // End is clamped to the reported total, so a request for 0 to 50 against 12 roles
                // reports 0 to 12 with total 12.
                h.process(start, Math.min(end, total), total, vs);
            }
        });
    }

    private void list(String prefix, long start, long size, ServiceResponseHandler rh) {
        XmlStringWriter w = new XmlStringWriter();
        w.add("namespace", _namespace);
        w.add("prefix", prefix);
        // role.list counts from 1, so the zero-based start is shifted by one.
        w.add("idx", start + 1);
        w.add("size", size);
        w.add("count", true);
        Session.execute("role.list", w.document(), rh);
    }
}
