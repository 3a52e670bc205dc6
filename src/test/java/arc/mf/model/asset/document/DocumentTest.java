/*
 * Checks metadata document types, their definitions and refs, namespaces and quotas by parsing XML
 * into the model classes and calling them directly. TYPE describes one type, ns:doc, with a nested
 * element, an attribute and a reference, and doc() parses a fresh copy for each test, so edits
 * made in one test never reach another. namespace() wraps a path and an optional quota fragment in
 * access flags that grant administer and create-assets. Persistence and transfer declarations are
 * made inside the test that restores refs.
 */
package arc.mf.model.asset.document;

import static org.junit.Assert.*;

import arc.mf.access.Permission;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.dtype.AlternateIdValue;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.quota.Quota;
import arc.mf.object.persistent.Persist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Document types, their definitions and refs, and the namespace model, without a server.
 */
public class DocumentTest {

    /**
     * The type sets no requirement, so its definition is read as MANDATORY. Its one tag,
     * INHERITABLE, sets the flags of a namespace item built from it.
     */
    private static final String TYPE = "<type id=\"3\" name=\"ns:doc\" version=\"2\"><label>Doc</label><access><administer>false</administer>"
            + "<publish>true</publish></access><tag>INHERITABLE</tag><generated-by>system</generated-by><definition>"
            + "<element name=\"a\" type=\"string\"><attribute name=\"x\" type=\"long\"/><element name=\"b\" type=\"long\"/></element>"
            + "<element name=\"c\" type=\"string\"/><reference name=\"r\" type=\"ns:other\"/></definition></type>";

    private static MetadataDocument doc() throws Throwable {
        return new MetadataDocument(XmlElement.parse(TYPE));
    }

    private static Namespace namespace(String path, String quota) throws Throwable {
        // Administer and create-assets are granted while access-assets is absent, so
        // canAccessAssets is false. An empty quota string leaves the namespace without quotas.
        return new Namespace(XmlElement.parse("<namespace><path>" + path + "</path><access><administer>true</administer>"
                + "<create-assets>true</create-assets></access>" + quota + "</namespace>"));
    }

    /** 4.7: the root is named by namespace and type, found by path with or without it, saved without it, and validated. */
    @Test
    public void definitionNamesFindsAndSaves() throws Throwable {
        MetadataDefinition md = doc().definition();
        assertEquals("ns:doc", md.type());
        // With true the path must start at the ns:doc root, and a path under another root gives
        // null. With false the path starts below the root, yet the result still carries the full
        // path.
        assertEquals("ns:doc/a/b", md.findByPath("ns:doc/a/b", true).path());
        assertNull(md.findByPath("other:doc/a", true));
        assertEquals("ns:doc/a/@x", md.findByPath("a/@x", false).path());
        // With an unnamed metadata namespace the type is just the bare name.
        assertEquals("doc", new MetadataDefinition(null, new MetadataNamespaceRef(), "doc").type());
        assertSame(MetadataDefinition.Requirement.MANDATORY, md.requirement());
        XmlStringWriter w = new XmlStringWriter();
        md.save(w);
        XmlElement saved = XmlElement.parse(w.document());
        assertEquals("definition", saved.name());
        // The saved form is a definition element without the root: element names a and c, and the
        // reference keeps its type ns:other.
        assertEquals(Arrays.asList("a", "c", "ns:other"), Arrays.asList(saved.value("element/@name"), saved.values("element/@name").get(1),
                saved.value("reference/@type")));
        assertNull(md.validate(null));
        // copyOf must not share elements: renaming the copy's first element leaves the original
        // still named a.
        MetadataDefinition copy = md.copyOf();
        copy.root().elements().get(0).setName("z");
        assertEquals("a", md.root().elements().get(0).name());
    }

    /** 4.7 template merge (slip 5.2): leaves and attributes at every level take the template's values; unknown or invalid ones are skipped. */
    @Test
    public void definitionMergesTemplate() throws Throwable {
        MetadataDocument d = doc();
        final int[] told = { 0 };
        d.subscribe(new MetadataDocumentListener() {
            public void changeInProperties(MetadataDocument md) {
            }

            public void changeInDefinition(MetadataDocument md) {
                told[0]++;
            }
        });
        // a/@x and a/b take 7 and 12 and c takes text. d is not in the definition and is skipped,
        // and listeners hear one definition change for the whole merge.
        d.mergeTemplate(XmlElement.parse("<ns:doc><a x=\"7\"><b>12</b></a><c>text</c><d>none</d></ns:doc>"));
        assertEquals("7", d.findByPath("ns:doc/a/@x").value().toString());
        assertEquals("12", d.findByPath("ns:doc/a/b").value().toString());
        assertEquals("text", d.findByPath("ns:doc/c").value().toString());
        assertEquals(1, told[0]);
        // twelve is not a valid long for b, so b keeps 12.
        d.mergeTemplate(XmlElement.parse("<ns:doc><a><b>twelve</b></a></ns:doc>"));
        assertEquals("12", d.findByPath("ns:doc/a/b").value().toString());
    }

