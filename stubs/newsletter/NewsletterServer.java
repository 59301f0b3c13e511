// Small replacement of the newsletter subscription service that Newsletter_F posts to
// (R.string.newsletter_url). POST /newsletter/subscribe with the form field "email" records the
// address and answers 200; a missing or invalid address answers 400.
// Run: java newsletter.NewsletterServer [port (8797)] [file the addresses are appended to]
package newsletter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NewsletterServer {

	public static final int DEFAULT_PORT = 8797;

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private final List<String> mAddresses = new ArrayList<String>();
	private final String mFile;
	private HttpServer mServer;

	// file: where addresses are appended, or null
	public NewsletterServer(String file) {
		mFile = file;
	}

	public void start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/newsletter/subscribe", exchange -> {
			try {
				handle(exchange);
			} finally {
				exchange.close();
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized List<String> getAddresses() {
		return new ArrayList<String>(mAddresses);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String email = formField(exchange.getRequestBody(), "email");
		if (email == null || !EMAIL.matcher(email).matches()) {
			answer(exchange, 400, "invalid email");
			return;
		}
		record(email);
		answer(exchange, 200, "subscribed");
	}

	private synchronized void record(String email) throws IOException {
		mAddresses.add(email);
		if (mFile != null) {
			try (Writer out = new FileWriter(mFile, StandardCharsets.UTF_8, true)) {
				out.write(email + "\n");
			}
		}
	}

	private static String formField(InputStream body, String name) throws IOException {
		String form = new String(body.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				try {
					return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim();
				} catch (IllegalArgumentException e) {
					return null; // malformed %-escape
				}
			}
		}
		return null;
	}

	private static void answer(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new NewsletterServer(args.length > 1 ? args[1] : null).start(port);
		System.out.println("Newsletter service on http://localhost:" + port + "/newsletter/subscribe");
	}
}
