package com.selnotix.kmss.sys.attachment.integrate.wps.interfaces;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * The WPS center (document middle platform) integration, bean "wpsCenterProvider", supplied with
 * that integration: tokens and signed requests to the WPS server, urls to view and edit
 * attachments there, and the results of its conversions.
 */
public interface ISysAttachmentWpsCenterOfficeProvider {

	public void saveWpsToken(String wpsToken) throws Exception;

	public String getWpsToken() throws Exception;

	public String getLongCallBackToken(String userId, String wpsToken, boolean refresh) throws Exception;

	/** Adds the signature headers of a request to the WPS server. */
	public void setSingure(Map<String, String> header, String shaUrl, Map parameter) throws Exception;

	public JSONObject getWpsCenterViewAndEditUrl(String fdAttMainId, String fdMode) throws Exception;

	public JSONObject getWpsCenterEditUrl(HttpServletRequest request) throws Exception;

	public JSONObject getWpsCenterPreviewUrl(String fdAttMainId, String fdMode) throws Exception;

	public String wpsCenterWrapHeader(List<Map<String, Object>> fileInfos, List<Map<String, Object>> fillDatas,
			String fdModelId, String fdModelName, String fdAttMainId, String type, String userId) throws Exception;

	public String wpsCenterOperateClean(SysAttMain sysAttMain, String userId, String type) throws Exception;

	public JSONObject getCovertDownload(String taskId) throws Exception;

	public JSONObject getCovertDownload(String fdModelId, String fdModelName, String type) throws Exception;

	public InputStream downloadByTaskId(String taskId) throws Exception;

	public String downloadUrlByTaskId(String taskId) throws Exception;

	public InputStream downloadWithUrl(String url) throws Exception;

	public String generateDownloadUrl(String fdAttMainId, String userId) throws Exception;

	/** Starts the smart typesetting of an official document; returns the WPS task id. */
	public String requestSmartOfficial(String fdAttMainId, String preInstallTemplate) throws Exception;

	public void updateAuthExpiredTodo();

	public String getWpsUrl();
}
