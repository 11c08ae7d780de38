package example.clinic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Clinic server stand-in, news and messages: the headline news (the seed's "news" rows with ad "1"),
 * the news list, and the signed-in account's messages from the seed's "messages"
 * ({id, type: 1 meeting, 2 notice, 3 chat, user_id (sender), to_user_id, the names and avatars of
 * both, content, time in seconds, msg_type, msg_func}), as both GetMsgListAll and ShowMSG read them.
 */
class NewsRoutes {

	static void register(ClinicServer s) {
		s.route("/api/news/list_news_ad", NewsRoutes::listNewsAd);
		s.route("/api/news/list_all", NewsRoutes::listNews);
		s.route("/api/doctor_msg/list_all", NewsRoutes::listMessages);
	}

	static long num(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** Rows start..start+limit of all. */
	static List<JsonObject> page(List<JsonObject> all, String start, String limit) {
		int from = (int) Math.min(all.size(), Math.max(0, num(start, 0)));
		int to = (int) Math.min(all.size(), from + Math.max(0, num(limit, all.size())));
		return new ArrayList<JsonObject>(all.subList(from, to));
	}

	/** The news of the asked type (all when none is sent), newest first; headlines only when ads. */
	static List<JsonObject> news(ClinicData d, String type, boolean ads) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		synchronized (d) {
			for (JsonElement e : d.list("news")) {
				JsonObject n = e.getAsJsonObject();
				if (type != null && !type.isEmpty() && !type.equals(ClinicServer.str(n, "type"))) continue;
				if (ads && !"1".equals(ClinicServer.str(n, "ad"))) continue;
				JsonObject o = n.deepCopy();
				o.addProperty("jump_url", ClinicServer.str(n, "detail_url"));
				all.add(o);
			}
		}
		Collections.sort(all, (a, b) -> Long.compare(num(ClinicServer.str(b, "post_time"), 0), num(ClinicServer.str(a, "post_time"), 0)));
		return all;
	}

	/** ListTopNews: type, Start and limit (its key is capitalised). */
	static Object listNewsAd(Request req) {
		if (req.account() == null) return ClinicServer.relogin();
		return ClinicServer.list(page(news(req.server().data, req.param("type"), true), req.param("Start"), req.param("limit")));
	}

	/** ListNews: type, start and limit; a page past the end is empty. */
	static Object listNews(Request req) {
		if (req.account() == null) return ClinicServer.relogin();
		return ClinicServer.list(page(news(req.server().data, req.param("type"), false), req.param("start"), req.param("limit")));
	}

	/** The true_name and avatar_small of an account, patient or doctor ("" when none). */
	static String[] person(ClinicData d, String id) {
		for (String l : new String[] { "accounts", "patients", "doctors" }) {
			JsonObject p = d.find(l, "id", id);
			if (p != null) return new String[] { ClinicServer.str(p, "true_name"), ClinicServer.str(p, "avatar_small") };
		}
		return new String[] { "", "" };
	}

	/** A stored message as the app reads it; names and avatars left out of the row come from the people it names. */
	static JsonObject message(ClinicData d, JsonObject m) {
		JsonObject o = m.deepCopy();
		String[][] sides = { { "user_id", "true_name", "avatar_small" }, { "to_user_id", "to_true_name", "to_avatar_small" } };
		for (String[] k : sides) {
			String[] p = person(d, ClinicServer.str(m, k[0]));
			if (ClinicServer.str(m, k[1]).isEmpty()) o.addProperty(k[1], p[0]);
			if (ClinicServer.str(m, k[2]).isEmpty()) o.addProperty(k[2], p[1]);
		}
		return o;
	}

	/**
	 * The account's messages of type (1 meeting, 2 notice, 3 chat) that it sent or received,
	 * with to_user_id (when above 0) only those between the two, later than start_time, newest
	 * first, at most limit. None is code 10012 without a list, which GetMsgListAll reads as empty.
	 */
	static Object listMessages(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		ClinicData d = req.server().data;
		String me = ClinicServer.str(a, "id");
		String type = req.param("type");
		long other = num(req.param("to_user_id"), 0);
		long after = num(req.param("start_time"), 0);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		synchronized (d) {
			for (JsonElement e : d.list("messages")) {
				JsonObject m = e.getAsJsonObject();
				String from = ClinicServer.str(m, "user_id"), to = ClinicServer.str(m, "to_user_id");
				if (type != null && !type.equals(ClinicServer.str(m, "type"))) continue;
				if (!me.equals(from) && !me.equals(to)) continue;
				if (other > 0 && !String.valueOf(other).equals(me.equals(from) ? to : from)) continue;
				if (num(ClinicServer.str(m, "time"), 0) <= after) continue;
				rows.add(message(d, m));
			}
		}
		Collections.sort(rows, (x, y) -> Long.compare(num(ClinicServer.str(y, "time"), 0), num(ClinicServer.str(x, "time"), 0)));
		rows = page(rows, "0", req.param("limit"));
		return rows.isEmpty() ? ClinicServer.fail(10012, "暂无消息") : ClinicServer.list(rows);
	}
}
