package example.clinic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Clinic server stand-in, the chat with a patient and the friend requests: a sent message is
 * stored into "messages" (listed by /api/doctor_msg/list_all in NewsRoutes); the consultation
 * time a patient bought with a doctor ("chat_times": surplus_time in seconds, and started, the
 * second the doctor began the billing, 0 before) runs down from the start; agreeing to a friend
 * request (a notice with msg_func "add_friend") turns it into an agreed one ("agree_friend").
 */
class ChatRoutes {

	static void register(ClinicServer s) {
		s.route("/api/doctor_msg/add", ChatRoutes::add);
		s.route("/api/doctor_msg/surplus_time", ChatRoutes::surplusTime);
		s.route("/api/doctor_msg/update_chat_status", ChatRoutes::startChat);
		s.route("/api/doctor_user/agree_friend_req", ChatRoutes::agreeFriend);
	}

	/** A success that carries only its msg. */
	private static Object done(String msg) {
		return ClinicServer.fail(0, msg);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String text(JsonObject o, String key) {
		JsonElement v = o == null ? null : o.get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	/** The patient, doctor or account with this id. */
	private static JsonObject person(ClinicData data, String id) {
		for (String list : new String[] { "patients", "accounts", "doctors" }) {
			JsonObject p = data.find(list, "id", id);
			if (p != null) return p;
		}
		return null;
	}

	/** Stores a chat message from the signed-in doctor to to_user_id. */
	static Object add(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		String to = req.param("to_user_id");
		String content = req.param("content");
		JsonObject peer = person(req.server().data, to);
		if (peer == null) return ClinicServer.fail(1, "没有这个用户");
		if (content == null || content.trim().isEmpty()) return ClinicServer.fail(1, "不能发送空消息");
		JsonObject m = new JsonObject();
		m.addProperty("id", req.server().data.nextId());
		m.addProperty("type", "3");
		m.addProperty("user_id", a.get("id").getAsLong());
		m.addProperty("true_name", text(a, "true_name"));
		m.addProperty("avatar_small", text(a, "avatar_small"));
		m.addProperty("to_user_id", peer.get("id").getAsLong());
		m.addProperty("to_true_name", text(peer, "true_name"));
		m.addProperty("to_avatar_small", text(peer, "avatar_small"));
		m.addProperty("content", content);
		m.addProperty("time", Long.toString(now()));
		m.addProperty("msg_type", req.param("type"));
		m.addProperty("msg_func", "");
		synchronized (req.server().data) {
			req.server().data.list("messages").add(m);
		}
		return done("发送成功");
	}

	/** The doctor's time record with this patient, else null. */
	private static JsonObject chatTime(Request req, JsonObject doctor) {
		String user = req.param("user_id");
		for (JsonElement e : req.server().data.list("chat_times")) {
			JsonObject t = e.getAsJsonObject();
			if (text(t, "doctor_id").equals(text(doctor, "id")) && text(t, "user_id").equals(user)) return t;
		}
		return null;
	}

	/** Seconds left: the bought time, less what has run since the billing started. */
	private static long left(JsonObject t) {
		if (t == null) return 0;
		long started = t.get("started").getAsLong();
		long left = t.get("surplus_time").getAsLong() - (started > 0 ? now() - started : 0);
		return Math.max(0, left);
	}

	static Object surplusTime(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		Map<String, Object> m = ClinicServer.ok(null);
		m.put("surplus_time", left(chatTime(req, a)));
		return m;
	}

	/** appointment_status 0 starts the billing of the patient's bought time (once; a second start keeps the first). */
	static Object startChat(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		if (!"0".equals(req.param("appointment_status"))) return ClinicServer.fail(1, "没有这个诊疗状态");
		JsonObject t = chatTime(req, a);
		if (left(t) <= 0) return ClinicServer.fail(1, "病人还没有购买时间，请提示病人充值");
		if (t.get("started").getAsLong() == 0) t.addProperty("started", now());
		return done("开始计时");
	}

	/** Agrees to the add_friend request that user_id sent to the signed-in doctor, who then has user_id among his patients. */
	static Object agreeFriend(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		String user = req.param("user_id");
		String me = text(a, "id");
		synchronized (req.server().data) {
			for (JsonElement e : req.server().data.list("messages")) {
				JsonObject m = e.getAsJsonObject();
				if ("add_friend".equals(text(m, "msg_func")) && text(m, "user_id").equals(user) && text(m, "to_user_id").equals(me)) {
					m.addProperty("msg_func", "agree_friend");
					if (!DoctorRoutes.follows(req.server().data, user, me)) {
						JsonObject f = new JsonObject();
						f.addProperty("user_id", user);
						f.addProperty("doctor_id", me);
						req.server().data.list("follows").add(f);
					}
					return done("已同意");
				}
			}
		}
		return ClinicServer.fail(1, "没有这个好友请求");
	}
}
