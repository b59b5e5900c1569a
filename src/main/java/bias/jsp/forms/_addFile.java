/*
 * Moves the first uploaded file from the temp directory into a subdirectory of the presentation
 * directory named by "_streamname", refusing targets outside it, then deletes the temp copy.
 */
package bias.jsp.forms;

import bias.app.Application;
import bias.jsp.BIASServletRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies an uploaded file from the temporary directory into the presentation directory
 *
 */
public class _addFile extends BIASAction {
    @Override
    public String doProcess(Application app, BIASServletRequest req) throws Exception {
        String tempdir = app.getConfiguration().getTempDir();
        String presentationdir = app.getConfiguration().getPresentationDir();
        // The stream name is appended directly to the presentation directory path, with no
        // separator added.
        String dir = presentationdir + req.getParameter("_streamname","");

        //copy file 
        String filename = req.getFileNames().nextElement();
		// Only the file's name part is kept; the source is then found again in the temp directory
		// under that name.
		filename = req.getFile(filename).getName();

        if (filename != null) {
            File tempf = new File(tempdir+"/"+filename);
            File newf = new File(dir+"/"+filename);
            // Canonical paths resolve ".." and links, so a stream name that leads outside the
            // presentation directory is refused before any file is opened.
            if (!isInside(new File(presentationdir), newf)) {
                throw new IllegalArgumentException("Invalid stream name");
            }
            FileInputStream fis = new FileInputStream(tempf);
            FileOutputStream fos = new FileOutputStream(newf);

            try {
                byte b[] = new byte[(int)tempf.length()];
                fis.readNBytes(b, 0, b.length);
                fos.write(b);
            } finally {
                fis.close(); fos.close();
            }
            tempf.delete();
        }
        return "ok";
    }    

    private static boolean isInside(File base, File f) throws IOException {
        String b = base.getCanonicalPath();
        String p = f.getCanonicalPath();
        // The separator is appended before startsWith so that a sibling such as "pres2" does not
        // count as inside "pres".
        return p.equals(b) || p.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
    }
}
