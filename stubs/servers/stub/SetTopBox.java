package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the home set-top box: a loopback HTTP server. A POST of "getToken" answers
 * "mac=<its MAC>&md5_ip=<MD5 of its address>"; a POST of "Session=<token>&SetChannel=<no>" whose
 * token is the MD5 of "8340B" + MAC + md5_ip sets its channel and answers 200, any other session
 * is refused with 403.
 */
public class SetTopBox {

	private final HttpServer server;
	private volatile String channel = "";

	public SetTopBox(int port, final String mac) throws IOException {
		InetAddress address = InetAddress.getLoopbackAddress();
		final String md5Ip = md5(address.getHostAddress());
		final String session = md5("8340B" + mac + md5Ip);
		server = HttpServer.create(new InetSocketAddress(address, port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer = null;
			if (body.equals("getToken")) {
				answer = "mac=" + mac + "&md5_ip=" + md5Ip;
			} else if (body.startsWith("Session=" + session + "&SetChannel=")) {
				channel = body.substring(body.indexOf("&SetChannel=") + 12);
				answer = "SetChannel=" + channel;
			}
			byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 403 : 200, answer == null ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
	}

	/** The channel the box shows, "" before any change. */
	public String getChannel() {
		return channel;
	}

	public void stop() {
		server.stop(0);
	}

	/** Lower-case hex of the MD5 digest, 32 digits with leading zeros. */
	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
