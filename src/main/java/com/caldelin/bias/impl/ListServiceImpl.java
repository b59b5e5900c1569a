package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.ThrowBIASException;
import bias.app.lists.List;
import bias.app.lists.ListGroup;
import bias.app.lists.ListIO;
import bias.app.lists.ListItem;
import bias.app.lists.ListService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * implementation of menu service.
 */
public class ListServiceImpl extends ServiceImplBase implements ListService {

    private ListIO parser;
    /**
     * Cache of all lists; null until load runs, and never null afterwards, since a missing file
     * leaves an empty group and a failed parse fails the load.
     */
    private ListGroup m_bar = null;

    /**
     * Menu Service.
     */
    public ListServiceImpl() {
        parser = new ListIO();
    }

    /**
     * Service initialization.
     * @throws Throwable on error
     */
    @Override
    public void init() throws Throwable {
        super.init();
        // Passing true forces a fresh read even when a group is already cached.
        load(true);
    }

    /**
     * internal method to load a list object.
     * @param overwrite ignore cache
     */
    private synchronized void load(boolean overwrite) throws Exception {
        if (m_bar != null && overwrite == false) {
            return;
        }

        try {
            // The menu.xml path is built the same way in load, store and remove; all three must
            // agree.
            String filename = getApplication().getConfiguration().getResourceDir() + "/menu.xml";
            m_bar = parser.parse(filename);
            super.debug("Loading menu from " + filename);

        } catch (FileNotFoundException ex) {
            // A missing file yields an empty group; any other exception from the parse is thrown,
            // so that no store writes over lists that could not be read.
            m_bar = new ListGroup();
        }

    }

    /**
     * internal method to store a list.
     * @throws Exception on error
     */
    private synchronized void store() throws Exception {
        String filename = getApplication().getConfiguration().getResourceDir() + "/menu.xml";
        super.debug("Storing menu to " + filename);
        FileOutputStream fos = new FileOutputStream(filename);
        try {
            parser.format(new PrintStream(fos), m_bar);
        } finally {
            fos.close();
        }
        // Reloading after the write makes the cache hold what was parsed back from the file.
        load(true);
    }

    /** returns list of all groups. */
    @Override
    public ListGroup getAll() throws Exception {
        // The cached group itself is returned, so changes a caller makes to it show up in later
        // calls.
        return m_bar;
    }

    /**
     * Method to get a specific group.
     * @param name of group to return.
     * @return specific group by name.
     * @throws Exception on error.
     */
    @Override
    public List get(String name) throws Exception {
        return m_bar.get(name);
    }

    /**
     * Add a list.
     * @param menu to add
     * @throws Exception on error
     */
    @Override
    public void add(List menu) throws Exception {
        // The change is made in memory before store; if store throws, the cache keeps it but the
        // file does not.
        m_bar.add(menu);
        store();
    }

    /**
     * delete a named list.
     * @param name of list to delete
     * @throws Exception on error
     */
    @Override
    public void delete(String name) throws Exception {
        m_bar.delete(name);
        store();
    }

    /**
     * get list of all names
     * @return list of names of all lists
     * @throws Exception on error
     */
    @Override
    public java.util.List<String> getNames() throws Exception {
        java.util.List<String> result = new ArrayList<String>();
        for (int i = 0; i < m_bar.size(); i++) {
            result.add(m_bar.get(i).getName());
        }
        return result;
    }

    /**
     * remove the stored menu file.
     * @throws Exception on error
     */
    @Override
    public void remove() throws Exception {
        File f = new File(getApplication().getConfiguration().getResourceDir() + "/menu.xml");
        // Only the file is removed; the cached group stays until the next load, and the result of
        // delete is ignored.
        f.delete();

    }

    /**
     * Add a list item.
     * @param streamname name of stream to add to.
     * @param item item to add
     */
    @Override
    public void addListItem(String streamname, ListItem item) throws Exception {

        Class mparams[] = {String.class, ListItem.class};
        // getMethod needs the exact parameter types, so mparams must match this signature or
        // NoSuchMethodException is thrown instead.
        ThrowBIASException.methodNotImplemented(this.getClass().getMethod("addListItem", mparams));

    }

    /**
     * Delete a list item.
     * @param streamname name of stream to delete
     * @param index index of item to delete
     */
    @Override
    public void deleteListItem(String streamname, int index) throws Exception {

        Class mparams[] = {String.class, int.class};
        ThrowBIASException.methodNotImplemented(this.getClass().getMethod("deleteListItem", mparams));

    }
    
    private static final long serialVersionUID = 1L;

}
