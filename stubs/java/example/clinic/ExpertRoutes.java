package example.clinic;

import com.google.gson.JsonObject;

/**
 * Clinic server stand-in, the expert's side of the appointment orders (the store of OrderRoutes):
 * the expert's lists by status, and the review of an order that waits for the expert (3): the
 * approve fixes the consultation time (start_time, seconds) and moves it on to payment (4); the
 * decline gives it back to the doctor (2), the reason in expert_remark.
 */
class ExpertRoutes {

	/** Seconds of consultation an approved order gets, as the seeded orders past approval hold. */
	static final int CONSULTATION = 1800;

	static void register(ClinicServer s) {
		s.route("/api/appointment/expert_list_all", req -> OrderRoutes.list(req, "expert_id"));
		s.route("/api/appointment/expert_approve", ExpertRoutes::approve);
		s.route("/api/appointment/expert_unapprove", ExpertRoutes::unapprove);
	}

	/** The order of param id waiting for the signed-in expert; else the fail reply to answer. */
	private static Object waiting(Request req) {
		Object r = OrderRoutes.ownOrder(req, 3, false);
		if (r instanceof JsonObject && !DoctorRoutes.me(req.account()).equals(ClinicServer.str((JsonObject) r, "expert_id"))) {
			return ClinicServer.fail(1, "订单不存在");
		}
		return r;
	}

	static Object approve(Request req) {
		synchronized (req.server().data) {
			Object r = waiting(req);
			if (!(r instanceof JsonObject)) return r;
			long start;
			try {
				start = Long.parseLong(req.param("start_time").trim());
			} catch (Exception e) {
				start = 0;
			}
			if (start <= 0) return ClinicServer.fail(1, "请选择时间");
			String description = req.param("description");
			if (description == null || description.trim().isEmpty()) return ClinicServer.fail(1, "请输入备注");
			JsonObject o = (JsonObject) r;
			o.addProperty("start_time", start);
			o.addProperty("expert_remark", description.trim());
			o.addProperty("surplus_time", CONSULTATION);
			OrderRoutes.move(o, 4);
			return OrderRoutes.done("审核通过，等待患者缴费");
		}
	}

	static Object unapprove(Request req) {
		synchronized (req.server().data) {
			Object r = waiting(req);
			if (!(r instanceof JsonObject)) return r;
			String description = req.param("description");
			if (description == null || description.trim().isEmpty()) return ClinicServer.fail(1, "请输入拒绝理由");
			JsonObject o = (JsonObject) r;
			o.addProperty("expert_remark", description.trim());
			OrderRoutes.move(o, 2);
			return OrderRoutes.done("已拒绝该申请");
		}
	}
}
