/*
 * Lists the entries of a directory under the application's presentation directory as content
 * items. The directory comes from "_streamname", is checked so that it stays inside the
 * presentation directory and outside its "bias" folder, and falls back to the root when that check
 * fails. The "_querytype" parameter chooses between all entries, files only, or directories only,
 * and each entry is mapped to one item carrying its date, size, name, type and extension.
 */
package bias.jsp.queries;

import bias.app.contman.ContentTopic;
import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.jsp.tagext.TagParamsFacade;

import java.io.File;
import java.util.Date;

/**
 * Retrieves content from the file system.
 */
public class BIASFileSystemQuery extends BIASQuery
{
    /**
     * The stream name is the requested path, or an empty string when none is given; only the root
     * gets the description "application root".
     */
    @Override
    public ContentTopic getStream() throws Exception
    {
        ContentTopic result = new ContentTopic();
        result.setName(stream == null ? "" : stream);

        if(stream == null)
            result.setDescription("application root");
        else
        if(stream.equals(""))
            result.setDescription("application root");

        return result;
    }

    /**
     * "_querytype" defaults to "bydirectory"; an unknown type goes to queryTypeNotSupported, and
     * then null is returned.
     */
    @Override
    public WebContentList query() throws Exception
    {
        String type = null;
        type = tag.getParameter("_querytype", "bydirectory");

        if(type.equals("bydirectory"))
            return searchByDirectory(tag);
        else
            if(type.equals("byfiles_only"))
                return searchByFilesONLY(tag);
            else
                if(type.equals("bydirectories_only"))
                    return searchByDirectoriesONLY(tag);
                else
                    queryTypeNotSupported(type); //functionality not supported
        return null;
    }

    /**
     * Gets the directory specified by the tag stream parameter value
     * in the web application root.
     * @param tag
     * @return the named directory, or the application root if the stream
     * parameter is invalid, or is not set.
     */
    protected File getDirectory(TagParamsFacade tag) throws Exception
    {
        String presdir_name = tag.getApp().getConfiguration().getPresentationDir();

        // The path is appended directly after the presentation directory, so it needs its own
        // leading slash, as in "/images".
        String dir = tag.getParameter("_streamname", "");

        // Any path starting with "/bias" is reset to the root.
        if(dir.startsWith("/bias"))
            dir = "";
        // A path containing "/.." is also reset to the root, before the canonical check below
        // runs.
        if(dir.indexOf("/..") != -1)
            dir = "";

        presdir_name += dir;
        // however the name is spelled, the directory stays inside the presentation directory and
        // out of its bias folder
        File root = new File(tag.getApp().getConfiguration().getPresentationDir()).getCanonicalFile();
        File result = new File(presdir_name).getCanonicalFile();
        if(!result.toPath().startsWith(root.toPath()) || result.toPath().startsWith(new File(root, "bias").toPath()))
            return root;
        return result;
    }

    /**
     * The item name is the stream path followed by "/" and the file name, and the description is
     * the bare file name.
     */
    protected WebContent fileToContent(File file) throws Exception
    {
        WebContent content = new WebContent();
        content.setDate(new Date(file.lastModified()));
        content.setSize(file.length());
        content.setName(this.getStream().getName() + "/" + file.getName());
        content.setDescription(file.getName());
        content.getKey().addPart("_type",file.isFile()?"file":"directory");
        // The extension is the text after the last dot, as in "a.tar.gz" giving "gz"; a name with
        // no dot gives the whole name, as in "README".
        content.getKey().addPart("_extension", file.getName().substring(file.getName().lastIndexOf(".")+1));
        
        return content;
    }

    /**
     * Returns every entry of the directory, both files and subdirectories.
     */
    protected WebContentList searchByDirectory(TagParamsFacade tag) throws Exception
    {
        File[] u_files = getDirectory(tag).listFiles();
        WebContentList result = new WebContentList();

        for(int i = 0; i < u_files.length; i++)
        {
            File file = u_files[i];
            result.add(fileToContent(file));
        }

        return result;
    }

    /**
     * Returns the subdirectories only, leaving out any named "bias"; an entry that fails to
     * convert is logged through debug and skipped.
     */
    protected WebContentList searchByDirectoriesONLY(TagParamsFacade tag) throws Exception
    {
        File[] u_files = getDirectory(tag).listFiles();
        WebContentList result = new WebContentList();

        for(int i = 0; i < u_files.length; i++)
        {
            File file = u_files[i];

            if(file.isDirectory())
                if(!file.getName().equals("bias"))
                    try
                    {
                        result.add(fileToContent(file));
                    }
                    catch(Exception ex)
                {
                    debug(ex.getMessage());
                }
        }

        return result;
    }

    /**
     * Returns the plain files only; an entry that fails to convert is logged through debug and
     * skipped.
     */
    protected WebContentList searchByFilesONLY(TagParamsFacade tag) throws Exception
    {
        File[] u_files = getDirectory(tag).listFiles();
        WebContentList result = new WebContentList();

        for(int i = 0; i < u_files.length; i++)
        {
            File file = u_files[i];

            if(file.isFile())
                try
                {
                    result.add(fileToContent(file));
                }
                catch(Exception ex)
            {
                debug(ex.getMessage());
            }
        }

        return result;
    }
}
