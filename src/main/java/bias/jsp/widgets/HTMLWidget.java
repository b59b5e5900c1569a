/*
 * Base for the HTML widgets: holds the Application and a PrintWriter, and routes every print and
 * println of subclasses to that writer. setWriter must be called before any output, and flush must
 * be called for buffered text to reach the wrapped stream or writer.
 */
package bias.jsp.widgets;

import bias.app.Application;
import bias.app.BIAS;
import bias.app.BIASConfiguration;
import bias.jsp.tagext.BIASBodyTagSupport;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class HTMLWidget {
	
	private Application app;
	
	public final void setApplication(Application application) {
		app = application;
	}
	

	private PrintWriter out;
	
	protected PrintWriter getWriter() {
		return out;
	}
	
	/**
	 * Each call wraps the target in a new PrintWriter, replacing the previous one without flushing
	 * it.
	 */
	public final void setWriter(OutputStream writer) {
		out = new PrintWriter(writer);
	}
	
	public final void setWriter(Writer writer) {
		out = new PrintWriter(writer);
	}

	protected final String getProperty(String name) {
		BIAS.getConfiguration();
		return BIASConfiguration.getProperty(name);
	}

	
	protected final Application getApplication() {
		return app;
	}

	protected void println(Object data) throws Exception {
		out.println(data);
	}
	
	protected void print(Object data) throws Exception {
		out.print(data);
	}
	
	protected void print(int data) throws Exception {
		out.print(data);
	}
	
	protected void println() throws Exception {
		out.println();
	}
	
	protected void println(int data) throws Exception {
		out.println(data);
	}
	
	protected void htmlComment(String value) {
		BIASBodyTagSupport.htmlComment(out, value);
	}

	protected void flush() {
		out.flush();
	}


}
