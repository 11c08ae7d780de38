package example.clinic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clinic server stand-in, doctors and patients: a doctor's info and schedule, follow and unfollow,
 * the recommended doctors, the experts, the signed-in doctor's patients, the patient searches and
 * a patient's medical histories, from the seed's "doctors", "patients" and "follows"
 * ({user_id, doctor_id}: who follows whom).
 */
class DoctorRoutes {

	static void register(ClinicServer s) {
		s.route("/api/doctor/get_doctor_info", DoctorRoutes::doctorInfo);
		s.route("/api/user_doctor/follow", DoctorRoutes::follow);
		s.route("/api/user_doctor/un_follow", DoctorRoutes::unFollow);
		s.route("/api/user_doctor/recommend_list", DoctorRoutes::recommendList);
		s.route("/api/doctor/list_expert", DoctorRoutes::experts);
		s.route("/api/doctor_user/my_patients", DoctorRoutes::myPatients);
		s.route("/api/doctor_user/search", DoctorRoutes::search);
		s.route("/api/user_doctor/search_my", DoctorRoutes::searchMy);
		s.route("/api/doctor_user/list_user_medical_history", DoctorRoutes::medicalHistory);
	}

	static String me(JsonObject account) {
		return account.get("id").getAsString();
	}

	static boolean follows(ClinicData d, String userId, String doctorId) {
		synchronized (d) {
			for (JsonElement e : d.list("follows")) {
				JsonObject f = e.getAsJsonObject();
				if (ClinicServer.str(f, "user_id").equals(userId) && ClinicServer.str(f, "doctor_id").equals(doctorId)) return true;
			}
		}
		return false;
	}

