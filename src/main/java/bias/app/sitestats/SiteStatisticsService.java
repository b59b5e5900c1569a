package bias.app.sitestats;

import bias.app.BIASService;

import java.util.Date;

/**
 * This application service extends BIASService for generating various site
 * statistics
 * 
 */
public interface SiteStatisticsService extends BIASService {

	/**
	 * Gets login count since a specified date
	 * 
	 * @param since
	 * @return
	 */
	public int getLogonsSince(Date since) throws Exception;
}
