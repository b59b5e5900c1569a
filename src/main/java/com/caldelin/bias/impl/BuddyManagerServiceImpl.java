/*
 * Keeps each user's buddy list as one comma-separated text file, buddies.txt, in that user's
 * private directory in the user storage service. getBuddies parses the file into a set, and
 * creates an empty file when none exists yet. makeBuddy and removeBuddy read the whole set, change
 * it in memory and rewrite the whole file through storeBuddies.
 */
package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.buddies.BuddyManagerService;
import bias.app.userstore.UserDirectory;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class BuddyManagerServiceImpl extends ServiceImplBase implements
	BuddyManagerService {

    private static final long serialVersionUID = 1L;
    private static String BUDDIES_FILE = "buddies.txt";

    /**
     * There's no real restriction on who can be a friend in this implementation
     * 
     * @param caller
     *            is the caller's name
     * @param friend
     *            is the name of the friend to add (to the buddy list)
     */
    public void makeBuddy(String caller, String friend) throws Exception {
	// Because the list is a HashSet, adding a name that is already present leaves the stored list
	// unchanged.
	Set<String> list = getBuddies(caller);
	list.add(friend);
	storeBuddies(caller, list);
    }

    public Set<String> getBuddies(String caller) throws Exception {
	Set<String> result = new HashSet<String>();
	UserDirectory dir = getApplication().getServices()
		.getUserStorageService().getPrivate(caller, true);
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	// If the file is missing, an empty file is created and the empty set is returned.
	try {
	    getApplication().getServices().getUserStorageService().getFile(
		    bos, dir, BUDDIES_FILE);
	    // StringTokenizer skips empty tokens, so the trailing comma that storeBuddies writes adds
	    // no blank name: "ann,bob," gives {ann, bob}.
	    StringTokenizer st = new StringTokenizer(bos.toString(), ",");
	    while (st.hasMoreTokens()) {
		result.add(st.nextToken());
	    }
	} catch (FileNotFoundException ex) {
	    // It's just that the caller that has no buddies!
	    getApplication().getServices().getUserStorageService().addFile("",
		    dir, BUDDIES_FILE);
	}
	return result;
    }

    public void removeBuddy(String caller, String friend) throws Exception {
	Set<String> list = getBuddies(caller);
	list.remove(friend);
	storeBuddies(caller, list);
    }

    private void storeBuddies(String caller, Set<String> list)
	    throws Exception {
	StringBuffer sb = new StringBuffer();
	// Every name is followed by a comma, in HashSet iteration order, and an empty set is written
	// as "".
	for (Iterator<String> it = list.iterator(); it.hasNext();) {
	    sb.append(it.next());
	    sb.append(',');
	}
	UserDirectory dir = getApplication().getServices()
		.getUserStorageService().getPrivate(caller, true);
	getApplication().getServices().getUserStorageService().addFile(
		sb.toString(), dir, BUDDIES_FILE);

    }

}
