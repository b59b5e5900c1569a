/*
 * Stores the first uploaded file in the session user's storage, in the directory given by
 * "_directory"; nothing is stored when no file was sent, and OK is returned either way.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.app.userstore.UserDirectory;
import bias.jsp.BIASServletRequest;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;

/**
 * Adds file to a user's space
 *
 */
public class _addFileToUserStore extends BIASAction {
	@Override
	public String doProcess(Application application, BIASServletRequest req) throws Exception {
		Enumeration fileNames = req.getFileNames();
		if (fileNames.hasMoreElements()) {
			String fileName = (String)fileNames.nextElement();
			File file = req.getFile(fileName);
			// a new user's root directory is made first
			application.getServices().getUserStorageService().getRoot(req.getBIASSession().getUser().getName(),true);
			UserDirectory dir = application.getServices().getUserStorageService().getContents(req.getBIASSession().getUser().getName(),req.getParameter("_directory"));
			// The stored file takes the uploaded file's own name, not the form field name.
			application.getServices().getUserStorageService().addFile(new FileInputStream(file),dir,file.getName());
		}
		return BIASAction.OK;
	}
}
