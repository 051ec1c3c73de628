/*
 * Stand-in for the app maker's server (www.appmaker.example and www.vendor.example), which cannot
 * be had. That server commands the app, so it is not rebuilt: this one only speaks the protocol
 * that RemoteDataTask reads and sends the answers its operator gives it.
 * - data_locations.html: the operator's answer, or else status "ok" with the getcount.html and
 *   getmessage.html addresses beside it on the same host.
 * - any other page: the operator's answer for it (status ok, message, messageremember,
 *   buyremember, errquit or disableapp with title, message, uniqueid, packagename), or an empty
 *   reply, which the app takes as no answer.
 * Every post it receives (the start calls and the capture-method reports) is recorded.
 * Run: java appmaker.MakerServer [port]; then each line "page json" on stdin sets an answer
 * ("getmessage {...}"), and each post received is printed.
 */
package appmaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MakerServer {

	/** One post received: the host it was sent to, its path and its form fields. */
	public static class Report {
		public final String host, path;
		public final Map<String, String> form;

		Report(String host, String path, Map<String, String> form) {
			this.host = host;
			this.path = path;
			this.form = form;
		}

		public String toString() {
			return host + path + " " + form;
		}
	}

	public final List<Report> reports = new CopyOnWriteArrayList<Report>();
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final HttpServer http;
	/** Where each post received is printed, if anywhere. */
	public PrintStream log;

	/** Listens on the loopback address at the port (80 for the app's http addresses). */
	public MakerServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/**
	 * The operator's answer for a page ("data_locations", "getmessage", ...): the JSON text sent,
	 * or null to take it back.
	 */
	public void answer(String page, String json) {
		if (json == null) answers.remove(page);
		else answers.put(page, json);
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : read(exchange.getRequestBody()).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		Report report = new Report(host, path, form);
		reports.add(report);
		if (log != null) log.println("received: " + report);

		String dir = path.substring(0, path.lastIndexOf('/') + 1);
		String page = path.substring(dir.length()).replaceFirst("\\.html$", "");
		String body = answers.get(page);
		if (body == null && page.equals("data_locations")) {
			String here = "http://" + host + dir;
			body = "{\"status\":\"ok\",\"data\":{\"getcount\":\"" + here + "getcount.html\",\"getmessage\":\"" + here + "getmessage.html\"}}";
		}
		byte[] out = (body == null ? "" : body).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
		return bytes.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		MakerServer server = new MakerServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		server.log = System.out;
		BufferedReader operator = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = operator.readLine()) != null) {
			String[] parts = line.trim().split("\\s+", 2);
			if (parts.length == 2) server.answer(parts[0], parts[1]);
		}
		server.stop();
	}
}
