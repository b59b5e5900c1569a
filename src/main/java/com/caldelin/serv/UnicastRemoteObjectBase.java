package com.caldelin.serv;

/**
 * RMIServer sets the application and then calls init, both before binding.
 */
public class UnicastRemoteObjectBase extends java.rmi.server.UnicastRemoteObject 
{
	public UnicastRemoteObjectBase () throws java.rmi.RemoteException  
	{

	}

	// function is called by RMIServer.java after application is set
	public void init() throws java.lang.Exception, java.rmi.RemoteException
	{
	
	}
	
	// allows us to access the application
	protected bias.app.Application getApplication()
	{
		// Null until setApplication, so it cannot be used in the constructor.
		return app;
	}
	
	protected void setApplication(bias.app.Application app)
	{
		this.app = app;	
	}
	
	private bias.app.Application app;
}
