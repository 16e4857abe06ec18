package com.norridex.common.utils.server;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;

/**
 * Helper class to logon to a cumulus server.
 * The class iterates over all registered serial numbers
 * and tries to logon to the passed server with the corresponding serial number.
 * This way the user can logon to ALL servers,
 * regardless of which serial number is associated with a certain server.<br>
 * Before logging into any server,
 * the class needs a list of serial numbers of the current user.
 * This list must be retrieved within the plugin
 * and given to this class by using registerSerialNumbers.
 *
 */
public class CumulusServerConnector 
{

	/**
	 * This is shared by all callers and replaced by registerSerialNumbers. The overloads without a
	 * serial array read it.
	 */
	private static String[] sSerialNumbers = null;
		
	/**
	 * Logon to a given server by iterating over the given serial numbers.
	 * If the user has logged on successfully, the newly created connection is returned.
	 * On failure, a Cumulus exception is thrown .
	 * 
	 * @param session 		the Cumulus session (not used)
	 * @param bWriteAccess	set the write access for the server connection
	 * @param sSerialNumbers	the serial numbers to try
	 * @param sServer 		the server to log onto
	 * @param sUserName 	the username for logon
	 * @param sPassword 	the password for logon
	 * @return the successfully established connection, null if no connection was made
	 * 
	 * @throws CumulusException if an unexpected error occured 
	 * @throws ServerNotFoundException if the server could not  be found
	 * @throws LoginFailedException if the login failed
	 * @throws PasswordExpiredException if the password expired and must be changed
	 */
	public final static Server connect (CumulusSession session,
										boolean bWriteAccess,
										String[] sSerialNumbers,
										String sServer,
										String sUserName,
										String sPassword) throws CumulusException, ServerNotFoundException, LoginFailedException, PasswordExpiredException
	{
		// The session is ignored. This only delegates.
		return connect( bWriteAccess, sSerialNumbers, sServer, sUserName, sPassword);
	}


	/**
	 * Logon to a given server by iterating over the given serial numbers.
	 * If the user has logged on successfully, the newly created connection is returned.
	 * On failure, a Cumulus exception is thrown .
	 * 
	 * @param bWriteAccess	set the write access for the server connection
	 * @param sSerialNumbers	the serial numbers to try
	 * @param sServer 		the server to log onto
	 * @param sUserName 	the username for logon
	 * @param sPassword 	the password for logon
	 * @return the successfully established connection, null if no connection was made
	 * 
	 * @throws CumulusException if an unexpected error occured 
	 * @throws ServerNotFoundException if the server could not  be found
	 * @throws LoginFailedException if the login failed
	 * @throws PasswordExpiredException if the password expired and must be changed
	 */
	public final static Server connect (boolean bWriteAccess,
										String[] sSerialNumbers,
										String sServer,
										String sUserName,
										String sPassword) throws CumulusException, ServerNotFoundException, LoginFailedException, PasswordExpiredException
	{
		// A null array is rejected. An empty array tries nothing and returns null, because no
		// exception is recorded.
		if(sSerialNumbers == null)
		{
			throw new NullPointerException("the serial numbers are not initialized");	
		}

		// aufpassen, am besten den ersten POSITIVEN fehler
		// returnieren, sonst gibt es ggf. bitte loginFailed, weil
		// die letzte fancy seriennummer in ausnahmefaellen
		// die zutreffende ist...
		CumulusException firstException = null;
		Server server = null;
		
		// Serials are tried in array order, and the loop stops at the first one that opens a
		// connection. With serials A, B, C where A throws and B succeeds, C is never tried and B's
		// connection is returned.
		for(int i = 0; (server == null) && (i < sSerialNumbers.length); i++)
		{

			try
			{
				server = Server.openConnection(sSerialNumbers[i], bWriteAccess, sServer, sUserName, sPassword);
			}
			catch(CumulusException e)
			{
				// Only the first failure is kept. A later serial's failure, such as a failed
				// login, cannot hide the more telling error from an earlier one.
				if (firstException == null){
					firstException = e;
				}
			}
		}
		
		// - bitte beste passende exception
		if (server == null && firstException != null){
			// This is reached only when no serial connected. The first caught exception object is
			// rethrown unchanged, so its specific type reaches the caller.
			throw firstException;
		}
		
		// This is null only when no attempt connected and none threw, for example with an empty
		// serial array.
		return server;
		
	}


	/**
	 * Register all serial numbers for possible logons.
	 * The serial numbers must be collected by the plugin using this class.
	 * Each call replaces the previously registered serial numbers.
	 * 
	 * @param serials the array of serial numbers to register
	 */
	public static void registerSerialNumbers(String[] serials)
	{
		// The array reference is stored as passed. Registering null makes the overloads that rely
		// on registered serials throw NullPointerException again.
		sSerialNumbers = serials;
	}


	/**
	 * Logon to a given server by iterating over all available serial numbers.
	 * This method assumes that the serial numbers are already registered.
	 * If the user has logged on successfully, the newly created connection is returned.
	 * On failure, a Cumulus exception is thrown .
	 * 
	 * @param session 		the Cumulus session (not used)
	 * @param bWriteAccess	set the write access for the server connection
	 * @param sServer 		the server to log onto
	 * @param sUserName 	the username for logon
	 * @param sPassword 	the password for logon
	 * @return the successfully established connection, null if no connection was made
	 * 
	 * @throws CumulusException if an unexpected error occured 
	 * @throws ServerNotFoundException if the server could not  be found
	 * @throws LoginFailedException if the login failed
	 * @throws PasswordExpiredException if the password expired and must be changed
	 */
	public final static Server connect(CumulusSession session,
									   boolean bWriteAccess,
									   String sServer,
									   String sUserName,
									   String sPassword) throws CumulusException, ServerNotFoundException, LoginFailedException, PasswordExpiredException
	{
		// Without a registered array this fails here with the same message the delegate would
		// give.
		if(sSerialNumbers == null)
		{
			throw new NullPointerException("the serial numbers are not initialized");	
		}

		return connect( bWriteAccess, sSerialNumbers, sServer, sUserName, sPassword);
	}



	/**
	 * Logon to a given server by iterating over all available serial numbers.
	 * This method assumes that the serial numbers are already registered.
	 * If the user has logged on successfully, the newly created connection is returned.
	 * On failure, a Cumulus exception is thrown .
	 * 
	 * @param bWriteAccess	set the write access for the server connection
	 * @param sServer 		the server to log onto
	 * @param sUserName 	the username for logon
	 * @param sPassword 	the password for logon
	 * @return the successfully established connection, null if no connection was made
	 * 
	 * @throws CumulusException if an unexpected error occured 
	 * @throws ServerNotFoundException if the server could not  be found
	 * @throws LoginFailedException if the login failed
	 * @throws PasswordExpiredException if the password expired and must be changed
	 */
	public final static Server connect(boolean bWriteAccess,
									   String sServer,
									   String sUserName,
									   String sPassword) throws CumulusException, ServerNotFoundException, LoginFailedException, PasswordExpiredException
	{
		if(sSerialNumbers == null)
		{
			throw new NullPointerException("the serial numbers are not initialized");	
		}
		
		return connect( bWriteAccess, sSerialNumbers, sServer, sUserName, sPassword);
	}


}
