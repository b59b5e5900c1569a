/*
 * Keeps each user's files in a directory tree under the resource directory's users folder,
 * addressed through UserDirectory objects built from user, base directory and key. getRoot and
 * getPrivate create a missing directory and build the UserDirectory again; getPrivate makes sure
 * the root exists first. Methods that name a file under a parent pass the path through
 * checkedFile, which throws when it resolves outside that parent. deleteFile removes one file or,
 * given a null file name, a whole directory tree by recursion.
 */
package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.userstore.UserDirectory;
import bias.app.userstore.UserStorageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class UserStorageServiceImpl extends ServiceImplBase implements UserStorageService
{
	private static final long serialVersionUID = 1L;
	private String PRIVATE_DIR="/_bias";	
	
	public UserDirectory getRoot(String user,boolean create) throws Exception
	{
		// When the UserDirectory cannot be built, the directory is made and one more attempt
		// follows; a second failure goes to the caller.
		try
		{
			return new UserDirectory(user, getBaseDir(), "/");
		}
		catch (Exception ex)
		{
			// Create the directory if it doesn't exist yet
			addDirectory(getBaseDir()+user);
			return new UserDirectory(user, getBaseDir(), "/");
		}
	}

	public UserDirectory getPrivate(String user,boolean create) throws Exception
	{
		getRoot(user,create);
		try
		{
			return new UserDirectory(user, getBaseDir(), PRIVATE_DIR);
		}
		catch (Exception ex)
		{
			// Create the directory if it doesn't exist yet
			addDirectory(getBaseDir()+user+PRIVATE_DIR);
			return new UserDirectory(user, getBaseDir(), PRIVATE_DIR);
		}
	}

	private void addDirectory(String name) throws Exception
	{
		File f=new File(name);
		// The result is ignored. A failure shows when the UserDirectory is built again. The missing
		// parents (the users directory of a new application) are made too.
		f.mkdirs();
	}
	
	public UserDirectory addDirectory(UserDirectory parent, String name) throws Exception
	{
		File f=checkedFile(new File(parent.getFileRef()), parent.getFileRef()+"/"+name);
	    // mkdir returning false is accepted when the directory is already there, so adding an
	    // existing directory succeeds.
	    if (!f.mkdir() && !f.exists()) throw new Exception("Could not make user directory: "+name);
		return new UserDirectory(parent.getUser(),getBaseDir(), parent.getKey()+"/"+name);
	}
	
	public UserDirectory getContents(String user, String directorykey) throws Exception
	{
		return new UserDirectory(user, getBaseDir(), directorykey);
	}

	public void getFile(OutputStream stream, UserDirectory parent, String file) throws Exception
	{		
		File f=checkedFile(new File(parent.getFileRef()), parent.getFileRef()+"/"+file);
		FileInputStream fis = new FileInputStream(f);
		try
		{
			// An empty file writes nothing; the target stream is flushed either way and left open.
			if (fis.available()>0)
			{
				byte[] chunk = new byte[fis.available()];	   				
				fis.read(chunk);
				stream.write(chunk);
			}	
			stream.flush();
		}
		finally
		{
			fis.close();
		}
	}

	public void addFile(InputStream stream, UserDirectory parent, String file) throws Exception
	{
		FileOutputStream fos = new FileOutputStream(checkedFile(new File(parent.getFileRef()), parent.getFileRef()+"/"+file));
		try
		{
			// Read to the end of the stream: available() is 0 whenever no data is waiting yet.
			byte[] chunk = new byte[8192];
			int count;
			while ((count = stream.read(chunk)) != -1)
			{
				fos.write(chunk, 0, count);
			}		
			fos.flush();	
		}
		finally
		{
			fos.close();
		}
	}
	
	public void addFile(InputStream stream, UserDirectory parent) throws Exception
	{
		// createTempFile picks a new unique name prefixed "user" with ".dat" inside the parent, so
		// no existing file is overwritten; the caller does not get the name back.
		File f = File.createTempFile("user", ".dat", new File(parent.getFileRef()));
		FileOutputStream fos = new FileOutputStream(f);
		try
		{
			int b;
			while ((b = stream.read()) != -1)
			{
				fos.write(b);
				fos.flush();
			}
		}
		finally
		{
			fos.close();;
		}
	}
	
	public void addFile(String data, UserDirectory parent, String file) throws Exception
	{
		FileOutputStream fos = new FileOutputStream(checkedFile(new File(parent.getFileRef()), parent.getFileRef()+"/"+file));
		// The string is encoded with the platform default charset.
		PrintStream ps=new PrintStream(fos);
		try
		{
			ps.print(data);
			ps.flush();
		}
		finally
		{
			fos.close();
		}
	}	
	
	public void addFile(byte[] data, UserDirectory parent, String filename) throws Exception
	{
		FileOutputStream fos = new FileOutputStream(checkedFile(new File(parent.getFileRef()), parent.getFileRef()+"/"+filename));
		try
		{
			fos.write(data);
			fos.flush();
		}
		finally
		{
			fos.close();
		}
	}	
	

	public void deleteFile(String user,String directorykey, String file) throws Exception
	{
		if (file==null)
		{
			File f=checkedFile(new File(getBaseDir()+user), getBaseDir()+user+"/"+directorykey);						
			UserDirectory ud=getContents(user,directorykey);
			// Files go first, then each subdirectory by recursion, so the directory is empty by
			// the time it is deleted last.
			for (int i=0; i<ud.getFiles().size(); i++)
			{
				deleteFile(user,ud.getKey(),ud.getFiles().get(i).toString());
			}
			for (int i=0; i<ud.getSubdirectories().size(); i++)
			{
				String dir= ud.getSubdirectories().get(i).toString();
				deleteFile(user,ud.getKey()+dir+"/",null);
			}
			f.delete();
		}
		else
		{
			// Example: user "ann", key "/docs", file "a.txt" gives the base directory plus
			// "ann/docs/a.txt"; a key already ending in "/" is left as it is.
			if (!directorykey.endsWith("/")) directorykey=directorykey+"/";
			String delfile=getBaseDir()+user+directorykey+file;
			File f=checkedFile(new File(getBaseDir()+user), delfile);
			f.delete();
		}
	}
	
	private String getBaseDir() throws Exception
	{
		// The trailing slash lets callers append the user name directly, as in ".../users/ann".
		return getApplication().getConfiguration().getResourceDir()+"/users/";	
	}

	private File checkedFile(File base, String path) throws Exception
	{
		File f=new File(path);
		// Path.startsWith compares whole name elements after ".." and links are resolved, so
		// "../bob/x" under ann's directory throws, and a sibling named "annie" does not count as
		// inside "ann".
		if (!f.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath()))
		{
			throw new Exception("Path outside of user directory: "+path);
		}
		return f;
	}

}
