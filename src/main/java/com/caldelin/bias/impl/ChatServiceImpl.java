package com.caldelin.bias.impl;

import bias.app.BIAS;
import bias.app.chat.ChatHouse;
import bias.app.chat.ChatIO;
import bias.app.chat.ChatMember;
import bias.app.chat.ChatRoom;
import bias.app.chat.ChatService;
import bias.app.chat.Chatlet;
import bias.app.contman.ContentTopic;
import bias.app.contman.ContentTopicList;
import bias.app.contman.StreamNotFoundException;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.security.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Chat rooms are content topics unless they are non-persistent, in which case
 * they are just in-memory objects. This service should make that transparent.
 */
public class ChatServiceImpl extends BasicContentDB implements ChatService {
  
  private static final long serialVersionUID = 1L;
  private ChatHouse house = null;
  public static final String CHAT_FILE = "chat.xml";
  
  public ChatServiceImpl() {
    // "cht" is the topic type of every persistent chat room.
    super("cht");
  }
  
  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#remove()
   */
  public void remove() throws Exception {
    // Removes every content topic of the chat type before deleting the chat file.
    ContentTopicList topics = getApplication().getServices().getContentManagementService().getTopics(getType());
    for (int i=0;i<topics.size();i++) {
      ContentTopic ct = topics.getTopic(i);
      getApplication().getServices().getContentManagementService().removeTopic(ct.getId());
    }
    File f = new File(getChatFile());
    f.delete();
  }
  
  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#init()
   */
  public void init() throws Throwable {
    // Sets up the content database alias before the house is loaded.
    super.init();
    loadHouse();
  }
 
  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#getRooms()
   */
  public Map<String, ChatRoom>  getRooms() throws Exception {
    // A new map keyed by room name; the ChatRoom objects themselves are shared with the house.
    HashMap<String, ChatRoom>  result = new HashMap<String, ChatRoom> ();
    Iterator<ChatRoom> it = house.getRooms();
    while (it.hasNext()) {
      ChatRoom room = it.next();
      result.put(room.getName(), room);
    }
    return result;
  }

  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#addRoom(bias.security.User, java.lang.String, java.lang.String)
   */
  public ChatRoom addRoom(User addUser, String name, String description) throws Exception {
    return addRoom(addUser, name, description, true);
  }

  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#removeRoom(bias.security.User, java.lang.String)
   */
  public void removeRoom(User addUser, String name) throws Exception {
    removeRoom(addUser, name, true);
  }
  
  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#addRoom(bias.security.User, java.lang.String, java.lang.String, boolean)
   */
  public synchronized ChatRoom addRoom(User addUser, String name, String description, boolean makePermanent) throws Exception {
    ChatRoom room = new ChatRoom(name);
    room.setDescription(description);
    if (makePermanent) {
      //Create a stream (topic) for the room
      ContentTopic ct = new ContentTopic();
      ct.setType(getType());
      ct.setName(name);
      ct.setDescription(description);
      ct.setTextSearchable(false);
      // A permanent room gets its topic created first, so the room carries the topic id.
      ct.setId(getApplication().getServices().getContentManagementService().createTopic(ct));
      room.setId(ct.getId());
    }
    house.addRoom(room);
    if (makePermanent) {
      try {
        // If the house cannot be written, the room is taken back out of the house and its topic is
        // removed; the write failure is not rethrown and the room is still returned.
        writeHouse();
      } catch (Exception ex) {
        house.removeRoom(room.getName());
        getApplication().getServices().getContentManagementService().removeTopic(room.getId());
      }
    }
    return room;
  }
  
  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#isProtected(bias.app.chat.ChatRoom)
   */
  public boolean isProtected(ChatRoom room) throws Exception {
    try {
      // Finding any resource for the room's id counts as protected.
      getApplication().getRealm().getElementManager().getResourceById(room.getId());
      //If we get here, the room was protected.
      return true;
    }
    catch (StreamNotFoundException ex) {
      //We'll treat assume that "same as room not existing" means "not protected"
      return false;
    } catch (GeneralSecurityException ex) {
      return false;
    }
  }
  
  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#canEnter(bias.app.chat.ChatRoom, bias.security.User)
   */
  public boolean canEnter(ChatRoom room, User user) throws Exception {
    try {
      // Entering a room requires write access on it; lookup, security and null failures all mean
      // no entry.
      return getApplication().getRealm().getAuthorization().hasWriteAccess(user, room);
    } catch (StreamNotFoundException ex) {
      return false;
    } catch (GeneralSecurityException ex) {
      return false;
    } catch (NullPointerException nex) {
      return false;
    }
  }
  
  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#removeRoom(bias.security.User, java.lang.String, boolean)
   */
  public synchronized void removeRoom(User addUser, String name, boolean makePermanent) throws Exception {
    //Let the house object throw an exception if it wants to
    house.removeRoom(name);
    // The house is written before the topic is removed, so the file stops listing the room even if
    // the later cleanup fails.
    writeHouse();
    ContentTopic ct = null;
    try {
      ct = getApplication().getServices().getContentManagementService().getTopic(name);
      getApplication().getServices().getContentManagementService().removeTopic(ct.getId());
    } catch (Exception e) {
      //Don't care
    }
    try {
      // If the topic lookup failed, ct is null here and the resulting exception is swallowed with
      // the rest.
      getApplication().getRealm().getElementManager().deleteResource(addUser, ct.getId());
    } catch (Exception e) {
      //Don't care
    }
  }

  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#addChatlet(bias.security.User, java.lang.String, bias.app.chat.Chatlet)
   */
  public void addChatlet(User addUser, String room, Chatlet chatlet) throws Exception {
    addChatlet(addUser, room, chatlet, true);
  }

  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#addChatlet(bias.security.User, java.lang.String, bias.app.chat.Chatlet, boolean)
   */
  public synchronized void addChatlet(User addUser, String room, Chatlet chatlet, boolean makePermanent) throws Exception {
    //Let the house object throw an exception if it wants to. The house is changed and written under
    //the lock that writeHouse holds, so that no other write reloads it in between.
    house.getRoom(room).add(chatlet);
    if (makePermanent) {
      //Persist the house with the new chatlet
      writeHouse();
    }

  }

  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#removeChatlet(bias.security.User, java.lang.String, java.lang.String)
   */
  public synchronized void removeChatlet(User addUser, String room, String chatlet) throws Exception {
    ChatMember member = house.getRoom(room).member(chatlet);
    // The member is looked up by the chatlet name and removed from that room before the house is
    // saved.
    house.getRoom(room).remove(member);
    writeHouse();
  }


  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#getTranscript(java.lang.String, java.util.Date, java.util.Date)
   */
  public WebContentList getTranscript(String room, Date from, Date to) throws Exception {
    ContentTopic ct = getApplication().getServices().getContentManagementService().getTopic(room);
    return getApplication().getServices().getContentManagementService().search(ct.getId(), from, to);
  }
  
  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#getTranscript(java.lang.String, java.util.Date)
   */
  public WebContentList getTranscript(String room, Date since) throws Exception {
    ContentTopic ct = getApplication().getServices().getContentManagementService().getTopic(room);
    // A null upper bound is passed with the since date.
    return getApplication().getServices().getContentManagementService().search(ct.getId(), since, null);
  }
  /* (non-Javadoc)
   * @see bias.app.chat.ChatService#storeTranscript(java.lang.String, java.lang.String, java.lang.String)
   */
  public void storeTranscript(String room, String from, String message) throws Exception {
    ContentTopic ct = getApplication().getServices().getContentManagementService().getTopic(room);
    WebContent wc = new WebContent();
    // Each transcript line is stored as content in the room's topic: sender as owner, room as
    // name, message as description.
    wc.setOwner(from);
    wc.setName(room);
    wc.setDescription(message);
    getApplication().getServices().getContentManagementService().put(ct.getId(), wc);
  }

