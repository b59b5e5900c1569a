/*
 * Accepts a multipart upload of one file and moves it from the temp directory into a directory
 * under the presentation directory. It then answers with a small script that shows the byte count
 * and navigates on. Before copying, the parser's temp file name is joined to the requested
 * directory, and the canonical result must stay under the canonical presentation path. Any failure
 * reaches the container as a ServletException.
 */
package bias.app.siteman;

import bias.app.Application;
import bias.jsp.MPRequest;
import bias.jsp.MPRequestFactory;
import bias.jsp.WebHelper;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class is responsible for managing file uploads to the server. Receiving
 * the data is done via the servlet rather then in an action.
 */
public class SiteManServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Default max size for a posted file
	 */
	public static final int DEFAULT_MAX_SIZE = 512 * 1024;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String nexturl = null;
		// Starts as an empty-path File, so file.length() at the end yields 0 when nothing was
		// stored and the generic message is chosen.
		File file = new File("");
		MPRequest multi = null;
		String filename = null;
		String dir = null;
		String tempdir = null;
		String basepath = null;
		try {
			// Only multipart bodies are parsed; for other content types filename stays null, so
			// nothing is written and the reply goes straight to the script.
			if (request.getContentType().startsWith("multipart/form-data")) {
				Application app = (Application) WebHelper.getSession(request).getApplication();
				tempdir = app.getConfiguration().getTempDir();
				int maxsize = DEFAULT_MAX_SIZE;
				try {
					// If the configured limit cannot be read, the default of 524288 bytes stays in
					// place.
					maxsize = app.getConfiguration().getPostedFileSizeLimit();
				} catch (Exception e) {
				}
				multi = MPRequestFactory.newMPRequest(request, tempdir, maxsize);

				// get parameters
				basepath = new File(app.getConfiguration().getPresentationDir() + "/").getCanonicalPath();
				if (!basepath.endsWith(File.separator)) {
					basepath = basepath + File.separator;
				}
				dir = multi.getParameter("directory");
				if (dir == null) {
					dir = app.getConfiguration().getPresentationDir();
				} else {
					// The parameter is appended as given, e.g. "/docs" gives presentationDir +
					// "/docs"; it is judged only later, by the canonical check.
					dir = app.getConfiguration().getPresentationDir() + dir;
				}
				System.out.println(dir);
				nexturl = multi.getParameter("nexturl");

				// we must determine the upload file by enumerating all
				// parameters.
				filename = multi.getFileNames().nextElement();
				filename = multi.getFile(filename).getName();
			}
			// create file
			if (filename != null) {
				File tempf = new File(tempdir + "/" + filename);
				File newf = new File(dir + "/" + filename);
				// the file must stay inside the presentation directory
				if (basepath == null || !newf.getCanonicalPath().startsWith(basepath)) {
					throw new IOException("Invalid upload directory: " + dir);
				}
				FileInputStream fis = new FileInputStream(tempf);
				FileOutputStream fos = new FileOutputStream(newf);

				try {
					// The whole temp file is read into one buffer sized from its length, so its
					// size must fit in an int; the parser was given maxsize as its limit.
					byte[] b = new byte[(int) tempf.length()];
					fis.readNBytes(b, 0, b.length);
					fos.write(b);
				} finally {
					fis.close();
					fos.close();
				}

				// The temp copy is removed only after both streams are closed; if the copy throws,
				// it stays in tempdir.
				tempf.delete();
				file = newf;
			}
			// only an address on this site is followed; any other goes back instead
			if (nexturl == null || !isLocal(nexturl)) {
				nexturl = "history.back();";
			} else {
				// escape the url so it stays inside the script string literal
				nexturl = "location.href = '"
						+ nexturl.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c") + "';";
			}
			// done - we redirect
			String info;
			if (file.length() > 0) {
				info = file.length() + " bytes were received";
			} else {
				info = "received content";
			}
			response.getWriter().println("<script language=\"javascript\">alert(\"" + info + "\"); " + nexturl + "</script>");
		} catch (Exception ex) {

			// Servlet exceptions pass through unchanged; everything else, including the
			// IOException for a bad directory, is wrapped.
			if (ex instanceof ServletException) {
				throw (ServletException) ex;
			}
			throw new ServletException(ex);
		}
	}

	/**
	 * @return true for an address on this site, with no scheme and no host: "/pages/p.html", "index.jsp"
	 */
	private static boolean isLocal(String url) {
		try {
			URI uri = new URI(url);
			return uri.getScheme() == null && uri.getRawAuthority() == null && !url.startsWith("//");
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
