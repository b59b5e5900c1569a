/*
 * Moves a realm's users and groups to and from one XML format and reads resource lists in a
 * second. Writing pulls groups, users, each user's attributes and each user's group names from the
 * realm's element manager and streams them through an XMLWriter. Reading parses the whole stream
 * into a DOM first, then walks direct children only, building new Group, User and Resource objects
 * and appending them to the caller's lists. Memberships are resolved by group name against the
 * groups read from the same document. The TAG constants name both what is written and what is
 * matched, and are not final, so changing one affects both directions.
 */
package bias.security;

import com.vaultagemedia.io.XMLWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads and writes the users and groups of a realm (realm.xml) and reads resource lists
 * (resources.xml).
 * <pre>
 * &lt;realm name=".."&gt;
 *   &lt;groups&gt;&lt;group id=".." name=".." description=".." admin="true|false"/&gt;..&lt;/groups&gt;
 *   &lt;users&gt;
 *     &lt;user id=".." name=".." created=".." ended=".."&gt;
 *       &lt;attribute name=".."&gt;value&lt;/attribute&gt;.. &lt;member name="group name"/&gt;..
 *     &lt;/user&gt;..
 *   &lt;/users&gt;
 * &lt;/realm&gt;
 * &lt;resources&gt;&lt;resource id=".." name=".." description=".."/&gt;..&lt;/resources&gt;
 * </pre>
 * Element names are matched without regard to case. Passwords are not written.
 */
public class SecurityIO
{
    public static String TAG_REALM       = "realm";
    public static String TAG_GROUPS      = "groups";
    public static String TAG_GROUP       = "group";
    public static String TAG_USERS       = "users";
    public static String TAG_USER        = "user";
    public static String TAG_ATTRIBUTE   = "attribute";
    public static String TAG_MEMBER      = "member";
    public static String TAG_RESOURCES   = "resources";
    public static String TAG_RESOURCE    = "resource";
    public static String TAG_ID          = "id";
    public static String TAG_NAME        = "name";
    public static String TAG_DESCRIPTION = "description";
    public static String TAG_ADMIN       = "admin";
    public static String TAG_CREATED     = "created";
    public static String TAG_ENDED       = "ended";

    public SecurityIO()
    {
    }

    /**
     * Writes the groups, then the users with their attributes and group memberships. The stream is
     * flushed, not closed.
     */
    public void writeUsersGroups(OutputStream out, Realm realm) throws Exception
    {
        RealmElementManager rem    = realm.getElementManager();
        XMLWriter           writer = new XMLWriter(out);
        // A fresh Properties is assigned for each element, so attributes from one element never
        // carry over to the next.
        Properties          props  = new Properties();

        // A realm without a name gets a realm element with no name attribute; reading that file
        // back leaves the realm of every group and user null.
        setProperty(props, TAG_NAME, realm.getName());
        writer.writeOpenTag(TAG_REALM, props, false);

        GroupList groups = rem.getGroups();
        writer.writeOpenTag(TAG_GROUPS, null, false);
        for (int i = 0; i < groups.size(); i++)
        {
            Group group = groups.get(i);
            props = new Properties();
            // Ids and the admin flag are primitives, so they are always written; name and
            // description go through setProperty and are dropped when null.
            props.setProperty(TAG_ID, Integer.toString(group.getId()));
            setProperty(props, TAG_NAME, group.getName());
            setProperty(props, TAG_DESCRIPTION, group.getDescription());
            props.setProperty(TAG_ADMIN, String.valueOf(group.isAdmin()));
            // Groups and members are opened with true and never closed, matching the empty
            // elements in the format above; elements with content pass false and are closed
            // explicitly.
            writer.writeOpenTag(TAG_GROUP, props, true);
        }
        writer.writeCloseTag(TAG_GROUPS);

        // Users are listed without attributes and read one by one, so users without attribute
        // rows are written too.
        UserList users = rem.getUsers(false);
        writer.writeOpenTag(TAG_USERS, null, false);
        for (int i = 0; i < users.size(); i++)
        {
            User user = users.get(i);
            rem.getUserAttributes(user);
            props = new Properties();
            props.setProperty(TAG_ID, Integer.toString(user.getId()));
            setProperty(props, TAG_NAME, user.getName());
            props.setProperty(TAG_CREATED, Long.toString(user.getCreated()));
            props.setProperty(TAG_ENDED, Long.toString(user.getEnded()));
            writer.writeOpenTag(TAG_USER, props, false);

            // The profile is a HashMap, so attribute elements come out in no fixed order; reading
            // puts them back into a map, so the order does not matter.
            Iterator<Map.Entry<String,String>> iter = user.getProfile().entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String,String> entry = iter.next();
                props = new Properties();
                setProperty(props, TAG_NAME, entry.getKey());
                writer.writeOpenTag(TAG_ATTRIBUTE, props, false);
                writer.write(entry.getValue());
                writer.writeCloseTag(TAG_ATTRIBUTE);
            }

            // Memberships are written by group name, not id, because reading resolves member
            // elements by name against the groups element.
            GroupList member = rem.getGroupsForUser(user.getName());
            for (int j = 0; j < member.size(); j++)
            {
                props = new Properties();
                setProperty(props, TAG_NAME, member.get(j).getName());
                writer.writeOpenTag(TAG_MEMBER, props, true);
            }
            writer.writeCloseTag(TAG_USER);
        }
        writer.writeCloseTag(TAG_USERS);

