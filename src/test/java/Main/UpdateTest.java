package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * Update.check against the update-server stand-in of stubs/, reached over HTTPS through the proxy
 * setting and trusted through its certificate.
 */
public class UpdateTest {

	private static Process startStandIn(int port, String version) throws Exception {
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/UpdateServer.java",
				"" + port, version, "http://localhost/download").redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		return server;
	}

	@Test
	public void checkTellsOfAHigherVersionOnly() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort", "" + port);
		System.setProperty("javax.net.ssl.trustStore", new File(System.getProperty("java.io.tmpdir"), "update-server.p12").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

		Process server = startStandIn(port, "1.0.1");
		try {
			assertEquals(1, Update.check());
			assertEquals("http://localhost/download", Update.getDownloadSite());
		} finally {
			server.destroy();
			server.waitFor();
		}
		server = startStandIn(port, "1.0.0");
		try {
			assertEquals(0, Update.check());
		} finally {
			server.destroy();
			server.waitFor();
		}
		// a minor number of 10 or more stays below the next major version
		server = startStandIn(port, "0.11.0");
		try {
			assertEquals(0, Update.check());
		} finally {
			server.destroy();
			server.waitFor();
		}
		try {
			Update.check();
			fail("no server, no answer");
		} catch (IOException e) {
			// the window shows nothing then
		}
	}
}
