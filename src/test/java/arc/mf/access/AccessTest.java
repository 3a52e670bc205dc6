package arc.mf.access;

import static org.junit.Assert.*;

import arc.mf.client.xml.XmlElement;
import arc.mf.model.asset.access.AccessControlListCategory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AccessTest {

    private static List<XmlElement> acls(String xml) throws Throwable {
        return XmlElement.parse("<r>" + xml + "</r>").elements();
    }

    /** 2.1: only acl children count, an actor without permissions is dropped, permissions are the registered ones. */
    @Test
    public void parsesAcl() throws Throwable {
        AccessControlList acl = new AccessControlList(acls("<ACL><actor id=\"7\" type=\"User\">d:u</actor><access><asset>access</asset>"
                + "<Asset-Content>Access-Content</Asset-Content></access></ACL><acl><actor type=\"role\">r</actor><access/></acl><other/>"));
        assertEquals(1, acl.actors().size());
        Actor a = acl.actors().get(0);
        assertEquals(7, a.id());
        assertEquals("d:u", a.name());
        assertSame(ActorType.USER, a.type());
        assertEquals("USER", a.typeName());
        assertTrue(a.hasPermission(AccessControlListCategory.ASSET, Permission.ACCESS));
        assertTrue(a.hasPermission(new ActorPermission(AccessControlListCategory.ASSET_CONTENT, Permission.byName("access-content"))));
        assertNull(new AccessControlList(acls("<acl><actor type=\"user\">x</actor><access/></acl>")).actors());
    }

    /** 2.1 editing: add replaces an equal actor, a list is appended as it is, remove drops every equal one, getActor matches the type by identity. */
    @Test
    public void editsAcl() throws Throwable {
        Actor a = new Actor(ActorType.USER, "d:u");
        Actor b = new Actor(ActorType.getByTypeName("USER"), "D:U");
        AccessControlList acl = new AccessControlList().add(a).add(b);
        assertEquals(Arrays.asList(b), acl.actors());
        acl.add(Arrays.asList(a, a));
        assertEquals(3, acl.actors().size());
        assertSame(b, acl.getActor(ActorType.USER, "d:U"));
        assertNull(acl.getActor(ActorType.ROLE, "d:u"));
        acl.remove(a);
        assertFalse(acl.hasActor(b));
        assertTrue(acl.actors().isEmpty());
    }

    /** 2.2: duplicates kept, hasPermission by identity, removePermissionInCategory by equals and every match, equality on type and name. */
    @Test
    public void actorPermissions() {
        Actor a = new Actor(ActorType.ROLE, "r");
        ActorPermission modify = new ActorPermission(AccessControlListCategory.ASSET, Permission.MODIFY);
        a.add(modify);
        a.add(modify);
        a.add(new ActorPermission(AccessControlListCategory.NAMESPACE, Permission.ACCESS));
        assertEquals(Arrays.asList(Permission.MODIFY, Permission.MODIFY), a.permissionsByCategory(AccessControlListCategory.ASSET));
        assertFalse(a.hasPermission(AccessControlListCategory.ASSET, new Permission("modify")));
        a.removePermissionInCategory(AccessControlListCategory.ASSET, new Permission("modify"));
        assertEquals(1, a.numberOfPermissions());
        a.removeAllPermissionsInCategory(AccessControlListCategory.NAMESPACE);
        assertFalse(a.hasPermissions());
        assertEquals(new Actor(ActorType.ROLE, "R"), a);
        assertNotEquals(new Actor(ActorType.USER, "r"), a);
    }

    /** Permission and ActorType names: case ignored, null for null, an unknown name registered once. */
    @Test
    public void names() {
        assertSame(Permission.ADMINISTER, Permission.byName("administer"));
        assertSame(Permission.byName("create-assets"), Permission.byName("CREATE-ASSETS"));
        assertNull(Permission.byName(null));
        ActorType g = ActorType.getByTypeName("Group");
        assertSame(g, ActorType.getByTypeName("group"));
        assertEquals("group", g.type());
        assertEquals("GROUP", g.name());
        assertNull(ActorType.getByTypeName(null));
    }

    /** Metadata document names: case ignored, a document without namespace is another one, equal ones hash alike. */
    @Test
    public void metadataDocumentEquality() throws Throwable {
        MetadataDocument d = new MetadataDocument("ns:Doc");
        assertFalse(d.equals(new MetadataDocument("doc")));
        assertEquals(1, new java.util.HashSet<MetadataDocument>(Arrays.asList(d, new MetadataDocument("NS", "doc"))).size());
    }
}
