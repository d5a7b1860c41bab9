// A stand-in for the update server, serving the version file MeroX.version (JDK only).
//
// Start: java stubs/UpdateServer.java PORT VERSION SITE
// It listens on 127.0.0.1:PORT and answers a GET whose path ends with "/MeroX.version" with two
// lines, VERSION and SITE. Update.check keeps its URL; point the JVM at this server with
// -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT, so requests arrive with the absolute URI.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer
{
	public static void main(String[] args) throws IOException
	{
		if (args.length != 3)
		{
			System.err.println("Usage: java stubs/UpdateServer.java PORT VERSION SITE");
			System.exit(1);
		}
		int port = Integer.parseInt(args[0]);
		final byte[] body = (args[1] + "\n" + args[2] + "\n").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// The context is "/" and the path is checked here, since a proxied request carries the
		// absolute URI (http://www.update-server.example/MeroX.version).
		server.createContext("/", (HttpExchange exchange) ->
		{
			String path = exchange.getRequestURI().getPath();
			if (exchange.getRequestMethod().equals("GET") && path != null && path.endsWith("/MeroX.version"))
			{
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream os = exchange.getResponseBody())
				{
					os.write(body);
				}
			}
			else
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();
		System.out.println("UpdateServer on 127.0.0.1:" + port + " serving version " + args[1]);
	}
}
