package com.norridex.common.utils.server;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.exceptions.LoginFailedException;
import com.norridex.cumulus.exceptions.PasswordExpiredException;
import com.norridex.cumulus.exceptions.ServerNotFoundException;
import com.norridex.cumulus.utils.InvalidStateException;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A generic server application, which keeps the connection to the server alive
 */
public abstract class ServerApplication {

	private static final Logger log = Logging.getLogger(ServerApplication.class);

	private volatile ServerInfo serverInfo;
	private AutoValidator autoValidateThread;
	private volatile boolean stopped = false;

	protected volatile Server server;
	protected volatile CumulusSession cumulusSession;

	/**
	 * Create a new server application, which keeps the connection to the server alive
	 * @param autoValidationInterval how often should this application perform a validation of the server connection in miliseconds. values <= 0 disable automatic validation
	 */
	protected ServerApplication(int autoValidationInterval) {
		// Intervals <= 0 leave autoValidateThread null, which stop() checks before shutting it
		// down.
		if(autoValidationInterval > 0) {
			autoValidateThread = new AutoValidator(autoValidationInterval);
			autoValidateThread.start();
		}
	}

	/**
	 * Starts this server application and connects to the cumulus server
	 * @throws InvalidStateException if this application cannot be started
	 */
	public final void start() throws InvalidStateException {
		stopped = false;
		loadConfigFile();

		// Connecting runs on its own thread, so start() returns once the config is loaded. It
		// retries every 15 s until validateServerConnection succeeds or stop() is called. An
		// interrupt is only logged and does not end the loop.
		Thread initializer = new Thread(new Runnable() {
			public void run() {
				while (!stopped && validateServerConnection() == false) {
					try {
						Thread.sleep(15000); // try again every 15 seconds
					} catch (InterruptedException e) {
						log.error(e.getMessage(), e);
					}
				}
			}
		});
		initializer.start();
	}

	/** load {@link ServerApplication.ServerInfo} from config */
	protected abstract void loadConfigFile() throws InvalidStateException;

	protected void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	/**
	 * Closes all open connections and stops all running threads
	 */
	public final void stop() {
		log.info(getStartingShutdownMessage());
		stopped = true;
		prepareShutdown();
		try {
			if(autoValidateThread != null) {
				autoValidateThread.setShutdown();
				autoValidateThread = null;
			}
			if (server != null) {
				// Any Throwable from here on is caught and logged, so the finished-shutdown
				// message is always logged.
				server.sendServerModuleMessage("{8c94922f-c958-4444-a232-c095b17bce17}", null);
			}
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
		log.info(getFinishedShutdownMessage());
	}

	protected abstract void prepareShutdown();

	protected abstract String getFinishedShutdownMessage();

	protected abstract String getStartingShutdownMessage();

	/**
	 * Attempts to validate an open server connection and tries to open a new one if the given
	 * connection has been lost
	 * @return if the connection could be reopened successfully
	 */
	public final synchronized boolean validateServerConnection() {
		// Synchronized, so the initializer thread and the AutoValidator never reconnect at the
		// same time. Both fields are cleared before reconnecting, so a dead server is not kept
		// alongside a new session.
		if (server == null || server.isAlive() == false) {
			server = null;
			cumulusSession = null;
			try {
				log.error(getConnectionLostMessage());
				connectServer();
			} catch (Exception e1) {
				log.error(e1);
				// connectServer may already have assigned server and cumulusSession before
				// failing, so both are reset again.
				server = null;
				cumulusSession = null;
				handleDisconnectedServer();
				return false;
			}
		}
		return true;
	}

	protected abstract void handleDisconnectedServer();

	protected abstract String getConnectionLostMessage();

	private void connectServer() throws CumulusException, ServerNotFoundException,
			LoginFailedException, PasswordExpiredException {
		log.info(getStartingConnectServerMessage(serverInfo.getServer(), serverInfo.getUser()));

		server = Server.openConnection(true, serverInfo.getServer(), serverInfo.getUser(),
				serverInfo.getPassword());
		cumulusSession = server.getCumulusSession();

		// wait until all catalogs have been opened and the number of open
		// catalogs is stable
		Set<Integer> catalogIDs = server.getCatalogIDs(false, false);
		// Polls every 5 s and stops only when two reads in a row return the same catalog IDs. For
		// example, {1,2} then {1,2,3} keeps waiting, and a second {1,2,3} ends it. This step
		// always takes at least 5 s.
		boolean waitForMoreCatalogs = true;
		while (waitForMoreCatalogs) {
			try {
				log.debug(getWaitingForCatalogsMessage());
				Thread.sleep(5000);
				// check if any new catalogs have been opened
				Set<Integer> newIDs = server.getCatalogIDs(false, false);
				waitForMoreCatalogs = !newIDs.equals(catalogIDs);
				catalogIDs = newIDs;
			} catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			}
		}
		log.info(getFinishedConnectServerMessage());
		// Subclasses are notified only after the catalog set has settled.
		handleConnectedServer();
	}

	protected abstract void handleConnectedServer();

	protected abstract String getFinishedConnectServerMessage();

	protected abstract String getWaitingForCatalogsMessage();

	protected abstract String getStartingConnectServerMessage(String serverName, String userName);

	public static class ServerInfo {

		private String server;
		private String user;
		private String password;

		public ServerInfo(String server, String user, String password) {
			super();
			this.password = password;
			this.server = server;
			this.user = user;
		}

		public String getServer() {
			return server;
		}

		public String getUser() {
			return user;
		}

		public String getPassword() {
			return password;
		}
	}

	/**
	 * A daemon thread, so it does not keep the JVM alive. The volatile flag makes setShutdown
	 * visible from other threads, but the loop only sees it after the current sleep and validation
	 * finish.
	 */
	private class AutoValidator extends Thread {

		public volatile boolean shutdown = false;

		private final int autoValidationInterval;

		public AutoValidator(int autoValidationInterval) {
			super();
			this.autoValidationInterval = autoValidationInterval;
			setDaemon(true);
		}

		@Override
		public void run() {
			while (!shutdown) {
				try {
					// Sleeping first means the first check happens one interval after
					// construction.
					Thread.sleep(autoValidationInterval);
					if (serverInfo != null) {
						validateServerConnection();
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}

		public void setShutdown() {
			shutdown = true;
		}
	}

}
