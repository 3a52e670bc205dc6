/*
 * Tests the asset model without a server by building objects from literal XML and checking their
 * results. AssetQueryFilter tests follow the where clause through every setting, count change
 * notifications, save and restore through XmlStringWriter, duplicate, and wrap the filter in an
 * AssetSetOrFilter. Other tests check Target selectors, AssetRef equality, ordering and transfer,
 * an Asset read from a reply (permissions, names, relations, content, shape), annotations, ACLs
 * and export formats. SET supplies a fixed set query that differs for deep and shallow search, and
 * asset() wraps a body in an asset element with id "2.42" and version 3.
 */
package arc.mf.model.asset;

import static org.junit.Assert.*;

import arc.mf.access.MetadataAccessControlList;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.xml.XmlElement;
import arc.mf.client.xml.XmlStringWriter;
import arc.mf.client.xml.XmlWriter;
import arc.mf.model.asset.access.AccessControlList;
import arc.mf.model.asset.annotation.AnnotatedLocation;
import arc.mf.model.asset.annotation.Annotation;
import arc.mf.model.asset.annotation.AnnotationMeta;
import arc.mf.model.asset.annotation.AnnotationTypeRegistry;
import arc.mf.model.asset.annotation.Comment;
import arc.mf.model.asset.annotation.Keyword;
import arc.mf.model.asset.annotation.TimeRange;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.filter.AssetSetOrFilter;
import arc.mf.model.service.Target;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules under the asset jobs that need no server: where clauses, filters, targets, reading an
 * asset reply, annotations and ACLs.
 */
public class AssetTest {

    /**
     * The two answers differ so the where shows which one the filter asked for; with deep search
     * off it gets the shallow one.
     */
    private static final QueryableSetOfAssets SET = new QueryableSetOfAssets() {
        public String setOfAssetsQuery(boolean deep) {
            return deep ? "xpath(ns:*) has value or id=1" : "xpath(ns:doc) has value";
        }

        public String persistentObjectType() {
            return "test";
        }

        public void save(XmlWriter w) {
        }
    };

    /**
     * The id "2.42" is read as server 2 and asset 42, which readsAsset asserts.
     */
    private static Asset asset(String body) throws Throwable {
        return new Asset(XmlElement.parse("<asset id=\"2.42\" version=\"3\">" + body + "</asset>"));
    }

    /** 3.24: the where each setting gives, in its order; text escaped once, phrases quoted, no empty index list. */
    @Test
    public void filterWhere() {
        AssetQueryFilter f = new AssetQueryFilter("model='m'");
        final int[] changes = { 0 };
        f.addChangeListener(new StateChangeListener() {
            public void notifyOfChangeInState() {
                changes[0]++;
            }
        });
        // The apostrophe is escaped with a backslash, and the text clause comes before the base
        // clause.
        f.setText("it's");
        assertEquals("text contains 'it\\'s' and model='m'", f.where());
        // Text in double quotes is searched as a phrase.
        f.setText("\"big cat\"");
        assertEquals("text contains phrase('big cat') and model='m'", f.where());
        // Once name search is off, the text clause is put in parentheses.
        f.setSearchName(false);
        assertEquals("(text contains phrase('big cat')) and model='m'", f.where());
        f.setSearchName(true);
        // With meta and content search off, the text search excludes mtext and ctext, and a name
        // match is or'ed in.
        f.setSearchMeta(false);
        f.setSearchContent(false);
        assertEquals("(text not mtext,ctext contains phrase('big cat') or  name = ignore-case('big cat')) and model='m'", f.where());
        // A lone double quote is not a phrase, so it is searched as plain text.
        f.setText("\"");
        assertEquals("(text not mtext,ctext contains '\"' or  name = ignore-case('\"')) and model='m'", f.where());
        // With every text search off, only the base clause remains.
        f.disableAllTextSearches();
        assertEquals("model='m'", f.where());
        f.setMimeType("image");
        f.setAssets(SET);
        f.setDeepSearch(false);
        f.setQuery("k", "id>0");
        f.setParentFilter(new AssetQueryFilter("p=1"));
        // Order of parts: parent, set query (shallow here), type, base clause, then the named
        // query.
        assertEquals("(p=1) and (xpath(ns:doc) has value) and type>='image' and model='m' and id>0", f.where());
        // Naming "k" in the list leaves that query out of the where.
        assertEquals("(p=1) and (xpath(ns:doc) has value) and type>='image' and model='m'", f.where(true, Arrays.asList("k")));
        assertEquals("id>0", f.query());
        assertEquals("For assets where " + f.where(), f.userFormattedWhere());
        // Eleven notifications for the thirteen setter calls above, so not every call notifies;
        // setSort adds one more.
        assertEquals(11, changes[0]);
        f.setSort("name");
        assertEquals(12, changes[0]);
    }

