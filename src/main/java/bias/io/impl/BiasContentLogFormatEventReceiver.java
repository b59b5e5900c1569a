package bias.io.impl;

import bias.app.log.ApplicationEvent;
import bias.app.log.ApplogEventReceiver;

class BiasContentLogFormatEventReceiver implements ApplogEventReceiver {

	public void receive(ApplicationEvent event) {
	}

}
