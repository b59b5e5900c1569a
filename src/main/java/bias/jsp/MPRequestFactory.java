package bias.jsp;

import com.vaultagemedia.apputils.CopyUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.Part;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

/**
 * Static helpers that build multi-part requests and map file names to MIME types.
 */
public class MPRequestFactory {
  /**
   * Creates a new multi-part HTTP request.
   * @param request HttpServletRequest
   * @param tempdir String
   * @param maxsize int
   * @throws Exception
   * @return MPRequest
   */
  public static MPRequest newMPRequest(HttpServletRequest request,String tempdir,int maxsize) throws Exception {
    // tempdir and maxsize pass straight to MPRequestStandardImpl, so its size limit applies to the
    // whole request.
    return new MPRequestStandardImpl(request,tempdir==null?null:new File(tempdir),maxsize);
  }

  /**
   * Returns the content type of the filename.
   * @param name the file name
   */
  public static String getContentType(String name) {
    // The type is chosen by file extension; unmatched names get application/octet-stream.
    MimetypesFileTypeMap map=new MimetypesFileTypeMap();
    return map.getContentType(name);
  }

  /**
   * Returns the content type of the file.
   * @param name the file
   */
  public static String getContentType(File name) {
    MimetypesFileTypeMap map=new MimetypesFileTypeMap();
    return map.getContentType(name);
  }

  /**
   * The constructor is package-private, so only code in bias.jsp can create this type.
   */
  public static class MPRequestStandardImpl implements MPRequest {
	private static final long serialVersionUID = 1L;
	private final HttpServletRequest request;
	private final File tempDir;
    
    MPRequestStandardImpl(final HttpServletRequest req,final File tempDir,final int maxsize) throws Exception{
      this.request=req;
      this.tempDir = tempDir;
      // A post larger than maxsize is refused with an IOException.
      long size = req.getContentLengthLong();
      if(size > maxsize) throw new IOException("Posted content length of " + size + " exceeds limit of " + maxsize);
    }

    @Override
	public String getParameter(final String name){
      return this.request.getParameter(name);
    }

    @Override
	public Enumeration<String> getParameterNames(){
      return this.request.getParameterNames();
    }

    @Override
	public String[] getParameterValues(final String name){
      return this.request.getParameterValues(name);
    }

    @Override
	public File getFile(final String name) throws Exception{
    	// The target path is checked before any bytes are written. Each call copies the part
    	// again, replacing an existing file.
    	// The file is saved under the base name the user sent; null when no file was sent.
    	final Part part = this.request.getPart(name);
    	final String sent = part == null || part.getSubmittedFileName() == null ? "" : part.getSubmittedFileName().replaceAll(".*[/\\\\]", "");
    	if(sent.isEmpty()) return null;
    	final File result = resolveInTempDir(sent);
    	final InputStream in = part.getInputStream();
    	try {
    		CopyUtils.copy(in, result);
    	} finally {
    		in.close();
    	}
    	return result;
    }

    private File resolveInTempDir(final String name) throws IOException{
    	// With no temp dir, the base is the canonical working directory and names resolve against
    	// it.
    	final File base = (this.tempDir == null ? new File("") : this.tempDir).getCanonicalFile();
    	final File result = new File(this.tempDir, name);
    	final File target = result.getCanonicalFile();
    	// Rejects names that resolve to the base itself or leave it. Example: base /tmp/up with
    	// "../x" gives /tmp/x and is rejected. Path.startsWith compares whole elements, so
    	// /tmp/upload does not match /tmp/up.
    	if(target.equals(base) || !target.toPath().startsWith(base.toPath())) {
    		throw new IOException("Invalid file name: " + name);
    	}
    	return result;
    }

    @Override
	public Enumeration<String> getFileNames() throws Exception{
    	// Parts sharing a name collapse into one key, and the key order is not the submission
    	// order.
    	final Hashtable<String,Part> result = new Hashtable<>();
    	for(final Part p: this.request.getParts()) {
    		if(p.getSubmittedFileName() != null) result.put(p.getName(), p); // file fields only
    	}
    	return result.keys();
    }
  }
}