    /** 3.25, 3.28: a filter saved and restored, or duplicated, gives the same where and sort; the id set replaces the wrapped clause. */
    @Test
    public void filterSaveRestoreAndOr() throws Throwable {
        AssetQueryFilter f = new AssetQueryFilter("model='m'");
        f.setText("cat");
        f.setSearchDescription(false);
        f.setMimeType("image/png");
        f.setQuery("k", "id>0");
        f.setSort("name", false, true);
        f.setParentFilter(new AssetQueryFilter("p=1"));
        XmlStringWriter w = new XmlStringWriter("filter");
        f.save(w);
        AssetQueryFilter r = new AssetQueryFilter(XmlElement.parse(w.document()));
        // The restored where is the original's less a prefix the length of "p=1 and ", where the
        // parent part sits, so the restored filter has no parent.
        assertEquals(f.where().substring("p=1 and ".length()), r.where());
        assertEquals("name", r.sortOrder().key());
        assertFalse(r.sortOrder().ascending());
        assertTrue(r.sortOrder().includeNulls());
        AssetQueryFilter d = f.duplicate();
        assertEquals(f.where(), d.where());
        // A duplicate shares the very same sort order object.
        assertSame(f.sortOrder(), d.sortOrder());

        AssetSetOrFilter of = new AssetSetOrFilter(f);
        final int[] changes = { 0 };
        of.addChangeListener(new StateChangeListener() {
            public void notifyOfChangeInState() {
                changes[0]++;
            }
        });
        // With no ids added, the or-filter gives the wrapped filter's where.
        assertEquals(f.where(false), of.where(false));
        assertTrue(of.add(5));
        assertTrue(of.add(3));
        // Adding an id already present returns false.
        assertFalse(of.add(3));
        // The ids, in ascending order, are joined with or and replace the wrapped clause.
        assertEquals("id=3 or id=5", of.where(true));
        assertFalse(of.remove(9));
        assertTrue(of.removeAll());
        // removeAll on an empty set returns false.
        assertFalse(of.removeAll());
        // Three notifications: two new ids and one effective removeAll; the duplicate add and the
        // no-op calls send none.
        assertEquals(3, changes[0]);
        assertSame(f.sortOrder(), of.sortOrder());
    }

    /** 2.7: one selector per target; a path's namespace and name are escaped in the where. */
    @Test
    public void targetSelectors() {
        // The path is split at its last slash into namespace and name, and both are escaped.
        Target t = Target.forPath("/a/it's/b'c");
        assertEquals("namespace='/a/it\\'s' and name='b\\'c'", t.where());
        XmlStringWriter w = new XmlStringWriter();
        t.addTo(w);
        Target q = new Target(new AssetQueryWhereClause("id=5"));
        q.setLicenceWhere(" and licence ok");
        q.addTo(w);
        new Target(7).addTo(w);
        // The path target writes "path=" with the raw path as its id, the where target its clause,
        // and the numeric target its id.
        assertEquals("<id>path=/a/it's/b'c</id><where>id=5</where><id>7</id>", w.document());
        // The licence text is appended as given after the parenthesised clause.
        assertEquals("(id=5) and licence ok", q.where());
        assertFalse(q.isSingleAsset());
    }

