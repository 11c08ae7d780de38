package example.clinic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Clinic server stand-in, the appointment orders ("orders") between a patient (user_id), the
 * doctor who takes the request (doctor_id) and the expert it goes to (expert_id), and how they
 * move: 2 waits for the doctor's review; the doctor's approve moves it to 3 (with the doctor's
 * opinion and photos), the doctor's decline back to 1 (with the reason); 3 waits for the expert,
 * 4 for the patient's payment, 5 for the treatment, whose timer (/api/diagnosis/treatment) spends
 * the order's surplus_time; the result sent moves it to 6, finished. The photos that the seeded
 * orders name under /files/ are written into the served files at start (a plain coloured picture
 * each). Other areas reuse the store: list(req, party), ownOrder(), move() and done().
 */
class OrderRoutes {
	static final String ORDERS = "orders";

	static void register(ClinicServer s) {
		s.route("/api/appointment/doctor_list_all", req -> list(req, "doctor_id"));
		s.route("/api/appointment/detail", OrderRoutes::detail);
		s.route("/api/appointment/doctor_approve", OrderRoutes::approve);
		s.route("/api/appointment/doctor_unapprove", OrderRoutes::unapprove);
		s.route("/api/appointment/commit_result", OrderRoutes::commitResult);
		s.route("/api/diagnosis/treatment", OrderRoutes::treatment);
		s.route("/api/diagnosis/surplus_time", OrderRoutes::surplusTime);
		int n = 0;
		for (JsonElement e : s.data.list(ORDERS)) {
			for (String key : new String[] { "user_medical_history_urls", "doctor_medical_history_urls" }) {
				for (JsonElement u : urls(e.getAsJsonObject(), key)) {
					String url = u.getAsString();
					if (!url.contains(ClinicServer.FILES)) continue;
					File f = new File(s.uploads, url.substring(url.indexOf(ClinicServer.FILES) + ClinicServer.FILES.length()));
					if (!f.exists()) writePhoto(f, n++);
				}
			}
		}
	}

	private static void writePhoto(File f, int n) {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((n * 0.17f) % 1f, 0.35f, 0.9f));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		try {
			ImageIO.write(img, "png", f);
			f.deleteOnExit();
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static JsonArray urls(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** The stored order with this id, else null. */
	static JsonObject order(ClinicServer s, String id) {
		return s.data.find(ORDERS, "id", id);
	}

	/** The order of this id if the account is its doctor or its expert, else null. */
	static JsonObject mine(Request req, JsonObject account) {
		JsonObject o = order(req.server(), req.param("id"));
		String me = DoctorRoutes.me(account);
		if (o == null || !(me.equals(ClinicServer.str(o, "doctor_id")) || me.equals(ClinicServer.str(o, "expert_id")))) return null;
		return o;
	}

	private static String name(ClinicData d, String id) {
		JsonObject p = d.find("accounts", "id", id);
		if (p == null) p = d.find("doctors", "id", id);
		if (p == null) p = d.find("patients", "id", id);
		return p == null ? "" : ClinicServer.str(p, "true_name");
	}

	/** An order as DingdanEntity reads it: the stored keys, plus the names of the three parties, the doctor's avatar and the photo counts. */
	static JsonObject json(ClinicData d, JsonObject o) {
		JsonObject j = o.deepCopy();
		j.addProperty("doctor_name", name(d, ClinicServer.str(o, "doctor_id")));
		j.addProperty("expert_name", name(d, ClinicServer.str(o, "expert_id")));
		j.addProperty("sick_name", name(d, ClinicServer.str(o, "user_id")));
		JsonObject doctor = d.find("accounts", "id", ClinicServer.str(o, "doctor_id"));
		j.addProperty("doctor_avatar_small", doctor == null ? "" : ClinicServer.str(doctor, "avatar_small"));
		j.addProperty("user_medical_history_num", urls(o, "user_medical_history_urls").size());
		j.addProperty("doctor_medical_history_num", urls(o, "doctor_medical_history_urls").size());
		j.addProperty("surplus_time", surplus(o));
		return j;
	}

	/**
	 * The signed-in account's orders (party "doctor_id" or "expert_id") of the status asked,
	 * latest change first, under "list"; paged by start/limit when they are sent.
	 */
	static Object list(Request req, String party) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		ClinicData d = req.server().data;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		synchronized (d) {
			for (JsonElement e : d.list(ORDERS)) {
				JsonObject o = e.getAsJsonObject();
				if (DoctorRoutes.me(a).equals(ClinicServer.str(o, party)) && ClinicServer.str(o, "status").equals(req.param("status"))) {
					rows.add(o);
				}
			}
			rows.sort(Comparator.comparingLong((JsonObject o) -> o.get("update_time").getAsLong())
					.thenComparingLong(o -> o.get("id").getAsLong()).reversed());
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject o : DoctorRoutes.page(rows, req)) out.add(json(d, o));
			return ClinicServer.list(out);
		}
	}

	static Object detail(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		synchronized (req.server().data) {
			JsonObject o = mine(req, a);
			if (o == null) return ClinicServer.fail(1, "订单不存在");
			return ClinicServer.ok(json(req.server().data, o));
		}
	}

