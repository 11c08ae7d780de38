package example.clinic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.Map;
import java.util.UUID;

/**
 * Clinic server stand-in, the account's own paths: verification codes (sent by SMS on the real
 * server, here made at random, printed on the console and kept per phone in "verify_codes"),
 * registration, finding and changing the password, the doctor's details (edit_info), the
 * certificate photos (commit_verify) and the list of medical histories ("sicks").
 */
class RegisterRoutes {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(ClinicServer s) {
		s.route("/api/common/get_verify_code", req -> sendCode(req, false));
		s.route("/api/common/get_doctor_verify_code", req -> sendCode(req, true));
		s.route("/api/common/verify_doctor_phone_code", RegisterRoutes::register);
		s.route("/api/password/doctor_reset", RegisterRoutes::reset);
		s.route("/api/password/doctor_change", RegisterRoutes::change);
		s.route("/api/doctor/edit_info", RegisterRoutes::editInfo);
		s.route("/api/doctor/commit_verify", RegisterRoutes::commitVerify);
		s.route("/api/medical_history/list_all", RegisterRoutes::listSick);
	}

	/** A fresh code for mobile_phone; is_reg tells whether the phone has an account. A reset code needs one. */
	static Object sendCode(Request req, boolean forReset) {
		String phone = req.param("mobile_phone");
		if (phone == null || phone.trim().isEmpty()) return ClinicServer.fail(1, "手机号码不能为空");
		if (!phone.matches("1\\d{10}")) return ClinicServer.fail(1, "手机号码格式不正确");
		ClinicData data = req.server().data;
		boolean registered = data.find("accounts", "mobile_phone", phone) != null;
		if (forReset && !registered) return ClinicServer.fail(1, "该手机号码尚未注册");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		synchronized (data) {
			JsonObject c = data.find("verify_codes", "mobile_phone", phone);
			if (c == null) {
				c = new JsonObject();
				c.addProperty("mobile_phone", phone);
				data.list("verify_codes").add(c);
			}
			c.addProperty("verify_code", code);
		}
		System.out.println("clinic: verification code for " + phone + ": " + code);
		Map<String, Object> m = ClinicServer.ok();
		m.put("is_reg", registered ? 1 : 0);
		return m;
	}

	/** Takes the code sent to the phone: true (and used up) when it matches. */
	private static boolean useCode(ClinicData data, String phone, String code) {
		synchronized (data) {
			JsonObject c = data.find("verify_codes", "mobile_phone", phone);
			if (c == null || code == null || !code.trim().equals(c.get("verify_code").getAsString())) return false;
			data.list("verify_codes").remove(c);
			return true;
		}
	}

	/** mobile_phone + verify_code + password: a new doctor account (user_type "0": details to fill), signed in. */
	static Object register(Request req) {
		ClinicData data = req.server().data;
		String phone = req.param("mobile_phone");
		String password = req.param("password");
		if (phone == null || phone.isEmpty()) return ClinicServer.fail(1, "手机号码不能为空");
		if (password == null || password.length() < 6) return ClinicServer.fail(1, "密码必须在6-18位");
		synchronized (data) {
			if (data.find("accounts", "mobile_phone", phone) != null) return ClinicServer.fail(1, "此号码已经注册过，请不要重复注册");
			if (!useCode(data, phone, req.param("verify_code"))) return ClinicServer.fail(1, "验证码错误");
			JsonObject a = new JsonObject();
			a.addProperty("id", data.nextId());
			a.addProperty("mobile_phone", phone);
			a.addProperty("password", password);
			a.addProperty("user_type", "0");
			for (String k : new String[] { "true_name", "gender", "hospital", "major", "title", "age", "birthday", "avatar_small" }) {
				a.addProperty(k, "");
			}
			a.addProperty("status", "0");
			String hash = UUID.randomUUID().toString().replace("-", "");
			a.addProperty("hash", hash);
			data.list("accounts").add(a);
			Map<String, Object> m = ClinicServer.ok();
			m.put("hash", hash);
			return m;
		}
	}

	/** mobile_phone + verify_code + new_password: the password replaced, the session ended. */
	static Object reset(Request req) {
		ClinicData data = req.server().data;
		String phone = req.param("mobile_phone");
		String password = req.param("new_password");
		JsonObject a = data.find("accounts", "mobile_phone", phone);
		if (a == null) return ClinicServer.fail(1, "该手机号码尚未注册");
		if (password == null || password.length() < 6) return ClinicServer.fail(1, "新密码必须在6-18位");
		if (!useCode(data, phone, req.param("verify_code"))) return ClinicServer.fail(1, "验证码错误");
		a.addProperty("password", password);
		a.remove("hash");
		return ClinicServer.ok(null);
	}

	/** hash + old_password + new_password + confirm_password: the signed-in doctor's password replaced. */
	static Object change(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		String password = req.param("new_password");
		if (!a.get("password").getAsString().equals(req.param("old_password"))) return ClinicServer.fail(1, "原密码错误");
		if (password == null || password.length() < 6) return ClinicServer.fail(1, "新密码必须在6-18位");
		if (!password.equals(req.param("confirm_password"))) return ClinicServer.fail(1, "两次输入的密码不一致");
		a.addProperty("password", password);
		return ClinicServer.ok(null);
	}

	/** The doctor's details and work schedule, stored on the account for user_info; a new doctor becomes a doctor (user_type "1"). */
	static Object editInfo(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		synchronized (req.server().data) {
			for (String k : new String[] { "true_name", "gender", "birthday", "hospital", "major", "title" }) {
				String v = req.param(k);
				a.addProperty(k, v == null ? "" : v.trim());
			}
			a.addProperty("age", age(a.get("birthday").getAsString()));
			String avatar = req.param("avatar_url");
			if (avatar != null && !avatar.isEmpty()) a.addProperty("avatar_small", avatar);
			JsonObject schedule = new JsonObject();
			for (String half : new String[] { "morning", "afternoon" }) {
				for (int day = 1; day <= 7; day++) {
					String v = req.param(half + day);
					schedule.addProperty(half + day, "1".equals(v) ? 1 : 0);
				}
			}
			a.add("work_schedule", schedule);
			if ("0".equals(a.get("user_type").getAsString())) a.addProperty("user_type", "1");
		}
		return ClinicServer.ok(null);
	}

	/** Age in whole years from a birthday "yyyy-M-d", "" when there is none. */
	private static String age(String birthday) {
		String[] p = birthday.split("-");
		if (p.length != 3) return "";
		try {
			LocalDate born = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
			return String.valueOf(Period.between(born, LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** hash + pic_urls (a JSON array of uploaded photo URLs): kept on the account as its certificate photos. */
	static Object commitVerify(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		JsonArray pics = new JsonArray();
		try {
			for (JsonElement e : JsonParser.parseString(req.param("pic_urls")).getAsJsonArray()) {
				if (!e.getAsString().isEmpty()) pics.add(e.getAsString());
			}
		} catch (RuntimeException e) {
			return ClinicServer.fail(1, "照片地址格式不正确");
		}
		if (pics.size() == 0) return ClinicServer.fail(1, "请上传认证照片");
		a.add("pic_urls", pics);
		return ClinicServer.ok(null);
	}

	/** The medical histories of the seed's "sicks", for a signed-in doctor, in "list". */
	static Object listSick(Request req) {
		if (req.account() == null) return ClinicServer.relogin();
		Map<String, Object> m = ClinicServer.ok();
		m.put("list", req.server().data.list("sicks"));
		return m;
	}
}