    /** 4.3: a described type's tokens, tags and generator; a copy keeps them; setters tell listeners; setType keeps the namespace (slips 5.1, 5.5, 5.12). */
    @Test
    public void documentModel() throws Throwable {
        MetadataDocument d = doc();
        assertFalse(d.have(Permission.ADMINISTER));
        assertTrue(d.have(Permission.PUBLISH));
        // The access token for a permission is a local token that holds that same permission.
        assertSame(Permission.PUBLISH, ((arc.mf.access.LocalAccessToken) d.accessToken(Permission.PUBLISH)).permission());
        assertEquals(Arrays.asList("INHERITABLE"), d.tags());
        assertEquals("Doc", d.label());
        assertSame(MetadataDocument.GeneratedBy.SYSTEM, d.copyOf().generatedBy());
        final List<String> told = new ArrayList<String>();
        Object key = d.subscribe(new MetadataDocumentListener() {
            public void changeInProperties(MetadataDocument md) {
                told.add(md.label());
            }

            public void changeInDefinition(MetadataDocument md) {
            }
        });
        // Across these four setters listeners are told twice, both times seeing the label L.
        // setType renames the type but keeps the namespace, giving ns:doc2.
        d.setLabel("L");
        d.setDocumentFor(DocumentFor.ASSET);
        d.setSourceOfTruth(null);
        d.setType("doc2");
        assertEquals(Arrays.asList("L", "L"), told);
        assertEquals("ns:doc2", d.definition().type());
        assertNotNull(d.findByPath("ns:doc2/a"));
        // After unsubscribing with the key subscribe returned, setLabel no longer adds to told.
        d.unsubscribe(key);
        d.setLabel("M");
        assertEquals(2, told.size());
        assertEquals("document doc2", d.resourceName());
        MetadataDocument n = new MetadataDocument(new MetadataNamespaceRef(), "g");
        assertEquals("g", n.qualifiedName());
        // A document built locally rather than read from a reply has id -1.
        assertEquals(-1, n.id());
        // An unknown name maps to ASSET.
        assertSame(DocumentFor.ASSET, DocumentFor.byName("unknown"));
    }

    /** 4.8: refs give their where text, are saved and restored, and travel with their qualified names (slips 5.3, 5.4). */
    @Test
    public void refsQueryPersistAndTransfer() throws Throwable {
        // The factories must be declared before Persist.restore and
        // TransferableObjectRegistry.create can rebuild these refs.
        MetadataDocumentRef.declarePersistent();
        MetadataDocumentRef.declareTransferable();
        MetadataNamespaceRef.declarePersistent();
        MetadataNamespaceRef.declareTransferable();
        NamespaceRef.declarePersistent();
        NamespaceRef.declareTransferable();
        MetadataDocumentRef r = new MetadataDocumentRef("ns:doc");
        // Each ref gives a query of the form xpath(...) has value. A namespace ref selects ns:*,
        // and the unnamed namespace gives :*.
        assertEquals("xpath(ns:doc) has value", r.setOfAssetsQuery(true));
        assertEquals("xpath(g) has value", new MetadataDocumentRef(new MetadataDocument(new MetadataNamespaceRef(), "g")).setOfAssetsQuery(false));
        assertEquals("xpath(ns:*) has value", new MetadataNamespaceRef("ns").setOfAssetsQuery(false));
        assertEquals("xpath(:*) has value", new MetadataNamespaceRef().setOfAssetsQuery(false));
        assertEquals("ns:doc", ((MetadataDocumentRef) TransferableObjectRegistry.create(r.transferableState())).path());
        assertEquals("ns", ((MetadataNamespaceRef) TransferableObjectRegistry.create(new MetadataNamespaceRef("ns").transferableState())).name());
        assertEquals(new NamespaceRef("/a/b"), TransferableObjectRegistry.create(new NamespaceRef("/a/b").transferableState()));
        // All three refs are saved under distinct keys in one writer whose root is s, and each is
        // restored from that element by its key.
        XmlStringWriter w = new XmlStringWriter("s");
        Persist.save("d", r, w);
        Persist.save("n", new MetadataNamespaceRef("ns"), w);
        Persist.save("c", new NamespaceRef("/a"), w);
        XmlElement s = XmlElement.parse(w.document());
        assertEquals("ns:doc", ((MetadataDocumentRef) Persist.restore("d", s)).qualifiedName());
        assertEquals("ns", ((MetadataNamespaceRef) Persist.restore("n", s)).name());
        assertEquals(new NamespaceRef("/a"), Persist.restore("c", s));
    }

