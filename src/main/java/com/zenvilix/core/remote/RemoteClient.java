package com.zenvilix.core.remote;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenvilix.Task.common.JobType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Test server interface: silent-test plan, signal parameters, task lists and task configs, outbound IP,
 * result upload. The server address is the manifest meta-data STUB_SERVER_URL; the system property
 * stub.server.url wins. Every method returns an empty string on failure, never null.
 */
public final class RemoteClient {
	private static final String TAG = "RemoteClient";

	static String getBaseUrl() {
		String url = System.getProperty("stub.server.url");
		if (url == null || url.length() == 0) {
			try {
				Application app = ActivityThread.currentApplication();
				ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
				url = info.metaData == null ? null : info.metaData.getString("STUB_SERVER_URL");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url == null ? "" : url;
	}

	private static String request(String path, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(TAG, path + " 返回 " + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8").trim();
		} catch (Exception e) {
			Log.i(TAG, path + " 请求失败：" + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Silent-test plan, a JSON array [{"hour":9,"id":0,"duration":1800000}] */
	public static String getSilentConfig() {
		return request("/nettest/silentConfig", null);
	}

	/** Signal threshold parameters, a JSON object, see ConfigListener */
	public static String fetchSignalParams() {
		return request("/nettest/signalParams", null);
	}

	/** A job's task list, a JSON array [{"taskID","taskType","taskName","isChecked"}] */
	public static String fetchTaskList(JobType job) {
		return request("/nettest/tasks?job=" + encode(job.name()), null);
	}

	/** One task's config, a JSON object, keys as in each task's config class */
	public static String fetchTaskConfig(String taskId, String cfg, String pkg) {
		return request("/nettest/taskConfig?taskId=" + encode(taskId) + "&cfg=" + encode(cfg) + "&pkg=" + encode(pkg), null);
	}

	public static String fetchOutIp() {
		return request("/nettest/outIp", null);
	}

	/** Uploads a result; returns "ok" on success */
	public static String uploadResult(String json, JobType job, int type) {
		return request("/nettest/upload?job=" + encode(job.name()) + "&type=" + type, json);
	}
}
