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

	/** runs Update.check against the stand-in serving the given version */
	private static int checkAgainst(int port, String version) throws Exception {
		Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/UpdateServer.java",
				"" + port, version, "http://localhost/download").redirectErrorStream(true).start();
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		try {
			return Update.check();
		} finally {
			server.destroy();
			server.waitFor();
		}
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

		assertEquals(1, checkAgainst(port, "1.0.1"));
		assertEquals("http://localhost/download", Update.getDownloadSite());
		assertEquals(0, checkAgainst(port, "1.0.0"));
		// a minor number of 10 or more stays below the next major version
		assertEquals(0, checkAgainst(port, "0.11.0"));
		try {
			Update.check();
			fail("no server, no answer");
		} catch (IOException e) {
			// the window shows nothing then
		}
	}
}
