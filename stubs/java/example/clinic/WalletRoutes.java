package example.clinic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Clinic server stand-in, the wallet: the signed-in account's balance (the seed's "wallets") and its
 * wallet records, newest first, a page at a time (the seed's "wallet_records"). Payments go through the
 * billing stand-in (cn.beecloud), which takes no money, so nothing here changes a balance.
 */
class WalletRoutes {

	static void register(ClinicServer s) {
		s.route("/api/user/user_balance", WalletRoutes::balance);
		s.route("/api/user/user_wallet_history", WalletRoutes::history);
	}

	/** data.balance of the account whose hash is sent; "0.00" when it has no wallet yet. */
	static Object balance(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		JsonObject w = req.server().data.find("wallets", "account_id", a.get("id").getAsString());
		JsonObject data = new JsonObject();
		data.addProperty("balance", w == null ? "0.00" : w.get("balance").getAsString());
		return ClinicServer.ok(data);
	}

	/** The account's records (msg, time), newest first, from "start" on, at most "limit" of them, as "list". */
	static Object history(Request req) {
		JsonObject a = req.account();
		if (a == null) return ClinicServer.relogin();
		int start, limit;
		try {
			start = Integer.parseInt(req.param("start"));
			limit = Integer.parseInt(req.param("limit"));
		} catch (NumberFormatException e) {
			return ClinicServer.fail(1, "分页参数错误");
		}
		String id = a.get("id").getAsString();
		List<JsonObject> mine = new ArrayList<JsonObject>();
		JsonArray records = req.server().data.list("wallet_records");
		synchronized (req.server().data) {
			for (JsonElement e : records) {
				if (id.equals(e.getAsJsonObject().get("account_id").getAsString())) mine.add(e.getAsJsonObject());
			}
		}
		mine.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
		JsonArray page = new JsonArray();
		for (int i = Math.max(start, 0); i < mine.size() && i < start + limit; i++) {
			JsonObject r = new JsonObject();
			r.addProperty("msg", mine.get(i).get("msg").getAsString());
			r.addProperty("time", mine.get(i).get("time").getAsString());
			page.add(r);
		}
		Map<String, Object> m = ClinicServer.ok();
		m.put("list", page);
		return m;
	}
}
