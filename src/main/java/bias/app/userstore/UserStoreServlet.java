/*
 * Lets a logged-in user upload files into their storage area and download them again. POST checks
 * the upload permission against the request size and parses the multipart body into the temp
 * directory. The temp file then goes to the user storage service, into the user's root or a named
 * subdirectory, and the byte count is logged and shown in an alert script. GET resolves a filename
 * relative to the user's root, refuses anything whose canonical path leaves that root, and streams
 * the file inline or as an attachment.
 */
package bias.app.userstore;

import bias.app.Application;
import bias.jsp.MPRequest;
import bias.jsp.MPRequestFactory;
import bias.jsp.WebHelper;
import bias.security.BiasSecurityException;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is responsible for managing user file uploads to the server and
 * sending user files back to the client. Receiving the data is done via the
 * servlet rather then in an action.
 */
public class UserStoreServlet extends HttpServlet {

	private static final long serialVersionUID = -9007559118438068558L;

	/**
	 * Gets application from request
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private Application getApplication(HttpServletRequest request) throws BiasSecurityException, Exception {
		return (Application) WebHelper.getSession(request).getApplication();
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// POSTs that are not multipart are ignored and receive an empty response.
		if (request.getContentType().startsWith("multipart/form-data")) {
			try {
				// The upload runs first because it yields the byte count that is both logged and
				// shown.
				long content = doUpload(request, response);
				Application app = getApplication(request);
				app.getLogger().info(this, "userupload", WebHelper.getUser(request).getName() + ":" + content);
				response.getWriter().println("<script language=\"javascript\">alert(\"" + content + " bytes received!\"); history.back();</script>");
			} catch (Exception ex) {
				throw new ServletException(ex);
			}
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String actionid = request.getParameter("actionid");
			// A missing actionid or "view" in any case displays the file in the browser; any other
			// value asks the browser to download it.
			if (actionid == null || actionid.equalsIgnoreCase("view")) {
				getAttachment(request, response, "inline");
			} else {
				getAttachment(request, response, "attachment");
			}
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
	}

	// writes data to server
	private long doUpload(HttpServletRequest req, HttpServletResponse response) throws IOException, Exception {

		Application app = getApplication(req);
		// The declared Content-Length is passed as the size value, and the check happens before
		// any of the body is parsed.
		app.getPermissions().check("user.upload", "size", req.getContentLength() + "");

		// The user.filelimit property must parse as an int; if it is missing or not numeric,
		// parseInt throws and the upload fails as a ServletException.
		MPRequest multi = MPRequestFactory.newMPRequest(req, app.getConfiguration().getTempDir(),
				Integer.parseInt(app.getConfiguration().getProperty("user.filelimit")));
		// get user directory
		UserDirectory rootuserdir = app.getServices().getUserStorageService().getRoot(WebHelper.getUser(req).getName(), true);

		// add a directory if necessary (none given: the user's root)
		UserDirectory newdir = multi.getParameter("directory") == null ? rootuserdir : app.getServices().getUserStorageService().addDirectory(rootuserdir, multi.getParameter("directory"));

		// Only the first file field of the form is stored.
		String fileparam = multi.getFileNames().nextElement();

		// get temporary file
		String tempfilename = app.getConfiguration().getTempDir() + "/" + multi.getFile(fileparam).getName();
		// The temp file is located by joining the temp directory with the name the parser gave its
		// stored copy; that same name becomes the destination file name.
		File f = new File(tempfilename);

		// open it as stream
		FileInputStream fis = new FileInputStream(f);
		// put it as a new file
		String destfile = multi.getFile(fileparam).getName();
		app.getServices().getUserStorageService().addFile(fis, newdir, destfile);
		// The length is taken before the temp file is deleted, since a deleted file reports 0.
		long result = f.length();
		fis.close();
		// delete the temp file
		f.delete();
		return result;
	}

	// sends a user file to the client
	private void getAttachment(HttpServletRequest request, HttpServletResponse response, String method) throws Exception {
		OutputStream out = null;
		FileInputStream stream = null;
		File f = null;
		String filename = request.getParameter("filename");
		String user = WebHelper.getUser(request).getName();
		Application app = getApplication(request);
		UserStorageService service = app.getServices().getUserStorageService();

		// get the file and make sure it exists
		String rootref = service.getRoot(user, false).getFileRef();
		String fileref = rootref + filename;
		f = new File(fileref);
		// the file must stay inside the user's root directory
		String rootpath = new File(rootref).getCanonicalPath() + File.separator;
		if (f.exists() && f.getCanonicalPath().startsWith(rootpath)) {
			// determine file type
			response.setContentType(MPRequestFactory.getContentType(f));
			response.setHeader("Content-Disposition", method + "; filename=\"" + f.getName() + "\"");
			// The length comes from the file size, so the client knows where the body ends.
			response.setContentLength((int) f.length());
			out = response.getOutputStream();
			int iRead;
			stream = new FileInputStream(f);
			// Copies one byte at a time until read returns -1.
			while ((iRead = stream.read()) != -1) {
				out.write(iRead);
			}
			out.flush();
			stream.close();
		} else {
			throw new Exception("Could not find user file: " + fileref);
		}
	}

	@SuppressWarnings("unused")
	private void debug(String value) {
		System.out.println("USER SERVLET: " + value);
	}
}