        writer.writeCloseTag(TAG_REALM);
        writer.flush();
    }

    /**
     * Fills the lists with the users and groups of a realm.xml. A user's member elements add the
     * groups of that name to the user's groups.
     */
    public void readUsersGroups(InputStream stream, UserList users, GroupList groups) throws Exception
    {
        // A document whose outer element is not realm, in any letter case, fails here before
        // either list is touched.
        Node   root  = findRoot(parseDocument(stream), TAG_REALM);
        String realm = getAttribute(root, TAG_NAME);

        // Groups first, so that memberships can refer to them wherever the groups element is.
        GroupList read = new GroupList();
        // Every groups element under the root is read, so groups split across several such
        // elements are all available to member lookups.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!n.getNodeName().equalsIgnoreCase(TAG_GROUPS))
                continue;
            for (Node g = n.getFirstChild(); g != null; g = g.getNextSibling())
            {
                if (!g.getNodeName().equalsIgnoreCase(TAG_GROUP))
                    continue;
                Group group = new Group();
                group.setId(getInt(g, TAG_ID));
                group.setName(getAttribute(g, TAG_NAME));
                group.setDescription(getAttribute(g, TAG_DESCRIPTION));
                // Any admin value other than true, in any letter case, reads as false; a missing
                // one does too.
                group.setIsAdmin("true".equalsIgnoreCase(getAttribute(g, TAG_ADMIN)));
                group.setRealm(realm);
                read.add(group);
            }
        }
        // The groups are appended to the caller's list in one step, while member lookups below use
        // only the groups from this document, never ones already in that list.
        groups.add(read);

        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!n.getNodeName().equalsIgnoreCase(TAG_USERS))
                continue;
            for (Node u = n.getFirstChild(); u != null; u = u.getNextSibling())
            {
                if (!u.getNodeName().equalsIgnoreCase(TAG_USER))
                    continue;
                User user = new User();
                user.setId(getInt(u, TAG_ID));
                user.setName(getAttribute(u, TAG_NAME));
                // A missing created or ended reads as 0, which User.isActive counts as active; a
                // non-numeric value throws NumberFormatException and stops the read, leaving the
                // groups and any earlier users already added.
                user.setCreated(getLong(u, TAG_CREATED));
                user.setEnded(getLong(u, TAG_ENDED));
                user.setRealm(realm);
                for (Node c = u.getFirstChild(); c != null; c = c.getNextSibling())
                {
                    if (c.getNodeName().equalsIgnoreCase(TAG_ATTRIBUTE))
                    {
                        // The text content joins all text under the element; when an attribute
                        // name repeats, the last value wins.
                        user.getProfile().put(getAttribute(c, TAG_NAME), c.getTextContent());
                    }
                    else if (c.getNodeName().equalsIgnoreCase(TAG_MEMBER))
                    {
                        // When the lookup gives null, the member element is skipped without error.
                        Group group = read.get(getAttribute(c, TAG_NAME));
                        if (group != null)
                            user.getGroups().add(group);
                    }
                }
                // UserList.add also indexes the user by name, so with a duplicate name both users
                // stay in the list but the map keeps only the later one.
                users.add(user);
            }
        }
    }

    /**
     * Fills the list with the resources of a resources.xml.
     */
    public void parse(InputStream stream, ResourceList resources) throws Exception
    {
        // Only direct children named resource are read; no realm is set, and a missing id becomes
        // 0.
        Node root = findRoot(parseDocument(stream), TAG_RESOURCES);
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!n.getNodeName().equalsIgnoreCase(TAG_RESOURCE))
                continue;
            Resource resource = new Resource();
            resource.setId(getInt(n, TAG_ID));
            resource.setName(getAttribute(n, TAG_NAME));
            resource.setDescription(getAttribute(n, TAG_DESCRIPTION));
            resources.add(resource);
        }
    }

    private Document parseDocument(InputStream stream) throws Exception
    {
        // A new factory is made for each call and left non-namespace-aware, so getNodeName returns
        // the tag as written and a prefixed element name does not match the TAG constants.
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // XInclude and entity-reference expansion are also off; a parser that does not support one
        // of these features makes setFeature throw, and the read fails.
        docBuilderFactory.setXIncludeAware(false);
        docBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        return docBuilder.parse(stream);
    }

    private Node findRoot(Document doc, String tag) throws Exception
    {
        // The document's children can include a doctype, comments and processing instructions
        // ahead of the element, so any node whose name does not match is passed over.
        for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeName().equalsIgnoreCase(tag))
                return n;
        throw new Exception("Cant find document root: " + tag);
    }

    /**
     * The attribute value, or null when the attribute is missing.
     */
    private String getAttribute(Node node, String name)
    {
        // Callers pass only nodes whose name matched a tag, which are elements, so getAttributes
        // is not null here; text and comment nodes were filtered out before.
        Node attr = node.getAttributes().getNamedItem(name);
        return attr == null ? null : attr.getNodeValue();
    }

    /**
     * A missing attribute gives 0.
     */
    private int getInt(Node node, String name)
    {
        String value = getAttribute(node, name);
        // Surrounding spaces are trimmed, so id=" 7 " gives 7; an empty or non-numeric value
        // throws NumberFormatException instead of giving 0.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    private long getLong(Node node, String name)
    {
        String value = getAttribute(node, name);
        return value == null ? 0 : Long.parseLong(value.trim());
    }

    /**
     * Properties rejects null values, so a null value omits the attribute.
     */
    private void setProperty(Properties props, String name, String value)
    {
        if (value != null)
            props.setProperty(name, value);
    }
}
