package example.clinic;

import java.io.File;
import java.util.Map;

/**
 * Clinic server stand-in, uploads: /api/attach/upload keeps the multipart part "file" of a
 * signed-in doctor and answers the URL at which this server serves it back (GET /files/NAME).
 */
class AttachRoutes {

	static void register(ClinicServer s) {
		s.route("/api/attach/upload", AttachRoutes::upload);
	}

	static Object upload(Request req) {
		if (req.account() == null) {
			return ClinicServer.relogin();
		}
		File f = req.file("file");
		if (f == null || f.length() == 0) {
			return ClinicServer.fail(1, "没有上传文件");
		}
		Map<String, Object> m = ClinicServer.ok();
		m.put("url", req.server().url() + ClinicServer.FILES + f.getName());
		return m;
	}
}
