package example.clinic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Clinic server stand-in, the doctor's own center: the certificate photos on record
 * (work_card_url, from the account's "pic_urls"), feedback ("feedbacks"), the latest app version
 * ("versions"; the package file of each seeded version is written into the served files at start),
 * articles ("articles") and logs ("user_logs"): list, add and delete.
 */
class CenterRoutes {

	static void register(ClinicServer s) {
		s.route("/api/doctor/work_card_url", CenterRoutes::workCard);
		s.route("/api/UserFeedback/user_add", CenterRoutes::feedback);
		s.route("/api/client_version/get_doctor_latest_apk", CenterRoutes::latestVersion);
		s.route("/api/doctor_article/list_all", CenterRoutes::listArticles);
		s.route("/api/doctor_article/add", CenterRoutes::addArticle);
		s.route("/api/doctor_article/delete", CenterRoutes::deleteArticle);
		s.route("/api/doctor_user/list_user_log", CenterRoutes::listLogs);
		s.route("/api/user_log/add", CenterRoutes::addLog);
		s.route("/api/user_log/delete", CenterRoutes::deleteLog);
		for (JsonElement e : s.data.list("versions")) {
			JsonObject v = e.getAsJsonObject();
			File f = new File(s.uploads, v.get("file").getAsString());
			try {
				Files.write(f.toPath(), ("package of version " + v.get("version_num").getAsString()).getBytes(StandardCharsets.UTF_8));
				f.deleteOnExit();
			} catch (IOException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	private static String now() {
		return Long.toString(System.currentTimeMillis() / 1000);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The two certificate photos that commit_verify stored on the account, as "list". */
	static Object workCard(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		JsonElement pics = a.get("pic_urls");
		if (pics == null || !pics.isJsonArray() || pics.getAsJsonArray().size() == 0) {
			return ClinicServer.fail(1, "尚未上传认证照片");
		}
		Map<String, Object> m = ClinicServer.ok();
		m.put("list", pics);
		return m;
	}

	static Object feedback(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		if (blank(req.param("content"))) return ClinicServer.fail(1, "反馈内容不能为空");
		JsonObject f = new JsonObject();
		f.addProperty("id", req.server().data.nextId());
		f.addProperty("user_id", a.get("id").getAsString());
		f.addProperty("type", req.param("type"));
		f.addProperty("content", req.param("content"));
		f.addProperty("time", now());
		synchronized (req.server().data) {
			req.server().data.list("feedbacks").add(f);
		}
		return ClinicServer.ok(null);
	}

	/**
	 * The version with the highest version_num, in "data", with the download URL of its file;
	 * the reply's keys are "Code" and "Msg". Code 10012 when no version is held.
	 */
	static Object latestVersion(Request req) {
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
		if (req.account() == null) {
			m.put("Code", 2);
			m.put("Msg", "登录已失效，请重新登录");
			return m;
		}
		JsonObject latest = null;
		synchronized (req.server().data) {
			for (JsonElement e : req.server().data.list("versions")) {
				JsonObject v = e.getAsJsonObject();
				if (latest == null || v.get("version_num").getAsInt() > latest.get("version_num").getAsInt()) latest = v;
			}
		}
		if (latest == null) {
			m.put("Code", 10012);
			m.put("Msg", "当前已是最新版本");
			return m;
		}
		JsonObject d = new JsonObject();
		d.add("version_num", latest.get("version_num"));
		d.add("version_title", latest.get("version_title"));
		d.add("version_info", latest.get("version_info"));
		d.addProperty("download_url", req.server().url() + ClinicServer.FILES + latest.get("file").getAsString());
		m.put("Code", 0);
		m.put("Msg", "ok");
		m.put("data", d);
		return m;
	}

	/** Rows of a list whose key equals value, newest first, from start, at most limit. */
	private static List<JsonObject> page(ClinicData data, String list, String key, String value, String timeKey,
			String start, String limit) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		synchronized (data) {
			for (JsonElement e : data.list(list)) {
				JsonObject o = e.getAsJsonObject();
				if (value != null && value.equals(o.get(key).getAsString())) rows.add(o.deepCopy());
			}
		}
		rows.sort((x, y) -> {
			int c = Long.compare(y.get(timeKey).getAsLong(), x.get(timeKey).getAsLong());
			return c != 0 ? c : Long.compare(y.get("id").getAsLong(), x.get("id").getAsLong());
		});
		int from = start == null ? 0 : Math.max(0, Integer.parseInt(start));
		int to = limit == null ? rows.size() : Math.min(rows.size(), from + Integer.parseInt(limit));
		return from >= to ? new ArrayList<JsonObject>() : rows.subList(from, to);
	}

	private static Map<String, Object> list(Request req, List<JsonObject> rows) {
		if (rows.isEmpty()) return ClinicServer.fail(1, "没有相关数据");
		Map<String, Object> m = ClinicServer.ok();
		m.put("hash", req.param("hash"));
		m.put("list", rows);
		return m;
	}

	/** The articles of doctor_id, a page of limit from start; an empty page is code 1. */
	static Object listArticles(Request req) {
		if (req.account() == null) return ClinicServer.relogin();
		return list(req, page(req.server().data, "articles", "doctor_id", req.param("doctor_id"), "post_time",
				req.param("start"), req.param("limit")));
	}

	static Object addArticle(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		if (blank(req.param("title"))) return ClinicServer.fail(1, "标题不能为空");
		if (blank(req.param("content"))) return ClinicServer.fail(1, "内容不能为空");
		long id = req.server().data.nextId();
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("doctor_id", a.get("id").getAsString());
		o.addProperty("title", req.param("title"));
		o.addProperty("content", req.param("content"));
		o.addProperty("post_time", now());
		o.addProperty("view_num", "0");
		o.addProperty("detail_url", "https://clinic.example/article/" + id + ".html");
		synchronized (req.server().data) {
			req.server().data.list("articles").add(o);
		}
		return ClinicServer.ok(null);
	}

	/** Removes the row id of list when ownerKey names the signed-in account (or, with patients, one of its patients). */
	private static Object delete(Request req, String list, String ownerKey, boolean patients) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		synchronized (req.server().data) {
			JsonObject o = req.server().data.find(list, "id", req.param("id"));
			if (o == null) return ClinicServer.fail(1, "记录不存在");
			String owner = o.get(ownerKey).getAsString(), me = a.get("id").getAsString();
			boolean patient = patients && (DoctorRoutes.follows(req.server().data, owner, me) || DoctorRoutes.follows(req.server().data, me, owner));
			if (!owner.equals(me) && !patient) return ClinicServer.fail(1, "无权删除");
			req.server().data.list(list).remove(o);
		}
		return ClinicServer.ok(null);
	}

	static Object deleteArticle(Request req) {
		return delete(req, "articles", "doctor_id", false);
	}

	/** The logs of user_id, newest first; none is code 1. */
	static Object listLogs(Request req) {
		if (req.account() == null) return ClinicServer.relogin();
		return list(req, page(req.server().data, "user_logs", "user_id", req.param("user_id"), "time", null, null));
	}

	/** A log of the signed-in account: title, context (its content) and pic_urls (a JSON array). */
	static Object addLog(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		if (blank(req.param("title"))) return ClinicServer.fail(1, "标题不能为空");
		if (blank(req.param("context"))) return ClinicServer.fail(1, "内容不能为空");
		JsonArray pics = new JsonArray();
		try {
			if (!blank(req.param("pic_urls"))) pics = JsonParser.parseString(req.param("pic_urls")).getAsJsonArray();
		} catch (RuntimeException e) {
			return ClinicServer.fail(1, "图片地址格式不正确");
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", req.server().data.nextId());
		o.addProperty("user_id", a.get("id").getAsString());
		o.addProperty("title", req.param("title"));
		o.addProperty("content", req.param("context"));
		o.addProperty("time", now());
		o.add("pic_list", pics);
		synchronized (req.server().data) {
			req.server().data.list("user_logs").add(o);
		}
		Map<String, Object> m = ClinicServer.ok();
		m.put("hash", req.param("hash"));
		return m;
	}

	static Object deleteLog(Request req) {
		return delete(req, "user_logs", "user_id", true);
	}
}