    /** 4.11: a described namespace's paths, name and permissions. */
    @Test
    public void namespaceModel() throws Throwable {
        Namespace ns = namespace("/a/b", "");
        // parentPath drops the last segment: /a/b gives /a, and /a/ gives /.
        assertEquals("/a", ns.parentPath());
        assertEquals(new NamespaceRef("/a"), ns.parent());
        assertTrue(ns.canAdminister() && ns.canCreateAssets());
        assertFalse(ns.canAccessAssets());
        // The root namespace / has no name and reports itself as root.
        assertNull(namespace("/", "").name());
        assertTrue(namespace("/", "").isRoot());
        assertEquals("/", Namespace.parentPath("/a/"));
        assertEquals("b", new NamespaceRef("/a/b").name());
        assertNull(NamespaceRef.ROOT.name());
        assertFalse(ns.hasQuota());
        assertNull(ns.leastAvailableQuota());
    }

    /** 4.14: inherited quotas come first, the main one last; the least available is chosen, a main one on a tie (slip 5.11). */
    @Test
    public void quotas() throws Throwable {
        // Two inherited quotas, for / and /a, come before the main one for /a/b. Available is
        // allocation minus used, giving 50, 10 and 80, so /a, with 10, is the least available. /a
        // is still counting, since complete is false, so it reports building.
        Namespace ns = namespace("/a/b", "<quota><inherited><namespace>/</namespace><used>50</used><allocation>100</allocation></inherited>"
                + "<inherited><namespace>/a</namespace><used>90</used><allocation>100</allocation><on-overflow>fail</on-overflow>"
                + "<count complete=\"false\">4</count></inherited><used>20</used><allocation>100</allocation></quota>");
        Iterator<Quota> qs = ns.quotas().iterator();
        Quota root = qs.next(), a = qs.next(), main = qs.next();
        assertEquals("/", root.quotaObject());
        assertTrue(root.isInherited());
        assertSame(Quota.OverflowPolicy.FAIL_ON_OVER_QUOTA, a.overflowPolicy());
        assertTrue(a.building());
        assertEquals(4, a.count());
        assertEquals("/a/b", main.quotaObject());
        assertFalse(main.isInherited());
        assertEquals(80, main.avaliable());
        assertSame(a, ns.leastAvailableQuota());
        // Here the inherited quota has 100-90=10 left and the main one 30-20=10; on this tie the
        // main one is chosen.
        assertFalse(namespace("/a/b", "<quota><inherited><namespace>/a</namespace><used>90</used><allocation>100</allocation>"
                + "</inherited><used>20</used><allocation>30</allocation></quota>").leastAvailableQuota().isInherited());
        // An allocation of Long.MAX_VALUE counts as unlimited, and its availability stays
        // Long.MAX_VALUE rather than becoming allocation minus used.
        Quota unlimited = namespace("/c", "<quota><used>5</used><allocation>" + Long.MAX_VALUE + "</allocation></quota>").quotas().iterator().next();
        assertTrue(unlimited.unlimited());
        assertEquals(Long.MAX_VALUE, unlimited.avaliable());
        // An empty quota element gives null rather than an empty list.
        assertNull(namespace("/c", "<quota/>").quotas());
    }

    /** 4.18: an asset's alternate ids are read with their types, beside its parsed citeable id. */
    @Test
    public void assetAlternateIds() throws Throwable {
        // A local subclass with id 5 gives the test access to instantiate, so an Asset can be
        // built straight from XML.
        class Ref extends AssetRef {
            Ref() {
                super(5);
            }

            Asset read(String xml) throws Throwable {
                return instantiate(XmlElement.parse("<r><asset id=\"5\" version=\"1\">" + xml + "<namespace>/</namespace></asset></r>"));
            }
        }
        Asset a = new Ref().read("<cid>1.2</cid><alternate-id type=\"isbn\">978-3</alternate-id><alternate-id type=\"doi\">10.1/x</alternate-id>");
        List<String> ids = new ArrayList<String>();
        for (AlternateIdValue v : a.alternateIds()) {
            ids.add(v.type() + "=" + v.id());
        }
        // Alternate ids keep their document order and are read together with their types.
        assertEquals(Arrays.asList("isbn=978-3", "doi=10.1/x"), ids);
        assertEquals("1.2", a.cid().toString());
        try {
            // 1..2 is not a valid citeable id, so reading the asset must throw.
            new Ref().read("<cid>1..2</cid>");
            fail();
        } catch (Exception e) {
        }
    }

    /** 4.12: an item built from a type takes its flags from the type's tags. */
    @Test
    public void namespaceAssetMetadataFromType() throws Throwable {
        MetadataDocument d = doc();
        arc.mf.model.asset.namespace.metadata.NamespaceAssetMetadata m = new arc.mf.model.asset.namespace.metadata.NamespaceAssetMetadata(
                d.definition(), d.tags());
        // The INHERITABLE tag makes the item inheritable but not propagable, while inherit,
        // propagate and editable are all true here.
        assertTrue(m.inheritable());
        assertFalse(m.propagable());
        assertTrue(m.inherit() && m.propagate() && m.editable());
        assertEquals("ns:doc", m.namespaceQualifiedType());
    }
}