    /** 3.2: equal and ordered on id and version only; a ref and a where clause survive their transfer state. */
    @Test
    public void refsAsValues() {
        AssetRef a = new AssetRef(5, 2);
        // The null first argument does not affect equality, since only id and version count.
        assertEquals(a, new AssetRef(null, 5, 2));
        assertNotEquals(a, new AssetRef(5, 3));
        // With equal ids the version orders the refs; with different ids the id does.
        assertTrue(a.compareTo(new AssetRef(5, 3)) < 0);
        assertTrue(new AssetRef(6).compareTo(a) > 0);
        assertEquals("5 [2]", a.idToString());
        // Both types are declared before TransferableObjectRegistry.create can rebuild them from
        // their state.
        AssetRef.declareTransferable();
        AssetQueryWhereClause.declareTransferable();
        assertEquals(a, TransferableObjectRegistry.create(a.transferableState()));
        assertEquals("id=5", ((AssetQueryWhereClause) TransferableObjectRegistry.create(new AssetQueryWhereClause("id=5").transferableState())).where());
    }

    /** 3.1, 3.4, 3.17: fields of a reply, names made for a nameless asset, image detection without a content type, the shape. */
    @Test
    public void readsAsset() throws Throwable {
        Asset a = asset("<namespace>/p</namespace><name>report</name><type>application/pdf</type><stime>9</stime>"
                + "<access><access>true</access><modify>false</modify><licence>true</licence></access>"
                + "<content><type ext=\"pdf\">application/pdf</type><size>10</size></content>"
                + "<related type=\"r\"><to>5</to><to>6</to></related><related type=\"s\"><to>7</to></related>"
                + "<tag id=\"1\"><name dictionary=\"d\">cat</name></tag><licences><licence name=\"L\" active=\"true\" administer=\"false\">8</licence></licences>");
        assertEquals(42, a.id());
        assertEquals(2, a.server());
        assertEquals("2.42", a.serverQualifiedId().toString());
        assertEquals("/p", a.namespace().path());
        assertEquals(9, a.serverClockTime());
        assertTrue(a.have(Asset.ACCESS));
        assertFalse(a.canModify());
        // The access element here grants no content access, so this is false.
        assertFalse(a.canAccessContent());
        assertTrue(a.have(Asset.permissionByName("Licence")));
        // The name gets the extension from the content type's ext attribute.
        assertEquals("report.pdf", a.name(true, true));
        // Every to entry of every related type counts: 2 + 1 = 3.
        assertEquals(3, a.related().size());
        assertEquals(7, a.related("s").get(0).asset().id());
        assertEquals("d", a.tags().get(0).dictionary());
        assertEquals("L", a.licences().get(0).name());
        assertTrue(a.hasContent());
        assertFalse(ImageAsset.isImageAsset(a));

        Asset n = asset("<content/><meta><mf-name><name>shown</name></mf-name><mf-image><width>4</width></mf-image></meta>");
        // A nameless asset has no name unless one is generated, which has the form
        // asset_<server.id>_v_<version>; the display name comes from mf-name in the meta.
        assertNull(n.name(false, true));
        assertEquals("asset_2.42_v_3", n.name(true, false));
        assertEquals("shown", n.displayName());
        // The mf-image meta makes it an image even though the content has no type.
        assertTrue(ImageAsset.isImageAsset(n));
        // No related elements gives null, not an empty list.
        assertNull(n.related());

        String shape = "<geoshape type=\"point\"><latitude>1.5</latitude><longitude>2.0</longitude></geoshape>"
                + "<geoshape type=\"polyline\"><point><latitude>0.0</latitude><longitude>1.0</longitude></point></geoshape>";
        XmlStringWriter w = new XmlStringWriter();
        // A compound shape saves its children in order without the compound wrapper.
        asset("<geoshape type=\"compound\">" + shape + "</geoshape>").shape().save(w);
        assertEquals(shape, w.document());
    }

