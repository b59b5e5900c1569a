/*
 * Turns a submitted form into a WebContent item stored under the topic named by "_streamname",
 * after checking that the session user may write to that topic. receive creates new items and
 * update replaces existing ones; both call init first to set the shared user, app and topic
 * fields, then buildContent to read date, owner, heading, description and "key_" parameters.
 * Topics of type "lst" are handled without a file; for other topics the first uploaded file gives
 * the name, size and type, and its bytes are stored as data of the item. The fields are
 * overwritten on each call, so an instance holds the state of its last request.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.ThrowBIASException;
import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.lists.ListItem;
import bias.jsp.BIASServletRequest;
import bias.jsp.MPRequestFactory;
import bias.jsp.WebHelper;
import bias.security.User;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 *  This class receives a multipart submit and stores it as a content item
 *  in the content management service, together with the data of an uploaded file.
 *
 */

public class ContentReceiver {
    private ContentTopic topic;
    private bias.app.Application app;
    private User user;

    public ContentReceiver() {
        super();
    }

    /**
     * Fixes the internal references
     */
    private void init(BIASServletRequest req) throws Exception {
        // Must run before buildContent and the topic checks, as it fills the fields they read; an
        // unknown stream or a denied write ends the call with an exception before anything is
        // stored.
        user = req.getBIASSession().getUser();
        app = (bias.app.Application)req.getBIASSession().getApplication();
        topic = app.getServices().getContentManagementService().getTopic(req.assertString("_streamname"));
        //check access permission on the stream
        checkWriteAccess(app, user, topic);
    }

    /**
     * Receives a new file object in a multipart form, and triggers
     * any server-side action as required.
     *
     * @exception Exception if the request is not encoded as multipart/form-data.
     */
    public WebContent receive(HttpServletRequest request) throws Exception {
        // Only multipart/form-data bodies are handled; the raw request is wrapped together with
        // the session's application before the main receive runs, and other content types go to
        // encTypeNotFormData.
        if (request.getContentType().startsWith("multipart/form-data")) {
            Application app = (bias.app.Application)WebHelper.getSession(request).getApplication();
            BIASServletRequest req = new BIASServletRequest(request,app);
            return receive(req);
        } else {
            ThrowBIASException.encTypeNotFormData(request.getContentType());
            return null; //UNREACHABLE CODE
        }
    }

    /**
     * Receives a new file object in a multipart form, and triggers
     * any server-side action as required.
     */
    public WebContent receive(BIASServletRequest req) throws Exception {
        init(req);
        //create the content item
        WebContent content = buildContent(req,app,user);

        // List topics store the item through the list service, wrapped in a ListItem, and return
        // without file handling and without an id from the content service.
        if (topic.getType().equals("lst")) {
            ListItem item = new ListItem(content);
            app.getServices().getListService().addListItem(topic.getName(),item);
            return content;
        }

        //for files and images we parse the filename
        String filenameparam = ""; File f = null;
        try {
            // Only the first uploaded file is used; any exception here, including no file at all,
            // leaves f null and the item without file name, size or type. The size is cast to int.
            filenameparam = req.getFileNames().nextElement().toString();
            f = req.getFile(filenameparam);
            content.setContentName(f.getName());
            content.setSize((int)f.length());
            content.setType(MPRequestFactory.getContentType(f));
         } catch (Exception e) {
            //no file was uploaded
        }

        // The key returned by put becomes the item's id and the suffix of the server-side
        // parameter, so key 42 gives "_file_42" holding the file's absolute path.
        int key = app.getServices().getContentManagementService().put(topic.getId(),content);
        content.setId(key);

        if (f != null) {
            addExtraData(app,topic.getId(),key,f);
            req.setParameter("_file_"+key,f.getAbsolutePath(),true);  //create a server-side field for later
        }
        return content;
    }

    /**
     * Updates the properties of a content item
     */
    public WebContent update(BIASServletRequest req) throws Exception {
        init(req);
        //create the content item
        WebContent content = buildContent(req,app,user);

        if (topic.getType().equals("lst")) {
            // For list topics the existing item id comes from "_id" and the item is updated in the
            // content service, not the list service.
            int key = req.assertInt("_id");
            content.setId(key);
            app.getServices().getContentManagementService().update(topic.getId(),content);
            return content;
        }

        //for files and images we parse the filename
        String filenameparam = ""; File f = null;
        try {
            filenameparam = req.getFileNames().nextElement().toString();
            f = req.getFile(filenameparam);
            content.setContentName(f.getName());
            content.setSize((int)f.length());
            content.setType(MPRequestFactory.getContentType(f));
         } catch (Exception e) {
            //no file was uploaded
        }

        int key = req.assertInt("_id");
        content.setId(key);

        //if a file was not passed, take the current name/size/type
        if (f == null) {
            // Without a new file the stored item's name, size and type are carried over, so the
            // update does not blank them.
            WebContent oldcontent = app.getServices().getContentManagementService().getContentItem(topic.getId(),key);
            content.setContentName(oldcontent.getContentName()); content.setSize(oldcontent.getSize()); content.setType(oldcontent.getType());
        }
        app.getServices().getContentManagementService().update(topic.getId(),content);


        if (f != null) {
            addExtraData(app,topic.getId(),key,f);
            req.setParameter("_file_"+key,f.getAbsolutePath());  //create a server-side field for later
        }
        return content;
    }

    /**
     * Fills up the properties of a WebContent object with data from the given request
     */
    private WebContent buildContent(BIASServletRequest req, Application app, User user) {
        WebContent content = new WebContent();
        try {
            // The date is parsed with the pattern in "_format"; a missing pattern or date, or a
            // parse failure, falls back to the application clock's current time.
            SimpleDateFormat sdf = new java.text.SimpleDateFormat(req.getParameter("_format"));
            content.setDate(sdf.parse(req.getParameter("_date")));
        } catch (Exception ex) {
            content.setDate(app.getClock().getTime());
        }
        // The owner is set only when the session has a user.
        if (user != null) content.setOwner(user.getName());
        content.setName(req.getParameter("_heading","content"));
        content.setDescription(req.getParameter("_description",""));

        // Each parameter with the "key_" prefix becomes a part of the item's key; a value that
        // cannot be read is stored as an empty string.
        Map<String,String> map = req.getParameterMap("key_",true);
        for (String name:map.keySet()) {
            try {
                String value = map.get(name).toString();
                content.getKey().addPart(name,value);
            } catch (Exception ex){
                content.getKey().addPart(name,"");
            }
        }
        return content;
    }

    /**
    * Checks writing access on the given topic
    */
    private static void checkWriteAccess(Application app, User user, ContentTopic ct) throws Exception {
        // Raises a security exception through ThrowBIASException when the realm's authorization
        // denies write access to the topic.
        if (!(app.getRealm().getAuthorization().hasWriteAccess(user, ct)))
            ThrowBIASException.biasSecurityException(app.getRealm(),user,ct);
    }



    /**
     * Stores the bytes of the file as data of the content item.
     */
    private void addExtraData(Application app, int streamid, int id, File f) throws Exception {
        // Reads the whole file into one array sized from its length, so the length must fit in an
        // int; an empty file adds no data.
        FileInputStream fis = new FileInputStream(f);
        if (f.length() > 0) {
            try {
                byte b[] = new byte[(int) f.length()];
                fis.readNBytes(b, 0, b.length);
                app.getServices().getContentManagementService().addData(streamid, id, b ,true);
            }
            finally {
                fis.close();
            }
        }
    }
}
