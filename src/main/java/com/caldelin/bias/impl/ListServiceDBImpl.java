package com.caldelin.bias.impl;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.app.lists.List;
import bias.app.lists.ListGroup;
import bias.app.lists.ListItem;
import bias.app.lists.ListService;

import com.vaultagemedia.apputils.jdbc.PooledConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists stored in the Content Management System.
 */
public class ListServiceDBImpl extends BasicContentDB implements ListService {

    public ListServiceDBImpl() {
        super("lst");
    }

    /**
     * returns list of all lists.
     * @return list of all lists
     * @throws Exception on error
     */
    @Override
    public ListGroup getAll() throws Exception {
        PooledConnection conn = super.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Binds service name, then type. Columns are read as id, name, description; getNames
            // runs the same query and reads only column 2, so both list the same lists in the same
            // order.
            ps = conn.prepareStatement(SQL.SQL_GETLISTS);
            ps.setString(1, getName());
            ps.setString(2, getType());
            rs = ps.executeQuery();
            ListGroup result = new ListGroup();
            while (rs.next()) {
                List list = new List();
                list.setId(rs.getInt(1));
                list.setName(rs.getString(2));
                list.setDescription(rs.getString(3));
                result.add(list);
            }

            return result;
        } finally {
            super.release(conn, ps, rs);
        }
    }

    /**
     * Get a specific list.
     * @param name of list
     * @return list
     * @throws Exception on error
     */
    @Override
    public List get(String name) throws Exception {
        PooledConnection conn = super.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // Placeholder order here is service name, list name, type, unlike SQL_GETLISTS; keep
            // it in step with SQL_GETLIST.
            ps = conn.prepareStatement(SQL.SQL_GETLIST);
            ps.setString(1, getName());
            ps.setString(2, name);
            ps.setString(3, getType());
            rs = ps.executeQuery();
            // When no row matches, an empty List with an unset id is returned rather than null.
            List result = new List();
            if (rs.next()) {
                result.setId(rs.getInt(1));
                result.setName(name);
                // This query yields the description in column 2, not column 3 as in getAll.
                result.setDescription(rs.getString(2));
                System.out.println("Copying in items");
                // Items come from the content service by the topic id just read, so they are
                // fetched only for a matched row.
                result.add(getListItems(result.getId()));
            }

            return result;
        } finally {
            super.release(conn, ps, rs);
        }
    }

    /**
     * get list items
     * @param topicid of list
     * @return list of items
     * @throws Exception on error
     */
    private List getListItems(int topicid) throws Exception {
        List result = new List();
        // Every content item in the topic becomes a list item, in the order of their positions.
        WebContentList list = getApplication().getServices().getContentManagementService().search(topicid).sortByKey("_position", true);
        for (int i = 0; i < list.size(); i++) {
            WebContent wc = list.getContent(i);
            ListItem item = new ListItem(wc);
            result.add(item);
        }
        return result;
    }

    /**
     * add a a list
     * @param menu to add
     * @throws Exception on error
     */
    @Override
    public void add(List menu) throws Exception {

        ContentTopic topic = new ContentTopic();
        topic.setName(menu.getName());
        topic.setDescription(menu.getDescription());
        topic.setType(getType());
        // These are the same three keys addListItem stores for each item.
        topic.getProfile().addPart("_visible", "");
        topic.getProfile().addPart("_info", "");
        topic.getProfile().addPart("_position", "");
        
        int topicid = getApplication().getServices().getContentManagementService().createTopic(topic);

        for (int i = 0; i < menu.size(); i++) {
            ListItem item = menu.get(i);
            // Null entries are skipped rather than stored.
            if (item != null) {
                getApplication().getServices().getContentManagementService().put(topicid, item);
            }
        }

    }

    /**
     * delete a list.
     * @param name to delete
     * @throws Exception on error
     */
    @Override
    public void delete(String name) throws Exception {
        int id = getApplication().getServices().getContentManagementService().getTopic(name).getId();
        getApplication().getServices().getContentManagementService().removeTopic(id);
    }

    /**
     * method to return a list of all group names.
     * @return list of all group names
     * @throws Exception on error.
     */
	@Override
	public java.util.List<String> getNames() throws Exception {
	
        PooledConnection conn = super.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = conn.prepareStatement(SQL.SQL_GETLISTS);
            ps.setString(1, getName());
            ps.setString(2, getType());
            rs = ps.executeQuery();
            java.util.List<String> result = new ArrayList<String>();
            while (rs.next()) {
            	result.add(rs.getString(2));
            }

            return result;
        } finally {
            super.release(conn, ps, rs);
        }
	}

        /**
     * add a list item
     * @param streamname to add to
     * @param item to add
     * @throws Exception on error
     */
    @Override
    public void addListItem(String streamname, ListItem item) throws Exception {

        Map<String, String> props = new HashMap<String, String>();

        List list = get(streamname);
        // Positions are 0-based and the new item goes last: with three items present it gets
        // _position "3".
        int pos = list.size();

        props.put("_position", String.valueOf(pos));
        props.put("_visible", String.valueOf(true));
        props.put("_info", item.getInfo());
        // The notice is created first because its id is needed to attach the search keys.
        long result = _createNotice(item.getOwner(), item.getDate(),
                item.getHeading(), item.getDescription(), list.getId());
        super._addSearchKeys(list.getId(), result, props);

    }

    /**
     * delete a list item.
     * @param streamname to delete
     * @param id of item
     * @throws Exception on error
     */
    @Override
    public void deleteListItem(String streamname, int id) throws Exception {

        List list = get(streamname);
        int topicid = list.getId();

        // Read before deletion so its position is known for the shift below.
        ListItem item = new ListItem(getApplication().
                getServices().getContentManagementService().getContentItem(topicid, id));

        _removeSearchKeys(topicid, id);
        _deleteNotice(topicid, id);
        // shift every item behind the deleted one up by one position
        for (int i = 0; i < list.size(); i++) {
            // list was fetched before the delete and still holds the deleted item; its position is
            // not greater than itself, so it is left alone. Deleting position 1 of 0,1,2,3 moves 2
            // and 3 to 1 and 2.
            if (list.get(i).getPosition() > item.getPosition()) {

                ListItem otherItem = list.get(i);

                otherItem.setPosition(otherItem.getPosition() - 1);
                // Keys are removed and re-added so the stored _position matches the decremented
                // value.
                _removeSearchKeys(topicid, otherItem.getId());
                _addSearchKeys(topicid, otherItem.getId(),
                        otherItem.getKey().toMap());

            }
        }

    }

    private static final long serialVersionUID = 1L;

}