    /** 3.21, 3.23: annotations of content in seconds or timecode; unknown or removed entries, and null notes, do not throw; a meta annotation saves its element. */
    @Test
    public void readsAnnotations() throws Throwable {
        Asset a = asset("<content><annotations><annotation id=\"3\"><location><time-range><start>1.5</start><end>4</end></time-range></location>"
                + "<entry type=\"comment\" id=\"1\" stime=\"7\"><note>hello</note></entry><entry type=\"keyword\" id=\"2\"><keyword dictionary=\"d\">cat</keyword></entry>"
                + "<entry type=\"x-other\" id=\"4\"/><entry type=\"rfc\" id=\"5\"/></annotation>"
                + "<annotation id=\"4\"><location><timecode><start>00:00:01:15</start></timecode></location></annotation></annotations>"
                + "<removed><time>2020-01-01</time></removed></content>");
        AssetContent c = a.content();
        // The removed element means the asset has no content, although a content element is
        // present.
        assertFalse(a.hasContent());
        assertNull(c.new RemoveEvent(XmlElement.parse("<removed/>")).action());
        List<AnnotatedLocation> als = c.annotations();
        TimeRange tr = (TimeRange) als.get(0).location();
        // Duration is end minus start: 4 - 1.5 = 2.5.
        assertEquals(2.5, tr.duration(), 1e-9);
        List<Annotation> as = als.get(0).annotations();
        // Four entries but three annotations: the x-other entry is dropped, and rfc is kept with a
        // null summary.
        assertEquals(3, as.size());
        assertEquals("hello", ((Comment) as.get(0)).comment());
        // annotationId is the enclosing annotation's id 3, not the entry's id 1.
        assertEquals(3, as.get(0).annotationId());
        assertEquals(7, as.get(0).serverTime());
        assertEquals("cat", ((Keyword) as.get(1)).keyword());
        assertNull(as.get(2).summary());
        // The timecode start is past 1.4 seconds, so its frame field adds a fraction to the whole
        // second.
        assertTrue(((TimeRange) als.get(1).location()).start() > 1.4);
        assertNull(Annotation.create(1, XmlElement.parse("<entry type=\"x-other\"/>")));
        AnnotationMeta am = new AnnotationMeta(1, XmlElement.parse("<meta><a>1</a></meta>"));
        assertEquals(Annotation.Type.META, am.type());
        XmlStringWriter mw = new XmlStringWriter();
        am.save(mw);
        assertEquals("<type>meta</type><meta><a>1</a></meta>", mw.document());
        try {
            // Declaring "comment" a second time must fail an assertion.
            AnnotationTypeRegistry.add("comment", null);
            fail("a type declared twice");
        } catch (AssertionError e) {
        }
    }

    /** 3.19, 2.3, 3.20: ACL actors with the asset permissions (an empty one kept when allowed); meta-ACLs by document; export formats. */
    @Test
    public void readsAclsAndFormats() throws Throwable {
        List<XmlElement> acls = XmlElement.parse("<r><acl><actor type=\"user\" id=\"3\">d:u</actor><access><asset>licence</asset>"
                + "<asset-content>access</asset-content></access></acl><acl><actor type=\"role\">r</actor></acl></r>").elements();
        // The role actor has no access element; the plain constructor drops it, and the true flag
        // keeps it.
        assertEquals(1, new AccessControlList(acls).actors().size());
        AccessControlList acl = new AccessControlList(acls, true);
        assertEquals(2, acl.actors().size());
        // The user actor's ASSET permissions are just licence; the asset-content entry belongs to
        // another category.
        assertEquals(Arrays.asList(Asset.LICENCE), acl.actors().get(0).permissionsByCategory(
                arc.mf.model.asset.access.AccessControlListCategory.category("ASSET")));
        MetadataAccessControlList mal = new MetadataAccessControlList(XmlElement.parse("<r><meta-acl><type>ns:doc</type>"
                + "<acl><actor type=\"user\">u</actor></acl></meta-acl></r>").elements());
        // The document is found regardless of case, and the namespace is the part before the
        // colon.
        assertEquals("ns", mal.document("NS:Doc").namespace());
        assertEquals(1, mal.document("ns:doc").acl().actors().size());
        // Format names are matched regardless of case, and zip is not a supported format.
        assertTrue(AssetExportArchive.supported("ZEAR"));
        assertFalse(AssetExportArchive.supported("zip"));
        assertEquals("aear", AssetExportArchive.DEFAULT.extension());
    }
}
