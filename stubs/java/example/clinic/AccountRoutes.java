package example.clinic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Clinic server stand-in, accounts: the doctor's login (/api/doctor_login) and profile
 * (/api/doctor/user_info), from the seed's "accounts".
 */
class AccountRoutes {
	/** Fields of an account that are not part of the doctor's profile. */
	private static final String[] PRIVATE = { "id", "mobile_phone", "password", "user_type", "hash" };

	static void register(ClinicServer s) {
		s.route("/api/doctor_login", AccountRoutes::login);
		s.route("/api/doctor/user_info", AccountRoutes::userInfo);
	}

	/** mobile_phone + password: a fresh session hash on the account; replies user_type, user_id, hash. */
	static Object login(Request req) {
		JsonObject a = req.server().data.find("accounts", "mobile_phone", req.param("mobile_phone"));
		String password = req.param("password");
		if (a == null || password == null || !password.equals(a.get("password").getAsString())) {
			return ClinicServer.fail(1, "用户名或密码不正确");
		}
		String hash = UUID.randomUUID().toString().replace("-", "");
		a.addProperty("hash", hash);
		Map<String, Object> m = ClinicServer.ok();
		m.put("user_type", a.get("user_type").getAsString());
		m.put("user_id", a.get("id").getAsString());
		m.put("hash", hash);
		return m;
	}

	/** The profile of the account whose hash is sent, as data with doctor_id. */
	static Object userInfo(Request req) {
		JsonObject a = req.account();
		if (a == null) {
			return ClinicServer.relogin();
		}
		return ClinicServer.ok(profile(a));
	}

	static JsonObject profile(JsonObject a) {
		JsonObject p = new JsonObject();
		p.addProperty("doctor_id", a.get("id").getAsString());
		outer:
		for (Map.Entry<String, JsonElement> e : a.entrySet()) {
			for (String k : PRIVATE) {
				if (k.equals(e.getKey())) continue outer;
			}
			p.add(e.getKey(), e.getValue());
		}
		return p;
	}
}
