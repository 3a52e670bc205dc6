/*
 * Builds namespace quotas from a server XML reply. Each "inherited" child becomes a quota that
 * names its own namespace, and the reply itself becomes the given namespace's own quota when it
 * has a "used" value. create() gathers both kinds into one collection and returns null when there
 * is neither.
 */
package arc.mf.model.quota;

import arc.mf.client.util.Transformer;
import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.namespace.Namespace;

import java.util.ArrayList;
import java.util.Collection;

public class NamespaceQuota extends Quota {

    private String _ns;

    public NamespaceQuota(Namespace ns, XmlElement xe) throws Throwable {
        super(xe, false);
        _ns = ns.path();
    }

    public NamespaceQuota(XmlElement xe) throws Throwable {
        super(xe, true);
        _ns = xe.value("namespace");
    }

    @Override
    public String quotaObject() {
        return _ns;
    }

    public static Collection<Quota> create(Namespace ns, XmlElement xe)
            throws Throwable {

        if (xe == null) {
            return null;
        }
        Collection<Quota> qs = xe.elements("inherited",
                new Transformer<XmlElement, Quota>() {

                    @Override
                    protected Quota doTransform(XmlElement xe)
                            throws Throwable {

                        return new NamespaceQuota(xe);
                    }
                });
        // A missing "used" value reads as -1, which means the namespace has no quota of its own;
        // when elements() gave null, a one-slot list is made so the main quota can still be added.
        boolean hasMainQuota = xe.longValue("used", -1) != -1;
        if (qs == null && hasMainQuota) {
            qs = new ArrayList<Quota>(1);
        }
        if (hasMainQuota) {
            qs.add(new NamespaceQuota(ns, xe));
        }
        return qs;
    }
}
