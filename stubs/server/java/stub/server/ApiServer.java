// Stands in for the shop's API server (http://<host>/api/<service>.php) and for the crash-report server.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Paths: /api/&lt;service&gt; (services registered with {@link #on}), /page/&lt;name&gt; (HTML from
 * {@link #onPage}, else the seed's "pages" text of that name), /img/&lt;anything&gt; (one placeholder
 * PNG, placeholder.png), /crash/ (the crash-report endpoint, {@link #onCrash}). Any method is accepted.
 */
public class ApiServer {
	public final Store store;
	private final HttpServer http;
	private final Map<String, Service> services = new HashMap<>();
	private final Map<String, Service> pages = new HashMap<>();
	private Service crash;
	private static byte[] png;

	private ApiServer(int port) throws Exception {
		store = Store.load();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		HomeApi.register(this);
		BrowseApi.register(this);
		AccountApi.register(this);
		CartApi.register(this);
		PlacesApi.register(this);
		RegisterApi.register(this);
		CrashApi.register(this);
		CheckoutApi.register(this);
		SettingsApi.register(this);
		GoodsApi.register(this);
		OrdersApi.register(this);
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with a fresh Store from the seed. */
	public static ApiServer start(int port) throws Exception {
		ApiServer server = new ApiServer(port);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:&lt;port&gt;" */
	public String host() {
		return "http://127.0.0.1:" + port();
	}

	public String apiUrl() {
		return host() + "/api/";
	}

	public String crashUrl() {
		return host() + "/crash/";
	}

	public void stop() {
		http.stop(0);
	}

	public void on(String service, Service s) {
		services.put(service, s);
	}

	public void onPage(String name, Service s) {
		pages.put(name, s);
	}

	public void onCrash(Service s) {
		crash = s;
	}

	public static void main(String[] args) throws Exception {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("mrbee.api=" + server.apiUrl());
		System.out.println("mrbee.crash=" + server.crashUrl());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] parts = path.split("/", 3);
			String kind = parts.length > 1 ? parts[1] : "";
			String name = parts.length > 2 ? parts[2] : "";
			if (kind.equals("img")) {
				reply(ex, 200, "image/png", placeholder());
				return;
			}
			Service s = kind.equals("api") ? services.get(name) : kind.equals("page") ? pages.get(name)
					: kind.equals("crash") ? crash : null;
			Object result;
			if (s != null) {
				Req req = new Req(name, ex);
				synchronized (store) {
					result = s.handle(req);
				}
			} else if (kind.equals("page") && store.obj("pages").has(name)) {
				result = store.obj("pages").optString(name);
			} else {
				reply(ex, 404, "text/plain; charset=utf-8", ("no such service: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String text = result == null ? "null" : result.toString();
			boolean html = !(result instanceof JSONObject || result instanceof JSONArray) && text.startsWith("<");
			reply(ex, 200, html ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
					absolute(text).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Makes the relative picture and page paths of a reply ("/img/..", "/page/..") absolute. */
	private String absolute(String text) {
		String h = host();
		String eh = h.replace("/", "\\/");
		for (String dir : new String[] { "img", "page" }) {
			text = text.replace("\"/" + dir + "/", "\"" + h + "/" + dir + "/")
					.replace("\"\\/" + dir + "\\/", "\"" + eh + "\\/" + dir + "\\/");
		}
		return text;
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The placeholder picture (placeholder.png beside the seed), read once. */
	private static synchronized byte[] placeholder() throws IOException {
		if (png == null) {
			try (InputStream in = ApiServer.class.getResourceAsStream("/placeholder.png")) {
				png = in.readAllBytes();
			}
		}
		return png;
	}
}