  private String getChatFile() throws Exception {
    // The chat file lives in the configured resource directory, e.g. "<resourceDir>/chat.xml".
    return getApplication().getConfiguration().getResourceDir() + "/"+CHAT_FILE;
  }

  /**
   * Loading and writing call each other: a missing file creates an empty house and writes it, and
   * that write reloads it, which then finds the new file.
   */
  private synchronized void loadHouse() throws Exception{
    //Parse the XML
    //Use the parser and the chathouse  impl
    String filename = getChatFile();
    try {
      ChatIO io = new ChatIO();
      house = io.parse(filename);
      house.setName(getName());
    } catch (FileNotFoundException  ex) {
      //Create one of these
      house = new ChatHouse();
      house.setName(getName());
      writeHouse();
    }
  }
  
  /**
   * Created at construction, so it is ready before init first calls writeHouse.
   */
  private ChatIO io = new ChatIO();
  
  private synchronized void writeHouse() throws Exception {
    String filename = getChatFile();
    FileOutputStream fio = new FileOutputStream(filename);
    try {
      io.format(new PrintStream(fio), null, house);  
    } finally {
      fio.close();
    }
    // The chat server, when it runs, is reinitialised, then the house is reloaded from the file, so
    // the in-memory house is replaced by what was just written.
    if (BIAS.getChatserver() != null)
      BIAS.getChatserver().reInit(house.getName());
    loadHouse();
  }
}
