package com.norridex.common.utils.server;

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
		Files.copy(new File("../stubs/data/server.properties").toPath(), new File(data, "server.properties").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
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
}
