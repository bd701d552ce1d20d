/*
 * Stand-in for the Apps4You report server, not the server itself: a small working replacement.
 * It takes the POST at /mobile/action_report.php (form field "report", JSON), prints and keeps
 * the actions it read, and answers {"result":1} for a report it could read, {"result":0}
 * otherwise.
 * Start: java -cp <classes and org.json> apps4u.ReportServer [port]  (port 80 by default, as the
 * app's link names no port; point apps4u.example at this machine, e.g. -Djdk.net.hosts.file).
 */
package apps4u;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportServer implements HttpHandler {

	/** Every action read so far, in the order received. */
	public static final List<JSONObject> actions = Collections.synchronizedList(new ArrayList<JSONObject>());

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/mobile/action_report.php", new ReportServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("Apps4You report server stand-in on port " + port);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int result = 0;
		if ("POST".equals(exchange.getRequestMethod())) {
			try {
				for (String field : read(exchange.getRequestBody()).split("&")) {
					String[] pair = field.split("=", 2);
					if (pair.length == 2 && "report".equals(URLDecoder.decode(pair[0], "UTF-8"))) {
						JSONObject report = new JSONObject(URLDecoder.decode(pair[1], "UTF-8")).getJSONObject("report");
						JSONArray read = report.optJSONArray("actions");
						List<JSONObject> received = new ArrayList<JSONObject>();
						for (int i = 0; read != null && i < read.length(); i++)
							received.add(read.getJSONObject(i));
						for (JSONObject action : received)
							System.out.println("Apps4You action: " + action);
						actions.addAll(received);
						result = 1;
					}
				}
			} catch (JSONException | IllegalArgumentException e) {
				result = 0;
			}
		}
		byte[] answer = ("{\"result\":" + result + "}").getBytes("UTF-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			body.write(buffer, 0, n);
		return body.toString("UTF-8");
	}
}
