/*
 * Formats each received application event as one line of text with LogIO.format, using its time,
 * sender, category, level and message.
 */
package bias.io.impl;

import bias.app.log.ApplicationEvent;
import bias.app.log.ApplogEventReceiver;
import bias.app.log.LogIO;

import java.io.PrintWriter;

class BiasContentLogFormatEventReceiver implements ApplogEventReceiver {

	/**
	 * Owned by the caller; receive never flushes it, so callers in this package flush the writer
	 * once all events have been delivered.
	 */
	private PrintWriter out;

	/**
	 * Writes each event it receives to out, one line each.
	 */
	public BiasContentLogFormatEventReceiver(PrintWriter out) {
		this.out = out;
	}

	public void receive(ApplicationEvent event) {
		out.println(LogIO.format(event.getTime(), event.getSender(), event.getCategory(), event.getLevel(), event.getMessage()));
	}

}
