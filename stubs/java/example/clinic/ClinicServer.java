package example.clinic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the clinic server that the app talks to (hosts such as clinic.example):
 * an HTTP server on 127.0.0.1 that answers the app's paths from in-memory data seeded
 * from stubs/clinic-seed.json. Each area registers its paths in its own XxxRoutes.java.
 */
public class ClinicServer {

	public interface Route {
		Object handle(Request req) throws Exception;
	}

	/** Prefix of the GET paths at which uploaded files are served back. */
	public static final String FILES = "/files/";

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final ClinicData data;
	final File uploads;
	private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private HttpServer http;
	private ExecutorService pool;

	public ClinicServer() throws IOException {
		data = new ClinicData();
		uploads = Files.createTempDirectory("clinic-uploads").toFile();
		uploads.deleteOnExit();
		AccountRoutes.register(this);
		AttachRoutes.register(this);
		DoctorRoutes.register(this);
		RegisterRoutes.register(this);
		CenterRoutes.register(this);
		WalletRoutes.register(this);
		NewsRoutes.register(this);
		ChatRoutes.register(this);
		OrderRoutes.register(this);
		ExpertRoutes.register(this);
	}

	public static ClinicServer start(int port) throws IOException {
		ClinicServer s = new ClinicServer();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public void route(String path, Route r) {
		routes.put(path, r);
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 0);
		m.put("msg", "ok");
		m.put("data", data);
		return m;
	}

	/** code 0 and no data: the caller puts the keys its daoimpl reads. */
	public static Map<String, Object> ok() {
		return fail(0, "ok");
	}

	/** code 0 with the rows under "list", as the list daoimpls read them. */
	public static Map<String, Object> list(Object rows) {
		Map<String, Object> m = ok();
		m.put("list", rows);
		return m;
	}

	/** code 2: the hash signs no account in. */
	public static Map<String, Object> relogin() {
		return fail(2, "登录已失效，请重新登录");
	}

	/** The string at key, "" when absent. */
	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	public static Map<String, Object> fail(int code, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("msg", msg);
		return m;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			System.out.println("clinic: " + ex.getRequestMethod() + " " + ex.getRequestURI());
			if (path.startsWith(FILES)) {
				File f = new File(uploads, path.substring(FILES.length()));
				if (f.isFile() && f.getParentFile().equals(uploads)) {
					send(ex, 200, Files.readAllBytes(f.toPath()), contentType(f.getName()));
				} else {
					send(ex, 404, new byte[0], "text/plain");
				}
				return;
			}
			Route r = routes.get(path);
			if (r == null && path.endsWith("/")) r = routes.get(path.substring(0, path.length() - 1));
			if (r == null) {
				send(ex, 404, GSON.toJson(fail(404, "no such path: " + path)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
				return;
			}
			Object reply = r.handle(new Request(this, ex));
			send(ex, 200, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, GSON.toJson(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} finally {
			ex.close();
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ClinicServer s = start(port);
		System.out.println("Clinic server stand-in at " + s.url() + " (set -Dclinic.server=" + s.url() + ")");
		Thread.currentThread().join();
	}
}
