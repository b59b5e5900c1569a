package bias.app.noticeformatting;

import bias.app.BIASService;

import java.util.HashMap;
import java.util.Map;

/**
 * Format Notice Service.
 *
 */
public interface FormatNoticeService extends BIASService
{

	/**
	 * Format a notice with replacements given by replace.
	 *
	 */
	public String formatNotice(Map replace, String formatName) throws Exception;

	/**
	 * Register a notice format for use with notice formatting.
	 */
	public void storeFormat(NoticeFormat format) throws Exception;

	/**
	 * Remove a notice format.
	 */
	public void removeFormat(String format) throws Exception;

    /**
     * Get the list of recorded notice formats.
     */
    public HashMap getFormats() throws Exception;

}
