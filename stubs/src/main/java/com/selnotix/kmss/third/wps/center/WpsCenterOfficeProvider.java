package com.selnotix.kmss.third.wps.center;

import com.selnotix.kmss.sys.attachment.integrate.wps.interfaces.ISysAttachmentWpsCenterOfficeProvider;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * Stand-in for the WPS center's client (the bean "wpsCenterProvider"), which is not here. It asks the center
 * named by the setting -Dwps.center.url (default http://127.0.0.1/wpscenter) for its tasks over plain HTTP:
 * a smart-proofreading task for an attachment (POST /smart, answering {"taskId":...}), a task's state
 * (GET /tasks/{id}, answering {"fdStatus":...,"fdDownloadUrl":...}) and its file (GET /tasks/{id}/file).
 * The center's editing, preview and token calls are refused.
 */
public class WpsCenterOfficeProvider implements ISysAttachmentWpsCenterOfficeProvider {

	static String base() {
		return System.getProperty("wps.center.url", "http://127.0.0.1/wpscenter");
	}

	static String enc(String value) {
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	/** The body of a center's answer, or null when it answers no such thing (4xx). */
	static byte[] call(String method, String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		int status = conn.getResponseCode();
		if (status >= 400 && status < 500) {
			return null;
		}
		if (status >= 500) {
			throw new IllegalStateException("wps center answered " + status + " for " + url);
		}
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}

	static JSONObject json(byte[] body) {
		return body == null ? null : JSONObject.fromObject(new String(body, StandardCharsets.UTF_8));
	}

	@Override
	public String requestSmartOfficial(String fdAttMainId, String preInstallTemplate) throws Exception {
		JSONObject answer = json(call("POST", base() + "/smart", "fileId=" + enc(fdAttMainId) + "&template=" + enc(preInstallTemplate)));
		return answer == null ? null : answer.optString("taskId", null);
	}

	@Override
	public JSONObject getCovertDownload(String taskId) throws Exception {
		return json(call("GET", base() + "/tasks/" + enc(taskId), null));
	}

	@Override
	public String downloadUrlByTaskId(String taskId) throws Exception {
		return base() + "/tasks/" + enc(taskId) + "/file";
	}

	@Override
	public InputStream downloadByTaskId(String taskId) throws Exception {
		return downloadWithUrl(downloadUrlByTaskId(taskId));
	}

	@Override
	public InputStream downloadWithUrl(String url) throws Exception {
		byte[] body = call("GET", url, null);
		return body == null ? null : new ByteArrayInputStream(body);
	}

	@Override
	public String getWpsUrl() {
		return base();
	}

	static UnsupportedOperationException refused() {
		return new UnsupportedOperationException("the WPS center's editing is not here");
	}

	@Override
	public void saveWpsToken(String wpsToken) throws Exception {
		throw refused();
	}

	@Override
	public String getWpsToken() throws Exception {
		throw refused();
	}

	@Override
	public String getLongCallBackToken(String userId, String wpsToken, boolean refresh) throws Exception {
		throw refused();
	}

	@Override
	public void setSingure(Map<String, String> header, String shaUrl, Map parameter) throws Exception {
		throw refused();
	}

	@Override
	public JSONObject getWpsCenterViewAndEditUrl(String fdAttMainId, String fdMode) throws Exception {
		throw refused();
	}

	@Override
	public JSONObject getWpsCenterEditUrl(HttpServletRequest request) throws Exception {
		throw refused();
	}

	@Override
	public JSONObject getWpsCenterPreviewUrl(String fdAttMainId, String fdMode) throws Exception {
		throw refused();
	}

	@Override
	public String wpsCenterWrapHeader(List<Map<String, Object>> fileInfos, List<Map<String, Object>> fillDatas, String fdModelId,
			String fdModelName, String fdAttMainId, String type, String userId) throws Exception {
		throw refused();
	}

	@Override
	public String wpsCenterOperateClean(SysAttMain sysAttMain, String userId, String type) throws Exception {
		throw refused();
	}

	@Override
	public JSONObject getCovertDownload(String fdModelId, String fdModelName, String type) throws Exception {
		throw refused();
	}

	@Override
	public String generateDownloadUrl(String fdAttMainId, String userId) throws Exception {
		throw refused();
	}

	@Override
	public void updateAuthExpiredTodo() {
	}
}
