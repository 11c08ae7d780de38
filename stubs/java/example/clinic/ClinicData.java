package example.clinic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The clinic server stand-in's in-memory state: the top-level arrays of
 * stubs/clinic-seed.json (read relative to the project root), changed by the routes.
 */
public class ClinicData {
	public static final String SEED = "stubs/clinic-seed.json";

	private final JsonObject root;
	private long lastId;

	public ClinicData() throws IOException {
		root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : root.entrySet()) {
			if (!e.getValue().isJsonArray()) continue;
			for (JsonElement o : e.getValue().getAsJsonArray()) {
				if (o.isJsonObject() && o.getAsJsonObject().has("id")) {
					try {
						lastId = Math.max(lastId, o.getAsJsonObject().get("id").getAsLong());
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	/** A top-level array of the seed, created empty if absent. */
	public synchronized JsonArray list(String name) {
		JsonElement e = root.get(name);
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			root.add(name, e);
		}
		return e.getAsJsonArray();
	}

	/** A fresh id, above every id of the seed. */
	public synchronized long nextId() {
		return ++lastId;
	}

	/** The first object of the list whose key has this value (compared as text), else null. */
	public synchronized JsonObject find(String list, String key, String value) {
		if (value == null) return null;
		for (JsonElement e : list(list)) {
			if (!e.isJsonObject()) continue;
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && value.equals(v.isJsonPrimitive() ? v.getAsString() : v.toString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
