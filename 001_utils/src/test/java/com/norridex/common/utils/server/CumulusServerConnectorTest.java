/*
 * Copies a server.properties from the stubs folder into a temporary data folder and names that
 * folder in a system property. It then checks three things: connect succeeds with admin and the
 * right password, a wrong password throws LoginFailedException, and a ServerApplication's
 * validator thread ends once the application has connected and been stopped.
 */
package com.norridex.common.utils.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.norridex.cumulus.exceptions.LoginFailedException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CumulusServerConnectorTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String[] SERIALS = {"first", "second"};

	@BeforeClass
	public static void serverData() throws Exception {
		File data = tmp.newFolder("data");
		// The source path is relative to the working directory, so the tests must run from a
		// folder with stubs next to it.
		Files.copy(new File("../stubs/data/server.properties").toPath(), new File(data, "server.properties").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Set once for the whole class before any test connects, and left set afterwards.
		System.setProperty("com.norridex.cumulus.server.data", data.getAbsolutePath());
	}

	@Test
	public void connectsWithTheRegisteredSerials() {
		assertNotNull(CumulusServerConnector.connect(false, SERIALS, "localhost", "admin", "admin"));
	}

	@Test(expected = LoginFailedException.class)
	public void failsOnAWrongPassword() {
		CumulusServerConnector.connect(false, SERIALS, "localhost", "admin", "wrong");
	}

	@Test
	public void aServerApplicationStopsItsValidatorOnceConnected() throws Exception {
		Application application = new Application();
		Thread validator = null;
		// The validator is found by its class-name suffix among all live threads, after the
		// constructor has run and before start. So the constructor must already have started that
		// thread; if several threads match, the last one found is kept.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("$AutoValidator")) {
				validator = thread;
			}
		}
		application.start();
		// Polls every 20 ms until the server field is set, which marks the connection as made.
		while (application.connected() == null) {
			Thread.sleep(20);
		}
		application.stop();
		// Gives the validator up to 10 s to finish after stop before checking whether it is still
		// alive.
		validator.join(10000);
		assertFalse(validator.isAlive());
	}

	/** Connects as admin and validates every 50 ms. */
	private static class Application extends ServerApplication {

		Application() {
			super(50);
		}

		Object connected() {
			return server;
		}

		/**
		 * Supplies the connection settings in code rather than from a file; the message hooks
		 * below return fixed texts, and the handlers do nothing.
		 */
		protected void loadConfigFile() {
			setServerInfo(new ServerInfo("localhost", "admin", "admin"));
		}

		protected void prepareShutdown() {
		}

		protected String getFinishedShutdownMessage() {
			return "stopped";
		}

		protected String getStartingShutdownMessage() {
			return "stopping";
		}

		protected void handleDisconnectedServer() {
		}

		protected String getConnectionLostMessage() {
			return "not connected";
		}

		protected void handleConnectedServer() {
		}

		protected String getFinishedConnectServerMessage() {
			return "connected";
		}

		protected String getWaitingForCatalogsMessage() {
			return "waiting for catalogs";
		}

		protected String getStartingConnectServerMessage(String serverName, String userName) {
			return "connecting to " + serverName + " as " + userName;
		}
	}
}
