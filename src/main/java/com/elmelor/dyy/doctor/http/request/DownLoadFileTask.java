/*
 * Downloads a file over HTTP GET to a local path, advancing a progress dialog by the bytes
 * written.
 */
package com.elmelor.dyy.doctor.http.request;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件
 */
public class DownLoadFileTask {

	/**
	 * 把path处的文件下载到filepath，进度条显示已下载的字节数
	 * 
	 * @return 下载好的文件；服务器不是200时为null
	 */
	public static File getFile(String path, String filepath, ProgressDialog pd) throws Exception {
		URL url = new URL(HttpConnectPost.serverUrl(path));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(30000);
		// Any status but 200 returns null without creating the file.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		// The bar's maximum is the declared length in bytes; getContentLength gives -1 when the
		// server sends none.
		pd.setMax(conn.getContentLength());
		File file = new File(filepath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			// Progress is cumulative: a 2500-byte body read as 1024, 1024 and 452 bytes sets 1024,
			// 2048, then 2500.
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		conn.disconnect();
		return file;
	}
}
