/*
 * Service contract for per-user buddy lists: add a buddy name, list the buddies as a raw Set, or
 * remove one. Every operation may throw.
 */
package bias.app.buddies;

import bias.app.BIASService;

import java.util.Set;

public interface BuddyManagerService
extends BIASService
{
	public void makeBuddy(String username, String buddyName)
																									throws Exception;
	public Set getBuddies(String username)
																									throws Exception;
	public  void removeBuddy(String username, String buddyName)
																									throws Exception;

}
