/*
 * Lists the current user's storage directory as content items. query dispatches on _querytype,
 * default "bydirectory": directories only, files only, or both with directories first. The
 * directory path comes from _streamname, default "/", and falls back to the root when that lookup
 * throws. Item names are prefixed with the stream name given to init.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.app.userstore.UserDirectory;
import bias.jsp.tagext.TagParamsFacade;

import java.util.ArrayList;

public class BIASUserStorageQuery extends BIASQuery
{	
	public BIASUserStorageQuery() 
	{
	}

	/**
	 * A null stream gives an empty name; for a null or empty stream the description is the user's
	 * name. Any other stream leaves the description unset.
	 */
	public ContentTopic getStream() throws Exception
	{
		ContentTopic result = new ContentTopic();
		result.setName(stream == null ? "" : stream);
		
		if (stream == null)
			result.setDescription(user.getName());
		else
			if (stream.equals(""))
				result.setDescription(user.getName());
		
		return result;
	}	
	
	public WebContentList query() throws Exception
	{
		String type = null;
		
		type = tag.getParameter("_querytype", "bydirectory");
		
		if (type.equals("bydirectory"))
			return searchByDirectory(tag);
		
		if (type.equals("byfiles_only"))
			return searchByFilesONLY(tag);
		
		if (type.equals("bydirectories_only"))
			return searchByDirectoriesONLY(tag);		
		
		queryTypeNotSupported(type);
		
		return null;
	}
	
	/**
	 * If the requested directory cannot be read, the root is listed instead, so a bad path shows
	 * the root rather than an error. A failure on the root itself propagates.
	 */
	protected UserDirectory getDirectory(TagParamsFacade tag) throws Exception
	{
		String dir = tag.getParameter("_streamname", "/");
		
		try 
		{
			return app.getServices().getUserStorageService().getContents(user.getName(), dir);
		} 
		catch (Exception ex)
		{
			return app.getServices().getUserStorageService().getContents(user.getName(), "/");
		}
	}		
	
	/**
	 * The directory is fetched twice, once for subdirectories and once for files.
	 */
	protected WebContentList searchByDirectory(TagParamsFacade tag) throws Exception
	{
		WebContentList result = searchByDirectoriesONLY(tag);
		result.add(searchByFilesONLY(tag));
		
		return result;
	}			
	
	protected WebContentList searchByDirectoriesONLY(TagParamsFacade tag) throws Exception
	{
		ArrayList u_files = getDirectory(tag).getSubdirectories();
		String file;
		WebContentList result = new WebContentList();
		
		for (int i = 0 ; i < u_files.size() ; i++)
		{
			file = (String) u_files.get(i);
			
			// A subdirectory whose conversion throws is passed to debug and skipped, so the rest
			// are still listed.
			try 
			{
				result.add(dirToContent(file));
			} 
			catch (Exception ex)
			{
				debug(ex.getMessage());
			}
		}
				
		return result;
	}	
	
	protected WebContentList searchByFilesONLY(TagParamsFacade tag) throws Exception
	{
		ArrayList u_files = getDirectory(tag).getFiles();
		WebContentList result = new WebContentList();
		String file;
		
		for (int i = 0 ; i < u_files.size() ; i++)
		{
			file = (String) u_files.get(i);
			result.add(fileToContent(file));
		}
				
		return result;
	}	
	
	/**
	 * The name joins stream and file: stream "docs" and "a.txt" give "docs/a.txt" with extension
	 * "txt". With no dot, lastIndexOf returns -1, so the whole name, such as "README", becomes the
	 * extension.
	 */
	protected WebContent fileToContent(String fileName) throws Exception
	{
		WebContent content = new WebContent();
		content.setName(getStream().getName() + "/" + fileName);
		content.setDescription(fileName);
		content.getKey().addPart("_type", "file");
		content.getKey().addPart("_extension", fileName.substring(fileName.lastIndexOf(".")+1));
		
		return content;
	}
	
	protected WebContent dirToContent(String fileName) throws Exception
	{
		WebContent content = fileToContent(fileName);
		// Directories reuse the file mapping, including its _extension part, and then get _type
		// "directory".
		content.getKey().addPart("_type", "directory");
		
		return content;
	}
}
