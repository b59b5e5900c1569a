/*
 * Starts an RMI host: main initializes BIAS from the configuration named by its first argument,
 * then the constructor binds one remote object for each configuration property whose name starts
 * with "rmi.name". The text after that prefix and the character following it becomes the bind
 * name, so "rmi.name.payroll" gives "payroll". That name then selects "rmi.payroll.classname" and
 * "rmi.payroll.application".
 */
package com.caldelin.serv;

import bias.app.Application;
import bias.app.BIAS;
import bias.app.BIASConfiguration;

import java.rmi.Naming;
import java.rmi.server.UnicastRemoteObject;
import java.util.Iterator;

public class RMIServer 
{
	public static final String VERSION = "0.83";
	
	private static String RMI_KEY = "rmi.name";
		
	private static RMIServer instance = null;
	
	private RMIServer() throws Exception
	{
		Application host = BIAS.getHostApplication();
		
		// get a list of rmi dbs and register all of them 
		Iterator dbs = BIAS.getConfiguration().propertyNames().iterator();
		while (dbs.hasNext())
		{
			String name = (String) dbs.next();
			if (name.startsWith(RMI_KEY))
			{
				name = name.substring(RMI_KEY.length()+1);	
				String classname = BIASConfiguration.getProperty("rmi." + name + ".classname");
				try {
					String appname = BIASConfiguration.getProperty("rmi." + name + ".application");
					registerRMIObject(classname, name, BIAS.getApplication(appname));
				} catch (Throwable e) {
					// A failure for one object is logged under its class name, and the scan goes
					// on to the remaining properties.
					host.getLogger().error(this, e, classname);
				}
			}
		}
		
	}
	
	/**
	 * The class needs a public no-argument constructor and must extend UnicastRemoteObject, which
	 * exports the new object as it is built; a UnicastRemoteObjectBase subclass gets its
	 * application before init runs.
	 */
	private void registerRMIObject(String classname, String bindname, Application app) throws Exception 
	{
		// create our objects
		UnicastRemoteObject obj = (UnicastRemoteObject) Class.forName(classname).newInstance();

		// set the application and call init(), if we've been derived
		if (obj instanceof UnicastRemoteObjectBase)
		{
			UnicastRemoteObjectBase base = (UnicastRemoteObjectBase) obj;
			base.setApplication(app);
			base.init();
		}
		
		// rebind replaces any object already bound under this name.
		Naming.rebind(bindname, obj);
		
		app.getLogger().info(this, "registerobject", bindname);
	}
	
	public static void main(String[] args) throws Throwable
	{
		BIAS.init(args[0]);
		
		try {
			instance = new RMIServer();
		} catch (Throwable ex) {
			// Only construction failures reach BIAS.critical; an exception from BIAS.init leaves
			// main directly.
			BIAS.critical("RMIServer", ex, null, null);
		}
	}
}
