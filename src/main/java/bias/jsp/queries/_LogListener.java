/*
 * Collects application log events as they are received, converting each one into a WebContent
 * appended to the public result list. The message serves as both name and description, and the
 * extra info and level are carried as key parts _info and _level.
 */
package bias.jsp.queries;

import bias.app.contman.WebContent;
import bias.app.contman.WebContentList;
import bias.app.log.ApplicationEvent;
import bias.app.log.ApplogEventReceiver;

public class _LogListener implements ApplogEventReceiver {

	public WebContentList result = new WebContentList();
		
	@Override
	public void receive(ApplicationEvent event) {
		result.add(convert(event));
	}

	private WebContent convert(ApplicationEvent event) {
		WebContent result = new WebContent();
		
		result.setName(event.getMessage());
		result.setDescription(event.getMessage());
		result.setDate(event.getTime());
		result.setOwner(event.getSender());
		result.setType(event.getCategory());
		result.getKey().addPart("_info", event.getExtraInfo());
		result.getKey().addPart("_level", event.getLevel());
		
		return result;
	}

}
