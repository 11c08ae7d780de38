package com.lidroid.xutils.http;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Stand-in for the RequestParams of the xUtils 2 library: the body parameters and files of an
 * HttpUtils.send, sent as one multipart/form-data body (httpmime).
 */
public class RequestParams {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	/** The multipart body, parts in the order they were added. */
	public HttpEntity getEntity() {
		// This stub always builds a multipart body, even with no file; xUtils sends URL-encoded
		// form fields when no file is added.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(UTF_8);
		for (Object[] p : bodyParams) {
			String name = (String) p[0];
			if (p[1] instanceof File) {
				File file = (File) p[1];
				builder.addBinaryBody(name, file, ContentType.DEFAULT_BINARY, file.getName());
			} else {
				builder.addTextBody(name, p[1] == null ? "" : (String) p[1],
						ContentType.create("text/plain", UTF_8));
			}
		}
		return builder.build();
	}
}