	/** code 0 with this msg and no data (the app shows the msg). */
	static Map<String, Object> done(String msg) {
		Map<String, Object> m = ClinicServer.ok();
		m.put("msg", msg);
		return m;
	}

	/** Moves the order to the status and stamps update_time. */
	static void move(JsonObject o, int status) {
		o.addProperty("status", status);
		o.addProperty("update_time", now());
	}

	/**
	 * The order of param id in this status, the signed-in account being its doctor (or, unless
	 * doctorOnly, its expert); else the fail reply (a Map) to answer.
	 */
	static Object ownOrder(Request req, int status, boolean doctorOnly) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		JsonObject o = mine(req, a);
		if (o == null || doctorOnly && !DoctorRoutes.me(a).equals(ClinicServer.str(o, "doctor_id"))) return ClinicServer.fail(1, "订单不存在");
		if (o.get("status").getAsInt() != status) return ClinicServer.fail(3, "订单状态已改变，请刷新");
		return o;
	}

	static Object approve(Request req) {
		synchronized (req.server().data) {
			Object r = ownOrder(req, 2, true);
			if (!(r instanceof JsonObject)) return r;
			String description = req.param("description");
			if (description == null || description.trim().isEmpty()) return ClinicServer.fail(1, "请输入意见");
			JsonArray pics = new JsonArray();
			String p = req.param("pic_urls");
			if (p != null && !p.trim().isEmpty()) {
				try {
					pics = JsonParser.parseString(p).getAsJsonArray();
				} catch (RuntimeException e) {
					return ClinicServer.fail(1, "图片列表格式错误");
				}
			}
			JsonObject o = (JsonObject) r;
			o.addProperty("doctor_remark", description.trim());
			o.add("doctor_medical_history_urls", pics);
			move(o, 3);
			return done("审核通过，已提交专家");
		}
	}

	static Object unapprove(Request req) {
		synchronized (req.server().data) {
			Object r = ownOrder(req, 2, true);
			if (!(r instanceof JsonObject)) return r;
			String description = req.param("description");
			if (description == null || description.trim().isEmpty()) return ClinicServer.fail(1, "请输入拒绝理由");
			JsonObject o = (JsonObject) r;
			o.addProperty("doctor_remark", description.trim());
			move(o, 1);
			return done("已拒绝该申请");
		}
	}

	/** Seconds left of the order's treatment: the stored surplus_time less the running stretch. */
	static long surplus(JsonObject o) {
		long left = o.has("surplus_time") ? o.get("surplus_time").getAsLong() : 0;
		if (o.has("running_since")) left -= now() - o.get("running_since").getAsLong();
		return Math.max(0, left);
	}

	/** appointment_status 0 starts or continues the timer, 1 pauses it, 2 ends the treatment. */
	static Object treatment(Request req) {
		synchronized (req.server().data) {
			Object r = ownOrder(req, 5, false);
			if (!(r instanceof JsonObject)) return r;
			JsonObject o = (JsonObject) r;
			String st = req.param("appointment_status");
			int was = o.has("treatment_status") ? o.get("treatment_status").getAsInt() : -1;
			if (was == 2) return ClinicServer.fail(3, "诊疗已结束");
			if ("0".equals(st)) {
				if (surplus(o) <= 0) return ClinicServer.fail(4, "诊疗时间已用完");
				if (was != 0) o.addProperty("running_since", now());
			} else if ("1".equals(st) || "2".equals(st)) {
				o.addProperty("surplus_time", surplus(o));
				o.remove("running_since");
			} else {
				return ClinicServer.fail(1, "参数错误");
			}
			o.addProperty("treatment_status", Integer.parseInt(st));
			o.addProperty("update_time", now());
			return done("ok");
		}
	}

	/** The seconds left as "surplus_time" and the timer's state as "status" (-1 not started, 0 running, 1 paused, 2 ended), at the top level. */
	static Object surplusTime(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		synchronized (req.server().data) {
			JsonObject o = mine(req, a);
			if (o == null) return ClinicServer.fail(1, "订单不存在");
			Map<String, Object> m = done("ok");
			m.put("surplus_time", surplus(o));
			m.put("status", o.has("treatment_status") ? o.get("treatment_status").getAsInt() : -1);
			return m;
		}
	}

	/** The conclusion and duration of a treatment; the order is finished. */
	static Object commitResult(Request req) {
		synchronized (req.server().data) {
			Object r = ownOrder(req, 5, false);
			if (!(r instanceof JsonObject)) return r;
			String conclusion = req.param("conclusion");
			if (conclusion == null || conclusion.trim().isEmpty()) return ClinicServer.fail(1, "请输入诊疗小结");
			JsonObject o = (JsonObject) r;
			o.addProperty("surplus_time", surplus(o));
			o.remove("running_since");
			o.addProperty("treatment_status", 2);
			o.addProperty("conclusion", conclusion.trim());
			o.addProperty("duration", DoctorRoutes.toInt(req.param("duration"), 0));
			o.addProperty("end_time", now());
			move(o, 6);
			return done("诊疗小结已提交");
		}
	}
}
