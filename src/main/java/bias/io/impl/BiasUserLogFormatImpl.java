package bias.io.impl;

import bias.app.Application;
import bias.app.ExportFormat;
import bias.security.User;

import java.io.OutputStream;
import java.util.Properties;

public class BiasUserLogFormatImpl implements ExportFormat {

	public void export(Application application, User requester, Properties props, OutputStream out) throws Exception {
	}

}
