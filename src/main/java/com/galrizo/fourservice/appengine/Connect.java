package com.galrizo.fourservice.appengine;

import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.tools.CipherTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP to the backend. Both methods return the reply text, or "" when anything fails; neither
 * throws. SysModel.timeOut (ms) applies when it is above 0.
 */
public class Connect {

	/**
	 * POSTs the body enciphered by CipherTool.getCipherString, with the session id (when there is
	 * one) in the "sessionId" header.
	 */
	public static String getFromCipherConnectionSession(String url, String body, String sessionId) {
		return request(url, body, sessionId, true);
	}

	/**
	 * Plain GET.
	 */
	public static String getContent(String url) {
		return request(url, null, null, false);
	}

	private static String request(String url, String body, String sessionId, boolean post) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (SysModel.timeOut > 0) {
				conn.setConnectTimeout(SysModel.timeOut);
				conn.setReadTimeout(SysModel.timeOut);
			}
			if (sessionId != null) {
				conn.setRequestProperty("sessionId", sessionId);
			}
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(CipherTool.getCipherString(body).getBytes("UTF-8"));
				os.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
