// A stand-in for the update server, serving the version file MeroX.version over HTTPS (JDK only).
//
// Start: java stubs/UpdateServer.java PORT VERSION SITE
// It listens on 127.0.0.1:PORT as the HTTPS proxy of the program: it takes the CONNECT to
// www.update-server.example:443, answers the tunnel itself with TLS and answers a GET whose path
// ends with "/MeroX.version" with two lines, VERSION and SITE. Update.check keeps its URL; point
// the JVM at this server with -Dhttps.proxyHost=localhost -Dhttps.proxyPort=PORT. Its self-signed
// certificate for www.update-server.example is made once with keytool and kept in
// update-server.p12 (password changeit) in the temp folder; the JVM trusts it with
// -Djavax.net.ssl.trustStore=THAT_FILE -Djavax.net.ssl.trustStorePassword=changeit.

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class UpdateServer
{
	private static final String HOST = "www.update-server.example";
	private static final char[] PASSWORD = "changeit".toCharArray();

	public static void main(String[] args) throws Exception
	{
		if (args.length != 3)
		{
			System.err.println("Usage: java stubs/UpdateServer.java PORT VERSION SITE");
			System.exit(1);
		}
		int port = Integer.parseInt(args[0]);
		byte[] body = (args[1] + "\n" + args[2] + "\n").getBytes(StandardCharsets.UTF_8);
		File store = new File(System.getProperty("java.io.tmpdir"), "update-server.p12");
		if (!store.exists() && new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "update", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "changeit").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0)
		{
			throw new IOException("keytool could not make " + store);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store))
		{
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		SSLSocketFactory factory = tls.getSocketFactory();

		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("UpdateServer on 127.0.0.1:" + port + " serving version " + args[1] + ", certificate in " + store);
		while (true)
		{
			Socket client = server.accept();
			new Thread(() -> serve(client, factory, body)).start();
		}
	}

	private static void serve(Socket client, SSLSocketFactory factory, byte[] body)
	{
		try (Socket plain = client)
		{
			String[] request = readHead(plain.getInputStream());
			OutputStream out = plain.getOutputStream();
			if (!request[0].equals("CONNECT"))
			{
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			try (Socket secure = factory.createSocket(plain, null, false))
			{
				String[] get = readHead(secure.getInputStream());
				OutputStream tunnel = secure.getOutputStream();
				if (get[0].equals("GET") && get[1].endsWith("/MeroX.version"))
				{
					tunnel.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + body.length
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					tunnel.write(body);
				}
				else
				{
					tunnel.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				}
				tunnel.flush();
			}
		}
		catch (IOException e)
		{
			System.err.println("UpdateServer: " + e);
		}
	}

	/**
	 * Reads a request head up to its empty line, byte by byte so nothing after it is taken;
	 * returns the method and the target of its first line.
	 */
	private static String[] readHead(InputStream in) throws IOException
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read())
		{
			head.write(b);
			if (head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) break;
		}
		String[] first = head.toString(StandardCharsets.US_ASCII).split("\r\n")[0].split(" ");
		return first.length < 2 ? new String[] {"", ""} : first;
	}
}