	/** Rows start..start+limit of all (the daoimpls send both as text). */
	static List<JsonObject> page(List<JsonObject> all, Request req) {
		int start = Math.max(0, toInt(req.param("start"), 0));
		int limit = toInt(req.param("limit"), all.size());
		return new ArrayList<JsonObject>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + Math.max(0, limit))));
	}

	static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** A doctor as ADDoctorEntity / ZhuanjiaEntity read it, with is_follow for the signed-in account. */
	static JsonObject doctor(ClinicData d, JsonObject doc, String me) {
		JsonObject o = new JsonObject();
		o.addProperty("doctor_id", ClinicServer.str(doc, "id"));
		for (String k : new String[] { "true_name", "qrcode_url", "hospital", "avatar_small", "title", "major", "be_skilled_in" }) {
			o.addProperty(k, ClinicServer.str(doc, k));
		}
		o.addProperty("is_follow", follows(d, me, ClinicServer.str(doc, "id")) ? "1" : "0");
		if (doc.has("work_schedule")) o.add("work_schedule", doc.get("work_schedule"));
		return o;
	}

	/** A patient as MYDoctorEntity reads it. */
	static JsonObject patient(JsonObject p) {
		JsonObject o = new JsonObject();
		o.addProperty("user_id", ClinicServer.str(p, "id"));
		for (String k : new String[] { "true_name", "gender", "address", "birthday", "avatar_small", "age" }) {
			o.addProperty(k, ClinicServer.str(p, k));
		}
		return o;
	}

	/** doctor_id: one of the seed's doctors, or a doctor's account; data with its work_schedule. */
	static Object doctorInfo(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		ClinicData d = req.server().data;
		JsonObject doc = d.find("doctors", "id", req.param("doctor_id"));
		if (doc == null) doc = d.find("accounts", "id", req.param("doctor_id"));
		if (doc == null) return ClinicServer.fail(1, "医生不存在");
		return ClinicServer.ok(doctor(d, doc, me(a)));
	}

	/** The signed-in account follows doctor_id (a doctor or a patient). */
	static Object follow(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		ClinicData d = req.server().data;
		String id = req.param("doctor_id");
		if (d.find("doctors", "id", id) == null && d.find("patients", "id", id) == null && d.find("accounts", "id", id) == null) {
			return ClinicServer.fail(1, "用户不存在");
		}
		synchronized (d) {
			if (follows(d, me(a), id)) return ClinicServer.fail(1, "已经关注过了");
			JsonObject f = new JsonObject();
			f.addProperty("user_id", me(a));
			f.addProperty("doctor_id", id);
			d.list("follows").add(f);
		}
		return ClinicServer.ok(null);
	}

	static Object unFollow(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		ClinicData d = req.server().data;
		String id = req.param("doctor_id");
		synchronized (d) {
			for (Iterator<JsonElement> it = d.list("follows").iterator(); it.hasNext();) {
				JsonObject f = it.next().getAsJsonObject();
				if (ClinicServer.str(f, "user_id").equals(me(a)) && ClinicServer.str(f, "doctor_id").equals(id)) {
					it.remove();
					return ClinicServer.ok(null);
				}
			}
		}
		return ClinicServer.fail(1, "还没有关注");
	}

	/** The other verified doctors' accounts and the seed's doctors, a page at a time (an empty page past the end). */
	static Object recommendList(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		ClinicData d = req.server().data;
		List<JsonObject> all = new ArrayList<JsonObject>();
		synchronized (d) {
			for (JsonElement e : d.list("accounts")) {
				JsonObject o = e.getAsJsonObject();
				if ("1".equals(ClinicServer.str(o, "status")) && !ClinicServer.str(o, "id").equals(me(a))) all.add(doctor(d, o, me(a)));
			}
			for (JsonElement e : d.list("doctors")) all.add(doctor(d, e.getAsJsonObject(), me(a)));
		}
		return ClinicServer.list(page(all, req));
	}

	/** The doctors marked expert. */
	static Object experts(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		ClinicData d = req.server().data;
		List<JsonObject> all = new ArrayList<JsonObject>();
		synchronized (d) {
			for (JsonElement e : d.list("doctors")) {
				if ("1".equals(ClinicServer.str(e.getAsJsonObject(), "expert"))) all.add(doctor(d, e.getAsJsonObject(), me(a)));
			}
		}
		return ClinicServer.list(all);
	}

	/** Patients that follow the account or that it follows; keyword (when not null) narrows by name or address. */
	static List<JsonObject> patients(ClinicData d, String me, boolean mine, String keyword) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		synchronized (d) {
			for (JsonElement e : d.list("patients")) {
				JsonObject p = e.getAsJsonObject();
				String id = ClinicServer.str(p, "id");
				if (mine && !follows(d, id, me) && !follows(d, me, id)) continue;
				if (keyword != null && !ClinicServer.str(p, "true_name").contains(keyword) && !ClinicServer.str(p, "address").contains(keyword)) continue;
				all.add(patient(p));
			}
		}
		return all;
	}

	/** The account's patients, a page at a time; none (or a page past the end) is an error. */
	static Object myPatients(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		List<JsonObject> rows = page(patients(req.server().data, me(a), true, null), req);
		return rows.isEmpty() ? ClinicServer.fail(1, "没有相关数据") : ClinicServer.list(rows);
	}

	static Object search(Request req) {
		return search(req, false);
	}

	static Object searchMy(Request req) {
		return search(req, true);
	}

	/** keyword over all patients, or over the account's own; an empty keyword or no match is an error. */
	static Object search(Request req, boolean mine) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		String keyword = req.param("keyword") == null ? "" : req.param("keyword").trim();
		if (keyword.isEmpty()) return ClinicServer.fail(1, "请输入关键字");
		List<JsonObject> rows = page(patients(req.server().data, me(a), mine, keyword), req);
		return rows.isEmpty() ? ClinicServer.fail(1, "没有相关数据") : ClinicServer.list(rows);
	}

	/** user_id's medical histories (time in seconds, pic_list an array of URLs); none is an error. */
	static Object medicalHistory(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		ClinicData d = req.server().data;
		JsonObject p = d.find("patients", "id", req.param("user_id"));
		if (p == null) return ClinicServer.fail(1, "病人不存在");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		synchronized (d) {
			JsonArray h = p.has("medical_history") ? p.getAsJsonArray("medical_history") : new JsonArray();
			for (JsonElement e : h) rows.add(e.getAsJsonObject());
		}
		return rows.isEmpty() ? ClinicServer.fail(1, "没有相关数据") : ClinicServer.list(rows);
	}
}
