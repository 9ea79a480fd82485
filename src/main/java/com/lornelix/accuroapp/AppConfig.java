/*
 * Holds app-wide constants and resolves the server host and port. A non-empty "accuro.server"
 * system property wins; otherwise the server id stored by AccuroApp picks one of two hosts and
 * ports.
 */
package com.lornelix.accuroapp;

public class AppConfig {
	
	public static final int MIN_YEAR = 1900;
	
	public static final int CHART_YAXIS_MIN_VALUE = 55;
	
	public static boolean DEBUG = false; 
	
	public static int getAppServerId() {
        
		int serverId = 0;
    	
    	// Null before the application's onCreate has run, in which case server id 0 is used.
    	AccuroApp app = AccuroApp.getAccuroApp();
    	if(app != null)
    	{
    		serverId = app.getServerId();
    	}
 
    	return serverId;
    } 
    
	/**
	 * The system property "accuro.server" (host:port), when set, points every server id at that
	 * address instead of the hosts below.
	 */
	public static final String SERVER_PROPERTY = "accuro.server";

	public static String getAppServerIp() {
	        
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && !server.equals("")) {
			// "hostA:8080" yields "hostA"; a value without a colon is used whole as the host.
			return server.split(":")[0];
		}
		int serverId = getAppServerId();
		String strIp = "www.server-primary.example";
	    	
	    	// Ids other than 0 or 1 keep the primary host assigned above.
	    	switch(serverId)
	    	{
	    	case 0:
	    		strIp = "www.server-primary.example";
	    		break;
	    	case 1:
	    		strIp = "www.server-secondary.example";
	    		break;
	    	}
	 
	    	return strIp;
    } 

	public static int getAppServerPort() {
        
		String server = System.getProperty(SERVER_PROPERTY);
		if (server != null && server.contains(":")) {
			// "hostA:8080" yields 8080; a non-numeric part after the colon makes parseInt throw
			// NumberFormatException.
			return Integer.parseInt(server.split(":")[1]);
		}
		int serverId = getAppServerId();
		int nPort = 80;
	 
		switch(serverId)
		{
			case 0:
				nPort = 80;
    			break;
    		case 1:
    			nPort = 81;
    			break;
		}

    	return nPort;
	}
	
}
